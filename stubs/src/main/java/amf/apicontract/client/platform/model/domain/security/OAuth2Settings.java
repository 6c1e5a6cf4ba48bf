/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform.model.domain.security;

import amf.core.client.platform.model.StrField;

import java.util.ArrayList;
import java.util.List;

/**
 * The flows of an OAuth 2.0 scheme, and the RAML grants they came from.
 */
public class OAuth2Settings extends Settings {

  private final List<OAuth2Flow> flows = new ArrayList<>();
  private final List<StrField> authorizationGrants = new ArrayList<>();

  public List<OAuth2Flow> flows() {
    return flows;
  }

  public List<StrField> authorizationGrants() {
    return authorizationGrants;
  }
}
