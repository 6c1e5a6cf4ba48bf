/*
 * Inherits all pass-through behavior without change: no extra namespaces, configs or dependencies,
 * and an empty authentication string. The scheme's described headers and query parameters are
 * therefore the only carriers of credentials.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

import java.util.HashMap;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;

/**
 * Like Pass Through: the described headers and query parameters carry the credentials.
 */
public class SmartConnectorCustomSchemeDecorator extends SmartConnectorPassThroughSchemeDecorator {

  public SmartConnectorCustomSchemeDecorator(APISecurityScheme securityScheme,
                                             HashMap<APISecurityScheme, String> securitySchemesNames, boolean tlsEnabled) {
    super(securityScheme, securitySchemesNames, tlsEnabled);
  }
}
