/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform.model.domain.security;

import amf.core.client.platform.model.StrField;

public class HttpSettings extends Settings {

  private final StrField scheme;

  public HttpSettings(String scheme) {
    this.scheme = new StrField(scheme);
  }

  public StrField scheme() {
    return scheme;
  }
}
