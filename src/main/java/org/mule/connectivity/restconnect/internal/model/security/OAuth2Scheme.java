/*
 * Holds an OAuth 2.0 scheme's URIs, grants, scopes and renew expression, and turns them into four
 * configuration parameters: client id, client secret, access token URL and scopes. The constructor
 * stores the fields before it resets and fills configParameters, so the token URL and scope
 * defaults come from the stored values. Null scopes are normalised at construction, and a null
 * renew expression is normalised on each read.
 */
package org.mule.connectivity.restconnect.internal.model.security;

import static org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource.PrimitiveType.STRING;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * OAuth 2.0 with one grant. The user configures the client and the token URL; the token is renewed
 * when the renew expression holds.
 */
public abstract class OAuth2Scheme extends APISecurityScheme {

  /**
   * Returned by getRenewTokenExpression whenever the constructor received null.
   */
  public static final String DEFAULT_RENEW_TOKEN_EXPRESSION = "#[attributes.statusCode == 401]";

  private final String authorizationUri;
  private final String accessTokenUri;
  private final List<String> authorizationGrants;
  private final List<String> scopes;
  private final String renewTokenExpression;

  public OAuth2Scheme(String authorizationUri, String accessTokenUri, List<String> authorizationGrants,
                      List<String> scopes, String renewTokenExpression) {
    this.authorizationUri = authorizationUri;
    this.accessTokenUri = accessTokenUri;
    this.authorizationGrants = authorizationGrants;
    // Null becomes an empty list, so getScopes never returns null, and a scheme built with null
    // scopes equals one built with an empty list.
    this.scopes = scopes == null ? new LinkedList<>() : scopes;
    this.renewTokenExpression = renewTokenExpression;
    // The defaults come from the fields, which the constructor of the base class could not see.
    configParameters = new LinkedList<>();
    initializeConfigParameters();
  }

  @Override
  public String getSchemeName() {
    return OAUTH2;
  }

  @Override
  public void initializeConfigParameters() {
    configParameters.add(getSecuritySchemeParameter("clientId", "Client Id", STRING, "The OAuth client id.", null, null,
                                                    true, false, null));
    configParameters.add(getSecuritySchemeParameter("clientSecret", "Client Secret", STRING, "The OAuth client secret.",
                                                    null, null, true, true, null));
    configParameters.add(getSecuritySchemeParameter("accessTokenUrl", "Access Token Url", STRING,
                                                    "The URL that issues access tokens.", accessTokenUri, null, true,
                                                    false, null));
    // Scopes are joined with spaces, so a list of read and write gives the default "read write".
    configParameters.add(getSecuritySchemeParameter("scopes", "Scopes", STRING, "The scopes to request.",
                                                    scopes == null ? null : String.join(" ", scopes), null, false,
                                                    false, null));
  }

  public String getAuthorizationUri() {
    return authorizationUri;
  }

  public String getAccessTokenUri() {
    return accessTokenUri;
  }

  public List<String> getAuthorizationGrants() {
    return authorizationGrants;
  }

  public List<String> getScopes() {
    return scopes;
  }

  /**
   * By default the token is renewed when the API answers 401 Unauthorized.
   */
  public String getRenewTokenExpression() {
    // The field itself keeps null, and the default is substituted here each time it is read.
    return renewTokenExpression != null ? renewTokenExpression : DEFAULT_RENEW_TOKEN_EXPRESSION;
  }

  @Override
  protected boolean equalProperties(APISecurityScheme scheme) {
    // Callers must pass an OAuth2Scheme, or this cast throws ClassCastException; the renew
    // expression is not compared, so two schemes that differ only there are equal.
    OAuth2Scheme other = (OAuth2Scheme) scheme;
    return Objects.equals(authorizationUri, other.authorizationUri) && Objects.equals(accessTokenUri, other.accessTokenUri)
        && Objects.equals(authorizationGrants, other.authorizationGrants) && Objects.equals(scopes, other.scopes);
  }
}
