package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.devkit;

import java.util.Map;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;

/**
 * Digest Authentication attached to a connector.
 */
public class DevKitDigestAuthenticationSchemeDecorator extends DevKitSecuritySchemeDecorator {

  /**
   * Creates a new Digest Authentication security scheme
   *
   * @param securityScheme scheme to decorate
   */
  public DevKitDigestAuthenticationSchemeDecorator(APISecurityScheme securityScheme,
                                                   Map<APISecurityScheme, String> securitySchemesNames) {
    super(securityScheme, securitySchemesNames);
  }

  @Override
  public String getTemplateLocation() {
    return "templates/devkit/" + "DigestAuthenticationConfig.vm";
  }

  @Override
  public String getDefaultConfigName() {
    return "DigestAuthenticationConfig";
  }


}
