/*
 * Writes an http:authentication block holding one self-closing element whose username and password
 * attributes read the scheme's config properties. The element name comes from an overridable
 * method, so the digest subclass reuses the whole layout. Namespaces, configs and dependencies
 * stay the empty ones inherited from pass-through.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

import java.util.HashMap;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;

/**
 * The HTTP connection authenticates with the user name and password of the scheme's config.
 */
public class SmartConnectorBasicAuthSchemeDecorator extends SmartConnectorPassThroughSchemeDecorator {

  public SmartConnectorBasicAuthSchemeDecorator(APISecurityScheme securityScheme,
                                                HashMap<APISecurityScheme, String> securitySchemesNames,
                                                boolean tlsEnabled) {
    super(securityScheme, securitySchemesNames, tlsEnabled);
  }

  /**
   * The only part subclasses change.
   */
  protected String getAuthenticationElement() {
    return "http:basic-authentication";
  }

  @Override
  public String getHttpAuthorizationConfigString() {
    // Each getConfigLineForProperty call adds one attribute line, and "/>" closes the element only
    // after both.
    return "<http:authentication>" + System.lineSeparator() + "<" + getAuthenticationElement() + System.lineSeparator()
        + getConfigLineForProperty("username", "username") + getConfigLineForProperty("password", "password") + "/>"
        + System.lineSeparator() + "</http:authentication>" + System.lineSeparator();
  }
}
