/*
 * Reuses the Basic Authentication layout, username and password attributes included, and swaps
 * only the element name. The HTTP connection then performs digest authentication from the same two
 * config properties.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

import java.util.HashMap;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;

/**
 * As Basic Authentication, with digest authentication.
 */
public class SmartConnectorDigestSchemeDecorator extends SmartConnectorBasicAuthSchemeDecorator {

  public SmartConnectorDigestSchemeDecorator(APISecurityScheme securityScheme,
                                             HashMap<APISecurityScheme, String> securitySchemesNames, boolean tlsEnabled) {
    super(securityScheme, securitySchemesNames, tlsEnabled);
  }

  /**
   * Read by the parent's getHttpAuthorizationConfigString.
   */
  @Override
  protected String getAuthenticationElement() {
    return "http:digest-authentication";
  }
}
