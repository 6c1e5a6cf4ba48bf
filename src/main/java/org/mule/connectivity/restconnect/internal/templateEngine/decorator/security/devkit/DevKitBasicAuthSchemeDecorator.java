package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.devkit;

import java.util.Map;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;

/**
 * Basic Authentication attached to a connector.
 */
public class DevKitBasicAuthSchemeDecorator extends DevKitSecuritySchemeDecorator {

  /**
   * Creates a new Basic Authentication security scheme
   *
   * @param securityScheme scheme to decorate
   */
  public DevKitBasicAuthSchemeDecorator(APISecurityScheme securityScheme,
                                        Map<APISecurityScheme, String> securitySchemesNames) {
    super(securityScheme, securitySchemesNames);
  }

  @Override
  public String getTemplateLocation() {
    return "templates/devkit/BasicAuthConfig.vm";
  }

  @Override
  public String getDefaultConfigName() {
    return "BasicAuthConfig";
  }

}
