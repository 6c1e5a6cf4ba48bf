/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform.model.domain;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;

public class Server extends DomainElement {

  private final StrField url;

  public Server(String url) {
    this.url = new StrField(url);
  }

  public StrField url() {
    return url;
  }
}
