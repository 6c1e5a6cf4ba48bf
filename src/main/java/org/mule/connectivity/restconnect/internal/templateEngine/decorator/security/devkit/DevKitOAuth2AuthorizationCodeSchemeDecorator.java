package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.devkit;

import java.util.Map;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;

/**
 * OAuth2 Authorization Code Security Scheme attached to a connector.
 */
public class DevKitOAuth2AuthorizationCodeSchemeDecorator extends DevKitSecuritySchemeDecorator {

  /**
   * Creates a new OAuth2 Authorization Code security scheme
   *
   * @param securityScheme scheme to decorate
   */
  public DevKitOAuth2AuthorizationCodeSchemeDecorator(APISecurityScheme securityScheme,
                                                      Map<APISecurityScheme, String> securitySchemesNames) {
    super(securityScheme, securitySchemesNames);
  }

  @Override
  public String getTemplateLocation() {
    return "templates/devkit/" + "OAuth2AuthorizationCodeConfig.vm";
  }

  @Override
  public String getDefaultConfigName() {
    return "OAuth2AuthorizationCodeConfig";
  }

}
