/*
 * String constants naming OpenAPI 3.0 OAuth 2 flows, with two password variants, for comparison
 * with flow names read from a spec.
 */
package org.mule.connectivity.restconnect.internal.model.security.naming;

public class OAS3Oauth2Flows {
  public static final String IMPLICIT = "implicit";
  public static final String PASSWORD = "password";
  public static final String PASSWORD_OWNER = "passwordOwner";
  public static final String CLIENT_CREDENTIALS = "clientCredentials";
  public static final String AUTHORIZATION_CODE = "authorizationCode";
}
