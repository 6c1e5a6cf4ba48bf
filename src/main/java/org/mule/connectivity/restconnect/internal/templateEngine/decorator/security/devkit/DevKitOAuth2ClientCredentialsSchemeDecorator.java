package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.devkit;

import java.util.Map;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;

/**
 * OAuth2 Client Credentials Security Scheme attached to a connector.
 */
public class DevKitOAuth2ClientCredentialsSchemeDecorator extends DevKitSecuritySchemeDecorator {

  /**
   * Creates a new OAuth2 Client Credentials security scheme
   *
   * @param securityScheme scheme to decorate
   */
  public DevKitOAuth2ClientCredentialsSchemeDecorator(APISecurityScheme securityScheme,
                                                      Map<APISecurityScheme, String> securitySchemesNames) {
    super(securityScheme, securitySchemesNames);
  }

  @Override
  public String getTemplateLocation() {
    return "templates/devkit/" + "OAuth2ClientCredentialsConfig.vm";
  }

  @Override
  public String getDefaultConfigName() {
    return "OAuth2ClientCredentialsConfig";
  }

}
