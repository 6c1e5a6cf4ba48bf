/*
 * Picks the DevKit security decorator that matches the runtime class of a parsed
 * APISecurityScheme. Every decorator receives the scheme-names map. Only the pass-through and
 * custom-authentication decorators also receive the POJO name pool.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.devkit;

import java.util.Map;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.model.security.BasicAuthScheme;
import org.mule.connectivity.restconnect.internal.model.security.CustomAuthenticationScheme;
import org.mule.connectivity.restconnect.internal.model.security.DigestAuthenticationScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2AuthorizationCodeScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2ClientCredentialsScheme;
import org.mule.connectivity.restconnect.internal.model.security.PassThroughScheme;
import org.mule.connectivity.restconnect.internal.model.security.UnsecuredScheme;
import org.mule.connectivity.restconnect.internal.templateEngine.PojoFQNamePool;

/**
 * Factory of security schemes decorators.
 */
public class DevKitSecuritySchemeDecoratorFactory {

  public static DevKitSecuritySchemeDecorator getSecuritySchemeDecorator(APISecurityScheme scheme,
                                                                         Map<APISecurityScheme, String> securitySchemesNames,
                                                                         PojoFQNamePool pojoFQNamePool) {
    // Checks run in this order and the first instanceof match wins, so a class that extends one
    // listed here is decided by the earliest check it passes.
    if (scheme instanceof OAuth2ClientCredentialsScheme) {
      return new DevKitOAuth2ClientCredentialsSchemeDecorator(scheme, securitySchemesNames);
    } else if (scheme instanceof OAuth2AuthorizationCodeScheme) {
      return new DevKitOAuth2AuthorizationCodeSchemeDecorator(scheme, securitySchemesNames);
    } else if (scheme instanceof PassThroughScheme) {
      return new DevKitPassThroughSchemeDecorator(scheme, securitySchemesNames, pojoFQNamePool);
    } else if (scheme instanceof CustomAuthenticationScheme) {
      return new DevKitCustomAuthenticationSchemeDecorator(scheme, securitySchemesNames, pojoFQNamePool);
    } else if (scheme instanceof UnsecuredScheme) {
      return new DevKitUnsecuredSchemeSchemeDecorator(scheme, securitySchemesNames);
    } else if (scheme instanceof BasicAuthScheme) {
      return new DevKitBasicAuthSchemeDecorator(scheme, securitySchemesNames);
    } else if (scheme instanceof DigestAuthenticationScheme) {
      return new DevKitDigestAuthenticationSchemeDecorator(scheme, securitySchemesNames);
    } else {
      // Reached for any scheme class not listed above, and also for null, because instanceof is
      // false for null.
      throw new IllegalArgumentException("Auth scheme not supported. Should not reach this place.");
    }
  }

}
