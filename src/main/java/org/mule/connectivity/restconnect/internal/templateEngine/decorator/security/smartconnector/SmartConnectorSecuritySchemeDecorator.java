/*
 * Common base for smart-connector security scheme decorators: the constructor computes everything
 * once and later calls only read it. It takes the subclass's XML configs, namespaces, schema
 * locations and pom dependencies, gives the scheme a unique name from a scheme-to-name map shared
 * by all decorators, and prefixes the scheme's config properties, headers and query parameters
 * with that name. Subclasses supply the four build lists and the authorization XML, which
 * getXmlHttpConfigString wraps in an http request-config named with the same suffix. Naming
 * changes the shared map, so the order in which decorators are built decides which scheme gets the
 * empty name.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.internal.model.MavenDependency;
import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.operation.SmartConnectorOperationDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.type.SmartConnectorTypeDefinitionDecorator;

public abstract class SmartConnectorSecuritySchemeDecorator {
    protected final List<SmartConnectorXMLConfig> xmlConfigs;
    protected final List<SmartConnectorXMLSchema> xmlSchemas;
    protected final List<SmartConnectorXMLSchemaLocation> xmlSchemaLocations;
    protected final String name;
    protected final List<SmartConnectorTypeDefinitionDecorator> configProperties;
    protected final List<Parameter> headers;
    protected final List<Parameter> queryParameters;
    protected final List<SmartConnectorPomDependency> pomDependencies;
    protected final APISecurityScheme apiSecurityScheme;

    // Used to append a number to an auth scheme name in smart connectors
    protected String configNameSuffix = "";

    protected final boolean tlsEnabled;

    public SmartConnectorSecuritySchemeDecorator(APISecurityScheme apiSecurityScheme,
            HashMap<APISecurityScheme, String> securitySchemesNames, boolean tlsEnabled) {
        this.tlsEnabled = tlsEnabled;
        // These abstract builders run before the subclass constructor body, so overrides see that
        // subclass's fields unset.
        this.xmlConfigs = buildXmlConfigs();
        this.xmlSchemas = buildXmlSchemas();
        this.xmlSchemaLocations = buildXmlSchemaLocations();
        // The name has to exist before the next three calls, which use it as the prefix for
        // properties, headers and query parameters.
        this.name = buildName(apiSecurityScheme, securitySchemesNames);
        this.configProperties = buildConfigParameters(apiSecurityScheme, this.name);
        this.headers = buildHeaders(apiSecurityScheme, this.name);
        this.queryParameters = buildQueryParameters(apiSecurityScheme, this.name);
        this.pomDependencies = buildPomDependencies();
        this.apiSecurityScheme = apiSecurityScheme;
    }

    private static List<Parameter> buildQueryParameters(APISecurityScheme securityScheme, String prefix) {
        return SmartConnectorSecuritySchemeDecoratorHelper.buildPrefixedParameters(securityScheme.getQueryParameters(),
                prefix, ParameterType.QUERY);
    }

    private static List<Parameter> buildHeaders(APISecurityScheme securityScheme, String prefix) {
        return SmartConnectorSecuritySchemeDecoratorHelper.buildPrefixedParameters(
                securityScheme.getHeaders(),
                prefix, ParameterType.HEADER);
    }

    private static List<SmartConnectorTypeDefinitionDecorator> buildConfigParameters(APISecurityScheme securityScheme,
            String prefix) {
        return SmartConnectorOperationDecorator.buildDecoratedParameters(
                securityScheme.getConfigParameters(),
                prefix,
                new HashMap<>());
    }

    /**
     * Returns the name already given to an equal scheme, or else claims a fresh one in the shared
     * map.
     */
    private String buildName(APISecurityScheme securityScheme,
            HashMap<APISecurityScheme, String> securitySchemesNames) {
        // The first scheme ever registered gets the empty name, so its request-config and property
        // names carry no suffix.
        if (securitySchemesNames.isEmpty()) {
            securitySchemesNames.put(securityScheme, "");
            return "";
        }

        // A scheme already in the map reuses its name, so decorating the same scheme twice gives
        // matching names.
        Optional<APISecurityScheme> existingScheme = securitySchemesNames.keySet().stream()
                .filter(x -> x.equals(securityScheme)).findFirst();
        if (existingScheme.isPresent())
            return securitySchemesNames.get(existingScheme.get());
        String prefix = getPrefixForSchemeType(securityScheme.getSchemeName());
        String nameCandidate = prefix;
        Integer i = 2;

        // Example: prefix "oauth2" with "oauth2" already taken tries "oauth22" (suffix "2"), then
        // "oauth23" (suffix "3") if that is taken too, stopping at the first free value.
        while (securitySchemesNames.containsValue(nameCandidate)) {
            nameCandidate = prefix + i.toString();
            // Keeps the last number tried, which getFriendlyName appends; it stays "" when the
            // bare prefix was free.
            this.configNameSuffix = i.toString();
            i++;
        }
        securitySchemesNames.put(securityScheme, nameCandidate);
        return nameCandidate;
    }

    /**
     * Maps the scheme's display name to a name prefix; "" maps to "unsecured" and any unlisted
     * name to "security-scheme".
     */
    private static String getPrefixForSchemeType(String schemeType) {
        if (schemeType.equals("Basic Authentication"))
            return "basic-auth";
        else if (schemeType.equals("OAuth 2.0"))
            return "oauth2";
        else if (schemeType.equals("Pass Through"))
            return "pass-through";
        else if (schemeType.equals("Digest Authentication"))
            return "digest";
        else if (schemeType.equals("Custom Authentication"))
            return "custom-auth";
        else if (schemeType.equals(""))
            return "unsecured";
        else
            return "security-scheme";
    }

    protected abstract List<SmartConnectorXMLSchemaLocation> buildXmlSchemaLocations();

    protected abstract List<SmartConnectorXMLSchema> buildXmlSchemas();

    protected abstract List<SmartConnectorXMLConfig> buildXmlConfigs();

    protected abstract List<SmartConnectorPomDependency> buildPomDependencies();

    public String getXmlConfigsString() {
        return SmartConnectorSecuritySchemeDecoratorHelper.getXmlConfigsString(this.xmlConfigs);
    }

    public String getXmlSchemasString() {
        return SmartConnectorSecuritySchemeDecoratorHelper.getXmlSchemasString(this.xmlSchemas);
    }

    public String getXmlSchemaLocationsString() {
        return SmartConnectorSecuritySchemeDecoratorHelper.getXmlSchemaLocationsString(this.xmlSchemaLocations);
    }

    /**
     * Unwraps each enum constant to its Maven coordinates, keeping list order.
     */
    public List<MavenDependency> getPomDependencies() {
        return this.pomDependencies.stream().map(x -> x.getMavenDependency()).collect(Collectors.toList());
    }

    /**
     * The returned XML is placed inside the http:request-connection element built by
     * getXmlHttpConfigString.
     */
    public abstract String getHttpAuthorizationConfigString();

    public String getName() {
        return this.name;
    }

    public List<SmartConnectorTypeDefinitionDecorator> getConfigProperties() {
        return this.configProperties;
    }

    public List<Parameter> getHeaders() {
        return this.headers;
    }

    public List<Parameter> getQueryParameters() {
        return this.queryParameters;
    }

    /**
     * Matches external names case-insensitively against "<name>-<propertyName>", e.g.
     * "oauth2-clientId", or the bare property name when the scheme name is empty.
     */
    protected SmartConnectorTypeDefinitionDecorator getPrefixedProperty(String propertyName) {
        Optional<SmartConnectorTypeDefinitionDecorator> parameter = this.getConfigProperties().stream()
                .filter(x -> x.getExternalName()
                        .equalsIgnoreCase((this.name.isEmpty() ? "" : this.name + "-") + propertyName))
                .findFirst();
        // Gives null when no config property matches.
        return parameter.orElse(null);
    }

    /**
     * With configName "tokenUrl" this returns tokenUrl="#[vars.'p']" plus a line separator, where
     * p is the matched property's name.
     */
    protected String getConfigLineForProperty(String propertyName, String configName) {
        SmartConnectorTypeDefinitionDecorator property = getPrefixedProperty(propertyName);
        return configName + "=\"#[vars." + "'" + property.getPropertyName() + "']\""
                + System.lineSeparator();
    }

    /**
     * With modulePrefix "api" and name "oauth2" the config is named "api-httpreq-config-oauth2";
     * an empty name drops the trailing part.
     */
    public String getXmlHttpConfigString(String modulePrefix, boolean setDefaultConnection, boolean generateProxyConfig) {
        StringBuilder builder = new StringBuilder();
        builder.append("<http:request-config").append(System.lineSeparator());
        builder.append("name=\"").append(modulePrefix).append("-httpreq-config");
        if (!name.isEmpty())
            builder.append("-").append(name);
        builder.append("\"");
        // This marker attribute is written only for the connection chosen as default.
        if (setDefaultConnection)
            builder.append(" xmlns:connection=\"true\"");
        builder.append(System.lineSeparator());
        builder.append("responseTimeout=\"#[vars.property_responseTimeout]\"").append(System.lineSeparator());
        builder.append("basePath=\"#[vars.property_basePath]\">").append(System.lineSeparator());
        builder.append("<http:request-connection").append(System.lineSeparator());
        if (tlsEnabled) {
            builder.append("xmlns:tlsEnabled=\"true\"").append(System.lineSeparator());
        }
        builder.append("host=\"#[vars.property_host]\"").append(System.lineSeparator());
        builder.append("protocol=\"#[vars.property_protocol]\"").append(System.lineSeparator());
        builder.append("port=\"#[vars.property_port]\"").append(System.lineSeparator());
        if (generateProxyConfig) {
            builder.append("proxyConfig=\"#[vars.property_proxyConfig]\"").append(System.lineSeparator());
        }
        // Closes the request-connection start tag, so the authorization XML appended next becomes
        // its child element.
        builder.append(">");
        builder.append(getHttpAuthorizationConfigString()).append(System.lineSeparator());
        builder.append("</http:request-connection>").append(System.lineSeparator());
        builder.append("</http:request-config>").append(System.lineSeparator());
        return builder.toString();
    }

    /**
     * Takes a decorator argument, so it overloads rather than overrides Object.equals; collections
     * that call equals(Object) do not reach it. Decorators compare equal when their generated
     * names match.
     */
    public boolean equals(SmartConnectorSecuritySchemeDecorator other) {
        return other.getName().equals(this.name);
    }

    /**
     * Example: scheme name "OAuth 2.0" with suffix "2" gives "OAuth 2.0 2"; a blank suffix adds
     * nothing.
     */
    public String getFriendlyName() {
        return this.apiSecurityScheme.getSchemeName()
                + (StringUtils.isNotBlank(this.configNameSuffix) ? " " + this.configNameSuffix : "");
    }

    /**
     * Asks the model scheme, not the prefixed headers list built in the constructor.
     */
    public boolean hasHeaders() {
        return this.apiSecurityScheme.hasHeaders();
    }

    public boolean hasQueryParameters() {
        return this.apiSecurityScheme.hasQueryParameters();
    }
}
