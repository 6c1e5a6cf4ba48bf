/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform.model.domain;

import amf.apicontract.client.platform.model.domain.security.SecurityRequirement;
import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A method on an endpoint. Its name is the RAML display name or the OAS operationId.
 */
public class Operation extends DomainElement {

  private final StrField method;
  private final StrField name;
  private final StrField description;
  private final Request request = new Request();
  private final List<Response> responses = new ArrayList<>();
  private final List<SecurityRequirement> security = new ArrayList<>();

  public Operation(String method, String name, String description) {
    this.method = new StrField(method);
    this.name = new StrField(name);
    this.description = new StrField(description);
  }

  public StrField method() {
    return method;
  }

  public StrField name() {
    return name;
  }

  public StrField description() {
    return description;
  }

  public Request request() {
    return request;
  }

  public List<Response> responses() {
    return responses;
  }

  public List<SecurityRequirement> security() {
    return security;
  }
}
