/*
 * String constants naming OpenAPI 2.0 OAuth 2 flows, used for comparison with parsed flow names.
 */
package org.mule.connectivity.restconnect.internal.model.security.naming;

public class OAS2Oauth2Flows {
  public static final String IMPLICIT = "implicit";
  public static final String PASSWORD = "password";
  public static final String APPLICATION = "application";
  public static final String ACCESS_CODE = "accessCode";
}
