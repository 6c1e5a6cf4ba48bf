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
 * A path of the API and the operations on it.
 */
public class EndPoint extends DomainElement {

  private final StrField path;
  private final List<Operation> operations = new ArrayList<>();
  private final List<SecurityRequirement> security = new ArrayList<>();

  public EndPoint(String path) {
    this.path = new StrField(path);
  }

  public StrField path() {
    return path;
  }

  public List<Operation> operations() {
    return operations;
  }

  public List<SecurityRequirement> security() {
    return security;
  }
}
