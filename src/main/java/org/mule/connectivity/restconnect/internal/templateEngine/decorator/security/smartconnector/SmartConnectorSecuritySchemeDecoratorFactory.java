/*
 * Chooses the concrete smart-connector decorator that matches the runtime type of a security
 * scheme, passing the shared name map and the TLS flag through unchanged.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

import java.util.HashMap;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.model.security.BasicAuthScheme;
import org.mule.connectivity.restconnect.internal.model.security.CustomAuthenticationScheme;
import org.mule.connectivity.restconnect.internal.model.security.DigestAuthenticationScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2Scheme;
import org.mule.connectivity.restconnect.internal.model.security.PassThroughScheme;
import org.mule.connectivity.restconnect.internal.model.security.UnsecuredScheme;

public class SmartConnectorSecuritySchemeDecoratorFactory {

    /**
     * Callers should pass the same map for every scheme of one API so that names stay unique; the
     * first scheme decorated gets the empty name.
     */
    public static SmartConnectorSecuritySchemeDecorator getSecuritySchemeDecorator(APISecurityScheme scheme,
      HashMap<APISecurityScheme, String> securitySchemesNames, boolean tlsEnabled) {
        // Checks run in this order and the first matching instanceof wins.
        if (scheme instanceof OAuth2Scheme) {
            return new SmartConnectorOAuth2SchemeDecorator(scheme, securitySchemesNames, tlsEnabled);
        } else if (scheme instanceof PassThroughScheme) {
            return new SmartConnectorPassThroughSchemeDecorator(scheme, securitySchemesNames, tlsEnabled);
        } else if (scheme instanceof CustomAuthenticationScheme) {
            return new SmartConnectorCustomSchemeDecorator(scheme, securitySchemesNames, tlsEnabled);
        } else if (scheme instanceof UnsecuredScheme) {
            return new SmartConnectorUnsecuredSchemeDecorator(scheme, securitySchemesNames, tlsEnabled);
        } else if (scheme instanceof BasicAuthScheme) {
            return new SmartConnectorBasicAuthSchemeDecorator(scheme, securitySchemesNames, tlsEnabled);
        } else if (scheme instanceof DigestAuthenticationScheme) {
            return new SmartConnectorDigestSchemeDecorator(scheme, securitySchemesNames, tlsEnabled);
        } else {
            // Any scheme type not listed above is rejected here.
            throw new IllegalArgumentException("Auth scheme not supported. Should not reach here.");
        }
    }

}
