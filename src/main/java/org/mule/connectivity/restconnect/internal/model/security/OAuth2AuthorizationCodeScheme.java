/*
 * An OAuth 2.0 authorization code scheme: it passes the endpoints, grants, scopes and renew
 * expression to OAuth2Scheme unchanged and adds five string config parameters for the code flow.
 */
package org.mule.connectivity.restconnect.internal.model.security;

import static org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource.PrimitiveType.STRING;

import java.util.List;

/**
 * Besides the client, the user configures the local callback that receives the authorization code
 * and the URLs that start the dance.
 */
public class OAuth2AuthorizationCodeScheme extends OAuth2Scheme {

  public OAuth2AuthorizationCodeScheme(String authorizationUri, String accessTokenUri, List<String> authorizationGrants,
                                       List<String> scopes, String renewTokenExpression) {
    super(authorizationUri, accessTokenUri, authorizationGrants, scopes, renewTokenExpression);
  }

  @Override
  public void initializeConfigParameters() {
    // The parent's parameters are added first, so these five follow them in the config list.
    super.initializeConfigParameters();
    // None of the five is a password or generated, so each is a plain string the user enters, and
    // required on its type exactly when the flag passed here is true.
    configParameters.add(getSecuritySchemeParameter("localCallbackConfig", "Local Callback Config", STRING,
                                                    "The HTTP listener config of the local callback.", null, null, true,
                                                    false, null));
    configParameters.add(getSecuritySchemeParameter("localCallbackPath", "Local Callback Path", STRING,
                                                    "The path of the local callback.", null, null, true, false, null));
    // The only optional one of the five: the flag passed is false, so its type is not marked
    // required.
    configParameters.add(getSecuritySchemeParameter("externalCallbackUrl", "External Callback Url", STRING,
                                                    "The callback URL that the authorization server calls.", null, null,
                                                    false, false, null));
    configParameters.add(getSecuritySchemeParameter("localAuthorizationUrl", "Local Authorization Url", STRING,
                                                    "The local URL that starts the authorization.", null, null, true,
                                                    false, null));
    configParameters.add(getSecuritySchemeParameter("authorizationUrl", "Authorization Url", STRING,
                                                    "The authorization server's URL.", getAuthorizationUri(), null,
                                                    true, false, null));
  }
}
