/*
 * String constants for OpenAPI 3.0 security scheme types, plus the basic and bearer values of the
 * http type.
 */
package org.mule.connectivity.restconnect.internal.model.security.naming;

public class OAS3SecuritySchemes {

  public static final String HTTP = "http";
  public static final String HTTP_BASIC = "basic";
  public static final String HTTP_BEARER = "bearer";
  public static final String API_KEY = "apiKey";
  public static final String OAUTH2 = "oauth2";

}
