/*
 * Turns an OAuth 2.0 security scheme into the Mule XML that a generated connector needs: the oauth
 * namespace, its schema location, a token manager config and the OAuth module Maven dependency,
 * plus an authentication block for the HTTP request config. The constructor keeps the scheme's
 * first grant, accepting only client_credentials or authorization_code, and records whether any
 * scopes exist. getHttpAuthorizationConfigString reads both to pick the grant element and the
 * attributes to emit. Each attribute value points at a prefixed config property that the base
 * class resolves.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2Scheme;

public class  SmartConnectorOAuth2SchemeDecorator extends SmartConnectorSecuritySchemeDecorator
{
    /**
     * First authorization grant of the scheme, kept in its original case; every later comparison
     * ignores case.
     */
    private final String grant;
    private final boolean hasScopes;

    public SmartConnectorOAuth2SchemeDecorator(APISecurityScheme securityScheme, HashMap<APISecurityScheme, String> securitySchemesNames)
    {
        super(securityScheme, securitySchemesNames);
        OAuth2Scheme oauth2Scheme = (OAuth2Scheme)securityScheme;
        // Only the first grant is used, so the scheme must list at least one; any further grants
        // are ignored.
        this.grant = oauth2Scheme.getAuthorizationGrants().get(0);
        if(!grant.equalsIgnoreCase("client_credentials") && !grant.equalsIgnoreCase("authorization_code"))
        {
            throw new IllegalArgumentException("OAuth 2.0 grant not supported: " + grant);
        }
        // Decides whether a scopes attribute is written; an empty scope list leaves it out.
        this.hasScopes = oauth2Scheme.getScopes().size() > 0;
    }

    /**
     * The base constructor calls this before grant and hasScopes are assigned, so it returns a
     * fixed list and must not read those fields.
     */
    @Override
    protected List<SmartConnectorXMLSchemaLocation> buildXmlSchemaLocations()
    {
        List<SmartConnectorXMLSchemaLocation> xmlSchemaLocations = new LinkedList<>();
        xmlSchemaLocations.add(SmartConnectorXMLSchemaLocation.OAUTH);
        return xmlSchemaLocations;
    }

    @Override
    protected List<SmartConnectorXMLSchema> buildXmlSchemas()
    {
        List<SmartConnectorXMLSchema> xmlSchemas = new LinkedList<>();
        xmlSchemas.add(SmartConnectorXMLSchema.OAUTH);
        return xmlSchemas;
    }

    @Override
    protected List<SmartConnectorXMLConfig> buildXmlConfigs()
    {
        List<SmartConnectorXMLConfig> xmlConfigs = new LinkedList<>();
        xmlConfigs.add(SmartConnectorXMLConfig.TOKEN_MANAGER);
        return xmlConfigs;
    }

    @Override
    protected List<SmartConnectorPomDependency> buildPomDependencies()
    {
        List<SmartConnectorPomDependency> pomDependencies = new LinkedList<>();
        pomDependencies.add(SmartConnectorPomDependency.OAUTH);
        return pomDependencies;
    }

    /**
     * Grant names are compared case-insensitively; the constructor has already refused a grant
     * other than client_credentials or authorization_code.
     */
    @Override
    public String getHttpAuthorizationConfigString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<http:authentication>").append(System.lineSeparator());
        if(grant.equalsIgnoreCase("client_credentials"))
        {
            // The start tag is left open so the attribute lines below become its attributes; the
            // tokenManager attribute closes it.
            builder.append("<oauth:client-credentials-grant-type").append(System.lineSeparator());
        }
        else if(grant.equalsIgnoreCase("authorization_code"))
        {
            builder.append("<oauth:authorization-code-grant-type").append(System.lineSeparator());
        }

        // Each call renders a line such as clientId="#[vars.<property name>]". A config property
        // with each of these names must exist under this scheme's prefix, and accessTokenUrl is
        // emitted as the tokenUrl attribute.
        builder.append(this.getConfigLineForProperty("clientId", "clientId"));
        builder.append(this.getConfigLineForProperty("clientSecret", "clientSecret"));
        builder.append(this.getConfigLineForProperty("accessTokenUrl", "tokenUrl"));
        if(this.hasScopes)
        {
            builder.append(this.getConfigLineForProperty("scopes", "scopes"));
        }

        if(grant.equalsIgnoreCase("authorization_code"))
        {
            // Only the authorization code grant gets callback and authorization URL attributes;
            // localCallbackPath is emitted as localCallbackConfigPath.
            builder.append(this.getConfigLineForProperty("localCallbackConfig", "localCallbackConfig"));
            builder.append(this.getConfigLineForProperty("localCallbackPath", "localCallbackConfigPath"));
            builder.append(this.getConfigLineForProperty("externalCallbackUrl", "externalCallbackUrl"));
            builder.append(this.getConfigLineForProperty("localAuthorizationUrl", "localAuthorizationUrl"));
            builder.append(this.getConfigLineForProperty("authorizationUrl", "authorizationUrl"));
        }

        // Ends the start tag; tokenManagerConfig is the name set by
        // SmartConnectorXMLConfig.TOKEN_MANAGER, which this decorator also registers.
        builder.append("tokenManager=\"tokenManagerConfig\">");

        if(grant.equalsIgnoreCase("client_credentials"))
        {
            builder.append("</oauth:client-credentials-grant-type>").append(System.lineSeparator());
        }
        else if(grant.equalsIgnoreCase("authorization_code"))
        {
            builder.append("</oauth:authorization-code-grant-type>").append(System.lineSeparator());
        }

        builder.append("</http:authentication>").append(System.lineSeparator());
        return builder.toString();
    }
}
