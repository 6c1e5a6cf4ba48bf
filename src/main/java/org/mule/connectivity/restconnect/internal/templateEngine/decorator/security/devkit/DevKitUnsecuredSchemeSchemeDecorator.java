package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.devkit;

import java.util.Map;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;

/**
 * Security Schema that doesn't add any authentication configuration, because this schema is meant to be used for unsecured
 * connectors
 */
public class DevKitUnsecuredSchemeSchemeDecorator extends DevKitSecuritySchemeDecorator {

  /**
   * Creates a new Unsecured Security Scheme
   *
   * @param securityScheme scheme to decorate
   */
  public DevKitUnsecuredSchemeSchemeDecorator(APISecurityScheme securityScheme,
                                              Map<APISecurityScheme, String> securitySchemesNames) {
    super(securityScheme, securitySchemesNames);
  }

  @Override
  public String getTemplateLocation() {
    return "templates/devkit/" + "ConnectorConfig.vm";
  }

  @Override
  public String getDefaultConfigName() {
    return "ConnectorConfig";
  }

}
