/*
 * Behaves exactly like pass-through, which adds no namespaces, configs, dependencies or
 * authentication block. The plain HTTP connection follows from that, and nothing here sends
 * credentials.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

import java.util.HashMap;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;

/**
 * No credentials: a plain HTTP connection, as a pass-through scheme without parameters gives.
 */
public class SmartConnectorUnsecuredSchemeDecorator extends SmartConnectorPassThroughSchemeDecorator {

  public SmartConnectorUnsecuredSchemeDecorator(APISecurityScheme securityScheme,
                                                HashMap<APISecurityScheme, String> securitySchemesNames,
                                                boolean tlsEnabled) {
    super(securityScheme, securitySchemesNames, tlsEnabled);
  }
}
