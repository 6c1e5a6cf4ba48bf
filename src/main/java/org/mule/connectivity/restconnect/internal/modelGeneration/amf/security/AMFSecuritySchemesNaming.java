/*
 * Case-insensitive predicates that classify an AMF security scheme type string, with the http
 * scheme for http-typed schemes, into the kinds the factory can model. isCustom is true only when
 * none of the known kinds match, so the factory uses it as its last fallback.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.amf.security;

import java.util.Arrays;

import org.mule.connectivity.restconnect.internal.model.security.naming.OAS2SecuritySchemes;

public class AMFSecuritySchemesNaming {
  public static boolean isOauth1(String name) {
    return "OAuth 1.0".equalsIgnoreCase(name);
  }

  public static boolean isOauth2(String name) {
    return "oauth2".equalsIgnoreCase(name)
        || "OAuth 2.0".equalsIgnoreCase(name)
        || "OAuth 2.0".equalsIgnoreCase(name);
  }

  public static boolean isPassThrough(String name) {
    return "Pass Through".equalsIgnoreCase(name);
  }

  /**
   * Matches "apiKey" or any name in OAS2SecuritySchemes.API_KEY, ignoring case.
   */
  public static boolean isApiKey(String name) {
    return "apiKey".equalsIgnoreCase(name)
        || Arrays.stream(OAS2SecuritySchemes.API_KEY).anyMatch(x -> x.equalsIgnoreCase(name));
  }

  /**
   * Because && binds tighter than ||, this is true either for type "http" with scheme "basic", or
   * for the type "Basic Authentication" regardless of the scheme.
   */
  public static boolean isBasicAuth(String name, String schema) {
    return "http".equalsIgnoreCase(name) && "basic".equalsIgnoreCase(schema)
        || "Basic Authentication".equalsIgnoreCase(name)
        || "Basic Authentication".equalsIgnoreCase(name);
  }

  public static boolean isDigestAuth(String name) {
    return "Digest Authentication".equalsIgnoreCase(name);
  }

  public static boolean isJwtAuth(String name) {
    return "Jwt".equalsIgnoreCase(name) ||
        "x-Jwt".equalsIgnoreCase(name);
  }

  public static boolean isBearerAuth(String name, String schema) {
    return "http".equalsIgnoreCase(name) && "bearer".equalsIgnoreCase(schema);
  }

  /**
   * True when the type is not any recognised kind. OAuth 1.0, Digest, JWT and http bearer count as
   * recognised, so a type such as "x-custom" returns true while "OAuth 1.0" returns false.
   */
  public static boolean isCustom(String name, String schema) {
    return !"apiKey".equalsIgnoreCase(name) && (!"http".equalsIgnoreCase(name) || !"basic".equalsIgnoreCase(schema))
        && !"oauth2".equalsIgnoreCase(name)
        && !"Basic Authentication".equalsIgnoreCase(name)
        && !isApiKey(name)
        && !"OAuth 2.0".equalsIgnoreCase(name)
        && !"Basic Authentication".equalsIgnoreCase(name)
        && !"OAuth 1.0".equalsIgnoreCase(name)
        && !"OAuth 2.0".equalsIgnoreCase(name)
        && !"Pass Through".equalsIgnoreCase(name)
        && !"Digest Authentication".equalsIgnoreCase(name)
        && !isJwtAuth(name)
        && !isBearerAuth(name, schema);
  }
}
