/*
 * Reuses the pass-through rendering unchanged, including its template and the decoration of
 * headers and query parameters, and differs only in the default config name. A custom
 * authentication scheme therefore yields a config whose headers and query parameters carry the
 * credentials.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.devkit;

import java.util.Map;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.templateEngine.PojoFQNamePool;

/**
 * As Pass Through: the described headers and query parameters carry the credentials.
 */
public class DevKitCustomAuthenticationSchemeDecorator extends DevKitPassThroughSchemeDecorator {

  public DevKitCustomAuthenticationSchemeDecorator(APISecurityScheme securityScheme,
                                                   Map<APISecurityScheme, String> securitySchemesNames,
                                                   PojoFQNamePool pojoFQNamePool) {
    super(securityScheme, securitySchemesNames, pojoFQNamePool);
  }

  /**
   * Replaces "PassThroughConfig", the name the parent would give.
   */
  @Override
  public String getDefaultConfigName() {
    return "CustomAuthenticationConfig";
  }
}
