/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform.model.domain.security;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;

import java.util.ArrayList;
import java.util.List;

/**
 * One flow, named as the spec names it: "authorizationCode" (OAS 3), "accessCode" (OAS 2),
 * "authorization_code" (a RAML grant), ...
 */
public class OAuth2Flow extends DomainElement {

  private final StrField flow;
  private final StrField authorizationUri;
  private final StrField accessTokenUri;
  private final List<Scope> scopes = new ArrayList<>();

  public OAuth2Flow(String flow, String authorizationUri, String accessTokenUri) {
    this.flow = new StrField(flow);
    this.authorizationUri = new StrField(authorizationUri);
    this.accessTokenUri = new StrField(accessTokenUri);
  }

  public StrField flow() {
    return flow;
  }

  public StrField authorizationUri() {
    return authorizationUri;
  }

  public StrField accessTokenUri() {
    return accessTokenUri;
  }

  public List<Scope> scopes() {
    return scopes;
  }
}
