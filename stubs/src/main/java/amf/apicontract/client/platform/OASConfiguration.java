/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform;

public class OASConfiguration {

  private OASConfiguration() {}

  public static AMFConfiguration OAS20() {
    return AMFConfiguration.of(AMFConfiguration.Spec.OAS20);
  }

  public static AMFConfiguration OAS30() {
    return AMFConfiguration.of(AMFConfiguration.Spec.OAS30);
  }
}
