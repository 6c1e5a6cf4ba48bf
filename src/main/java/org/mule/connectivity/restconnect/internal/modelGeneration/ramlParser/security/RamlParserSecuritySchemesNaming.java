/*
 * Classifies a RAML security scheme type string as OAuth 1.0, OAuth 2.0, pass-through, basic,
 * digest, JWT or custom by comparing it case-insensitively with fixed type names; each check calls
 * equalsIgnoreCase on the constant, so a null name yields false instead of throwing.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.security;

public class RamlParserSecuritySchemesNaming
{

  private static final String OAUTH1_TYPE = "OAuth 1.0";
  private static final String OAUTH2_TYPE = "OAuth 2.0";
  private static final String PASS_THROUGH_TYPE = "Pass Through";
  private static final String BASIC_AUTH_TYPE = "Basic Authentication";
  private static final String DIGEST_AUTH_TYPE = "Digest Authentication";
  private static final String JWT_AUTH_TYPE = "Jwt";
  private static final String JWT_AUTH_TYPE_EXTENDED = "x-Jwt";

  public static boolean isOauth1(String name)
  {
    return OAUTH1_TYPE.equalsIgnoreCase(name);
  }

  public static boolean isOauth2(String name)
  {
    return OAUTH2_TYPE.equalsIgnoreCase(name);
  }

  public static boolean isPassThrough(String name)
  {
    return PASS_THROUGH_TYPE.equalsIgnoreCase(name);
  }

  public static boolean isBasicAuth(String name) {
    return BASIC_AUTH_TYPE.equalsIgnoreCase(name);
  }

  public static boolean isDigestAuth(String name) {
    return DIGEST_AUTH_TYPE.equalsIgnoreCase(name);
  }

  /**
   * Accepts both 'Jwt' and 'x-Jwt' as the JWT security scheme type.
   * @param name name of the securityscheme
   * @return true if JWT Authentication
   */
  public static boolean isJwtAuth(String name) {
    return JWT_AUTH_TYPE.equalsIgnoreCase(name)
            || JWT_AUTH_TYPE_EXTENDED.equalsIgnoreCase(name);
  }

  /**
   * True for any name that no other check here accepts, including null, since each comparison is
   * false for null and then negated; for example "Bearer" gives true, while "basic authentication"
   * gives false.
   */
  public static boolean isCustom(String name)
  {
    return !BASIC_AUTH_TYPE.equalsIgnoreCase(name) && !OAUTH1_TYPE.equalsIgnoreCase(name)
      && !OAUTH2_TYPE.equalsIgnoreCase(name) && !PASS_THROUGH_TYPE.equalsIgnoreCase(name)
      && !DIGEST_AUTH_TYPE.equalsIgnoreCase(name)
      && !isJwtAuth(name);
  }

}
