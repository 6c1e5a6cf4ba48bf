/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform.model.domain.security;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;

public class Scope extends DomainElement {

  private final StrField name;

  public Scope(String name) {
    this.name = new StrField(name);
  }

  public StrField name() {
    return name;
  }
}
