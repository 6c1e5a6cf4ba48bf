/*
 * A concrete OAuth2Scheme that adds no state or behaviour of its own; its constructor hands all
 * five arguments unchanged to the abstract base.
 */
package org.mule.connectivity.restconnect.internal.model.security;

import java.util.List;

public class OAuth2ClientCredentialsScheme extends OAuth2Scheme {

  public OAuth2ClientCredentialsScheme(String authorizationUri, String accessTokenUri, List<String> authorizationGrants,
                                       List<String> scopes, String renewTokenExpression) {
    super(authorizationUri, accessTokenUri, authorizationGrants, scopes, renewTokenExpression);
  }
}
