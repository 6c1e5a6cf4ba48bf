/*
 * Picks the decorator subclass for a security scheme by its runtime type and passes along the
 * names map that the decorators of one connector share, so names stay unique. The checks run in
 * order and the first instanceof match wins. A scheme of no listed type raises
 * IllegalArgumentException.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security;

import java.util.HashMap;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.model.security.BasicAuthScheme;
import org.mule.connectivity.restconnect.internal.model.security.CustomAuthenticationScheme;
import org.mule.connectivity.restconnect.internal.model.security.DigestAuthenticationScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2Scheme;
import org.mule.connectivity.restconnect.internal.model.security.PassThroughScheme;
import org.mule.connectivity.restconnect.internal.model.security.UnsecuredScheme;

public class SmartConnectorSecuritySchemeDecoratorFactory
{
    public static SmartConnectorSecuritySchemeDecorator getSecuritySchemeDecorator(APISecurityScheme scheme, HashMap<APISecurityScheme, String> securitySchemesNames)
    {
        // OAuth 2.0 schemes can still fail in the decorator's constructor when their first grant
        // is neither client_credentials nor authorization_code.
        if(scheme instanceof OAuth2Scheme)
        {
            return new SmartConnectorOAuth2SchemeDecorator(scheme, securitySchemesNames);
        }

        if(scheme instanceof PassThroughScheme)
        {
            return new SmartConnectorPassThroughSchemeDecorator(scheme, securitySchemesNames);
        }

        if(scheme instanceof CustomAuthenticationScheme)
        {
            return new SmartConnectorCustomSchemeDecorator(scheme, securitySchemesNames);
        }

        if(scheme instanceof UnsecuredScheme)
        {
            return new SmartConnectorUnsecuredSchemeDecorator(scheme, securitySchemesNames);
        }

        if(scheme instanceof BasicAuthScheme)
        {
            return new SmartConnectorBasicAuthSchemeDecorator(scheme, securitySchemesNames);
        }

        if(scheme instanceof DigestAuthenticationScheme)
        {
            return new SmartConnectorDigestSchemeDecorator(scheme, securitySchemesNames);
        }

        // Reached for a scheme that matches none of the six checks, including null, since
        // instanceof is false for null.
        throw new IllegalArgumentException("Auth scheme not supported. Should not reach this place.");
    }
}
