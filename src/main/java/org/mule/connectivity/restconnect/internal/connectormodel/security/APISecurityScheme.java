/*
 * Models one API security scheme for the connector model. It holds a scheme type, a display name
 * and three parameter lists (config parameters, headers and query parameters), which start empty
 * and are filled by subclasses. The nested Builder takes a display name plus custom query
 * parameters and headers once. Each build method then constructs one concrete scheme, passing the
 * custom lists only to schemes whose constructors take them. Equality rests on the hash code,
 * which combines the type and the three lists, so the display name does not affect it.
 */
package org.mule.connectivity.restconnect.internal.connectormodel.security;

import java.util.LinkedList;
import java.util.List;

import org.mule.connectivity.restconnect.internal.connectormodel.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.util.HashCodeUtil;

/**
 * This is an abstract class that holds the basic logic shared by the security schemes
 */
public abstract class APISecurityScheme {

  /**
   * Contains possible security scheme types a connector can support.
   */
  public enum SecuritySchemeType {
    /**
     * Each constant carries a readable label that toString returns, so BASIC prints as "Basic
     * Authentication" while name() still gives "BASIC".
     */
    BASIC("Basic Authentication"),
    OAUTH1("OAuth 1.0"),
    OAUTH2("OAuth 2.0"),
    PASS_THROUGH("Pass Through"),
    DIGEST_AUTHENTICATION("Digest Authentication"),
    CUSTOM_AUTHENTICATION("Custom Authentication"),
    UNSECURED("Unsecured"),
    NOT_SUPPORTED("Not Supported");
    private final String type;

    SecuritySchemeType(String type) {
      this.type = type;
    }

    @Override
    public String toString() {
      return type;
    }
  }

  /**
   * Created empty for every instance and never replaced; the getters return these live lists, so
   * changes made through them alter the scheme and its hash code.
   */
  protected final List<Parameter> configParameters = new LinkedList<>();
  protected final List<Parameter> headers = new LinkedList<>();
  protected final List<Parameter> queryParameters = new LinkedList<>();

  protected final SecuritySchemeType schemeType;
  protected final String displayName;

  public APISecurityScheme(SecuritySchemeType schemeType, String displayName) {
    super();
    this.schemeType = schemeType;
    this.displayName = displayName;
  }

  public SecuritySchemeType getSecuritySchemeType() {
    return this.schemeType;
  }

  /**
   * Provides name of security scheme
   * @return displayName of security scheme
   */
  public String getDisplayName() {
    // An unsecured scheme ignores the stored display name and reports the constant name
    // "UNSECURED", not the toString label "Unsecured".
    if (schemeType.equals(SecuritySchemeType.UNSECURED)) {
      return SecuritySchemeType.UNSECURED.name();
    }
    return displayName;
  }

  /**
   * Gets the query parameters.
   *
   * @return the query parameters
   */
  public List<Parameter> getQueryParameters() {
    return queryParameters;
  }

  /**
   * Gets the headers.
   *
   * @return the headers
   */
  public List<Parameter> getHeaders() {
    return headers;
  }

  public boolean hasQueryParameters() {
    return !queryParameters.isEmpty();
  }

  public boolean hasHeaders() {
    return !headers.isEmpty();
  }

  /**
   * Will return an instance of APISecurityScheme.Builder
   */
  public static Builder builder(String displayName, List<Parameter> customQueryParams, List<Parameter> customHeaders) {
    return new Builder(displayName, customQueryParams, customHeaders);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof APISecurityScheme)) {
      return false;
    }
    final APISecurityScheme that = (APISecurityScheme) o;
    // Two schemes count as equal when their hashCode() values match, so with the base hash two
    // schemes that differ only in display name are equal.
    return that.hashCode() == hashCode();
  }

  /**
   * Produces a hash code for this APISecurityScheme from its type, config parameters, headers and query parameters.
   * @return a hash code for this security scheme
   */
  @Override
  public int hashCode() {
    return HashCodeUtil.generateHashCode(schemeType, configParameters, headers, queryParameters);
  }

  /**
   * This is where we build instances of the supported security schemes
   */
  public static class Builder {

    /**
     * Kept as given and passed by reference to each build method that accepts custom parameters.
     */
    private final List<Parameter> customHeaders;
    private final List<Parameter> customQueryParams;
    private final String displayName;

    public Builder(String displayName, List<Parameter> customQueryParams, List<Parameter> customHeaders) {
      this.customHeaders = customHeaders;
      this.customQueryParams = customQueryParams;
      this.displayName = displayName;
    }

    public BasicAuthScheme buildBasicAuthScheme() {
      // Basic and digest schemes receive only the display name; the custom query parameters and
      // headers are not passed.
      return new BasicAuthScheme(displayName);
    }

    public CustomAuthenticationScheme buildCustomAuthenticationScheme() {
      return new CustomAuthenticationScheme(displayName, customQueryParams, customHeaders);
    }

    public DigestAuthenticationScheme buildDigestAuthenticationSchemeScheme() {
      return new DigestAuthenticationScheme(displayName);
    }

    public OAuth2AuthorizationCodeScheme buildOAuth2AuthorizationCodeScheme(String authorizationUri, String accessTokenUri,
                                                                            List<String> scopes) {
      // Both OAuth 2.0 variants get the same display name, URIs, scopes and custom lists; only the
      // constructed subclass differs.
      return new OAuth2AuthorizationCodeScheme(displayName, authorizationUri, accessTokenUri, scopes, customQueryParams,
                                               customHeaders);
    }

    public OAuth2ClientCredentialsScheme buildOAuth2ClientCredentialsScheme(String authorizationUri, String accessTokenUri,
                                                                            List<String> scopes) {
      return new OAuth2ClientCredentialsScheme(displayName, authorizationUri, accessTokenUri, scopes, customQueryParams,
                                               customHeaders);
    }

    public PassThroughScheme buildPassThroughScheme() {
      return new PassThroughScheme(displayName, customQueryParams, customHeaders);
    }

    public UnsecuredScheme buildUnsecuredScheme() {
      // No arguments are passed, so this builder's display name and custom lists play no part
      // here.
      return new UnsecuredScheme();
    }
  }
}
