/*
 * String constants for OpenAPI 2.0 security scheme names; the API key has two accepted spellings.
 */
package org.mule.connectivity.restconnect.internal.model.security.naming;

public class OAS2SecuritySchemes {

  public static final String BASIC = "Basic Authentication";
  public static final String[] API_KEY = new String[]{"x-amf-apiKey", "Api Key"};
  public static final String OAUTH2 = "OAuth 2.0";
}
