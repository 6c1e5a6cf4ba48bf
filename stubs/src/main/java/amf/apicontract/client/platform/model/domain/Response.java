/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform.model.domain;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;

import java.util.ArrayList;
import java.util.List;

public class Response extends DomainElement {

  private final StrField statusCode;
  private final List<Payload> payloads = new ArrayList<>();

  public Response(String statusCode) {
    this.statusCode = new StrField(statusCode);
  }

  public StrField statusCode() {
    return statusCode;
  }

  public List<Payload> payloads() {
    return payloads;
  }
}
