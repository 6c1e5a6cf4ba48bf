/*
 * Builds the OAuth 2.0 authentication XML for a smart connector from an OAuth2Scheme, using only
 * its first grant type. The constructor rejects any grant except client_credentials or
 * authorization_code, and records whether scopes exist and the token renewal expression. The build
 * overrides hand the base class its oauth namespace, schema location, token manager config and pom
 * dependency. getHttpAuthorizationConfigString emits the grant element whose attribute values come
 * from name-prefixed config properties, and the base getXmlHttpConfigString nests that element
 * inside the HTTP request connection.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2Scheme;

public class SmartConnectorOAuth2SchemeDecorator extends SmartConnectorSecuritySchemeDecorator {

    private final String grant;
    private final boolean hasScopes;
    private final String refreshTokenWhen;

    public SmartConnectorOAuth2SchemeDecorator(APISecurityScheme securityScheme, HashMap<APISecurityScheme, String> securitySchemesNames,
      boolean tlsEnabled) {
        super(securityScheme, securitySchemesNames, tlsEnabled);
        // The factory only routes OAuth2Scheme instances here; any other scheme type fails this
        // cast with ClassCastException.
        OAuth2Scheme oAuth2Scheme = (OAuth2Scheme) securityScheme;
        // Only the first grant is used, so the scheme must list at least one, and it must be one
        // that getHttpAuthorizationConfigString writes an element for; further grants are ignored.
        grant = oAuth2Scheme.getAuthorizationGrants().get(0);
        // Both checks ignore case, so "Client_Credentials" passes; the rendering methods compare
        // the same way, so every accepted grant gets an element.
        if (!grant.equalsIgnoreCase("client_credentials") && !grant.equalsIgnoreCase("authorization_code")) {
            throw new IllegalArgumentException("OAuth 2.0 grant not supported: " + grant);
        }
        // Decides whether a scopes attribute is written; an empty scope list omits it entirely.
        hasScopes = oAuth2Scheme.getScopes().size() > 0;
        // Copied verbatim into the refreshTokenWhen attribute, so it must already be valid
        // attribute text.
        refreshTokenWhen = oAuth2Scheme.getRenewTokenExpression();
    }

    /**
     * The base constructor calls these build overrides before this class's fields are assigned, so
     * they must not read grant, hasScopes or refreshTokenWhen.
     */
    @Override
    protected List<SmartConnectorXMLSchemaLocation> buildXmlSchemaLocations() {
        List<SmartConnectorXMLSchemaLocation> xmlSchemaLocations = new LinkedList<>();
        xmlSchemaLocations.add(SmartConnectorXMLSchemaLocation.OAUTH);
        return xmlSchemaLocations;
    }

    @Override
    protected List<SmartConnectorXMLSchema> buildXmlSchemas() {
        List<SmartConnectorXMLSchema> xmlSchemas = new LinkedList<>();
        xmlSchemas.add(SmartConnectorXMLSchema.OAUTH);
        return xmlSchemas;
    }

    @Override
    protected List<SmartConnectorXMLConfig> buildXmlConfigs() {
        List<SmartConnectorXMLConfig> xmlConfigs = new LinkedList<>();
        // This config declares "tokenManagerConfig", the name that the tokenManager attribute
        // written in getHttpAuthorizationConfigString points to.
        xmlConfigs.add(SmartConnectorXMLConfig.TOKEN_MANAGER);
        return xmlConfigs;
    }

    @Override
    protected List<SmartConnectorPomDependency> buildPomDependencies() {
        List<SmartConnectorPomDependency> pomDependencies = new LinkedList<>();
        pomDependencies.add(SmartConnectorPomDependency.OAUTH);
        return pomDependencies;
    }

    @Override
    public String getHttpAuthorizationConfigString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<http:authentication>").append(System.lineSeparator());
        if (grant.equalsIgnoreCase("client_credentials")) {
            // The start tag is left open so the attribute lines below land inside it; the line
            // that writes tokenManager closes it.
            builder.append("<oauth:client-credentials-grant-type").append(System.lineSeparator());
        } else if (grant.equalsIgnoreCase("authorization_code")) {
            builder.append("<oauth:authorization-code-grant-type").append(System.lineSeparator());
        }
        // Each call yields a line like clientId="#[vars.'<property name>']", where the property is
        // the config property whose external name matches this scheme's prefix.
        builder.append(getConfigLineForProperty("clientId", "clientId"));
        builder.append(getConfigLineForProperty("clientSecret", "clientSecret"));
        // The property is looked up as accessTokenUrl but written as the tokenUrl attribute, so
        // the two names are passed separately.
        builder.append(getConfigLineForProperty("accessTokenUrl", "tokenUrl"));
        if (hasScopes)
            builder.append(getConfigLineForProperty("scopes", "scopes"));
        if (grant.equalsIgnoreCase("authorization_code")) {
            builder.append(getConfigLineForProperty("localCallbackConfig", "localCallbackConfig"));
            // Same split of names: the localCallbackPath property feeds the
            // localCallbackConfigPath attribute.
            builder.append(getConfigLineForProperty("localCallbackPath", "localCallbackConfigPath"));
            // externalCallbackUrl, localAuthorizationUrl, and authorizationUrl are only available for auth code grant
            builder.append(getConfigLineForProperty("externalCallbackUrl", "externalCallbackUrl"));
            builder.append(getConfigLineForProperty("localAuthorizationUrl", "localAuthorizationUrl"));
            builder.append(getConfigLineForProperty("authorizationUrl", "authorizationUrl"));
        }
        // Closes the grant start tag opened above, after all attribute lines.
        builder.append("tokenManager=\"tokenManagerConfig\" refreshTokenWhen=\"").append(refreshTokenWhen).append("\">").append(System.lineSeparator());
        if (grant.equalsIgnoreCase("client_credentials")) {
            builder.append("</oauth:client-credentials-grant-type>").append(System.lineSeparator());
        } else if (grant.equalsIgnoreCase("authorization_code")) {
            builder.append("</oauth:authorization-code-grant-type>").append(System.lineSeparator());
        }
        builder.append("</http:authentication>").append(System.lineSeparator());
        return builder.toString();
    }

}
