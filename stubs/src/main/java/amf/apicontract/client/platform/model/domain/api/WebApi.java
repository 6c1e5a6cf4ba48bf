/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform.model.domain.api;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Server;
import amf.apicontract.client.platform.model.domain.security.SecurityRequirement;
import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;

import java.util.ArrayList;
import java.util.List;

public class WebApi extends DomainElement {

  private final StrField name;
  private final StrField description;
  private final StrField version;
  private final List<Server> servers = new ArrayList<>();
  private final List<EndPoint> endPoints = new ArrayList<>();
  private final List<SecurityRequirement> security = new ArrayList<>();

  public WebApi(String name, String description, String version) {
    this.name = new StrField(name);
    this.description = new StrField(description);
    this.version = new StrField(version);
  }

  public StrField name() {
    return name;
  }

  public StrField description() {
    return description;
  }

  public StrField version() {
    return version;
  }

  public List<Server> servers() {
    return servers;
  }

  public List<EndPoint> endPoints() {
    return endPoints;
  }

  public List<SecurityRequirement> security() {
    return security;
  }
}
