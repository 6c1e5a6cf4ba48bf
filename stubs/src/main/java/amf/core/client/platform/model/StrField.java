/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.core.client.platform.model;

public class StrField {

  private final String value;

  public StrField(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }

  public boolean nonEmpty() {
    return value != null && !value.isEmpty();
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
