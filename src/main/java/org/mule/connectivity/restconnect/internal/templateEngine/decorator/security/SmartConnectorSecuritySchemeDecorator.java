/*
 * Base for the decorators that turn one API security scheme into parts of a generated Mule
 * connector. The constructor asks subclass hooks for XML namespaces, schema locations, global
 * configs and Maven dependencies. It then names the scheme through a names map shared by the
 * decorators of one connector, and uses that name to prefix the scheme's config properties,
 * headers and query parameters. The string getters render these pieces, and getXmlHttpConfigString
 * wraps the subclass's authentication block in an HTTP request config whose name carries the
 * scheme name.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.mule.connectivity.restconnect.internal.model.MavenDependency;
import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.operation.SmartConnectorOperationDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.type.SmartConnectorTypeDefinitionDecorator;

public abstract class SmartConnectorSecuritySchemeDecorator
{
    protected final List<SmartConnectorXMLConfig> xmlConfigs;
    protected final List<SmartConnectorXMLSchema> xmlSchemas;
    protected final List<SmartConnectorXMLSchemaLocation> xmlSchemaLocations;
    protected final String name;
    protected final List<SmartConnectorTypeDefinitionDecorator> configProperties;
    protected final List<Parameter> headers;
    protected final List<Parameter> queryParameters;
    protected final List<SmartConnectorPomDependency> pomDependencies;

    /**
     * The abstract build hooks run here, before any subclass constructor body, so overrides see
     * their own fields still unset. The name must be built before the three parameter lists
     * because it is their prefix.
     */
    public SmartConnectorSecuritySchemeDecorator(APISecurityScheme securityScheme, HashMap<APISecurityScheme, String> securitySchemesNames)
    {
        this.xmlConfigs = buildXmlConfigs();
        this.xmlSchemas = buildXmlSchemas();
        this.xmlSchemaLocations = buildXmlSchemaLocations();
        this.name = buildName(securityScheme, securitySchemesNames);
        this.configProperties = buildConfigParameters(securityScheme, this.name);
        this.headers = buildHeaders(securityScheme, this.name);
        this.queryParameters = buildQueryParameters(securityScheme, this.name);
        this.pomDependencies = buildPomDependencies();
    }

    private static List<Parameter> buildQueryParameters(APISecurityScheme securityScheme, String prefix)
    {
        return SmartConnectorSecuritySchemeDecoratorHelper.buildPrefixedParameters(securityScheme.getQueryParameters(), prefix);
    }

    private static List<Parameter> buildHeaders(APISecurityScheme securityScheme, String prefix)
    {
        return SmartConnectorSecuritySchemeDecoratorHelper.buildPrefixedParameters(securityScheme.getHeaders(), prefix);
    }

    private static List<SmartConnectorTypeDefinitionDecorator> buildConfigParameters(APISecurityScheme securityScheme, String prefix)
    {
        return SmartConnectorOperationDecorator.buildDecoratedParameters(securityScheme.getConfigParameters(), prefix);
    }

    // The first registered scheme gets an empty name; later ones get a type prefix, numbered when already taken.
    private String buildName(APISecurityScheme securityScheme, HashMap<APISecurityScheme, String> securitySchemesNames)
    {
        if(securitySchemesNames.isEmpty()){
            securitySchemesNames.put(securityScheme, "");
            return  "";
        }

        // A scheme already in the map, found by equals, reuses its stored name, so decorating the
        // same scheme twice gives one name and one map entry.
        Optional<APISecurityScheme> existingScheme = securitySchemesNames.keySet().stream().filter(x -> x.equals(securityScheme)).findFirst();
        if(existingScheme.isPresent()){
            return securitySchemesNames.get(existingScheme.get());
        }

        String prefix = getPrefixForSchemeType(securityScheme.getSchemeName());
        String nameCandidate = prefix;
        Integer i = 2;

        // Numbering starts at 2. For example, the first OAuth 2.0 scheme gets "", a Basic scheme
        // then gets "basic-auth", and another Basic scheme gets "basic-auth2".
        while(securitySchemesNames.containsValue(nameCandidate)){
            nameCandidate = prefix + i.toString();
            i++;
        }

        securitySchemesNames.put(securityScheme, nameCandidate);
        return nameCandidate;

    }

    /**
     * Matches the scheme's type name exactly, case included; an empty type maps to unsecured, and
     * any unlisted type falls back to security-scheme.
     */
    private static String getPrefixForSchemeType(String schemeType)
    {

        if(schemeType.equals("Basic Authentication")){
            return "basic-auth";
        }
        if(schemeType.equals("OAuth 2.0")){
            return "oauth2";
        }
        if(schemeType.equals("Pass Through")){
            return "pass-through";
        }
        if(schemeType.equals("Digest Authentication")){
            return "digest";
        }
        if(schemeType.equals("Custom Authentication")){
            return "custom-auth";
        }
        if(schemeType.equals("")){
            return "unsecured";
        }

        return "security-scheme";
    }

    protected abstract List<SmartConnectorXMLSchemaLocation> buildXmlSchemaLocations();
    protected abstract List<SmartConnectorXMLSchema> buildXmlSchemas();
    protected abstract List<SmartConnectorXMLConfig> buildXmlConfigs();
    protected abstract List<SmartConnectorPomDependency> buildPomDependencies();
    public String getXmlConfigsString(){ return SmartConnectorSecuritySchemeDecoratorHelper.getXmlConfigsString(this.xmlConfigs);}
    public String getXmlSchemasString(){ return SmartConnectorSecuritySchemeDecoratorHelper.getXmlSchemasString(this.xmlSchemas);}
    public String getXmlSchemaLocationsString(){ return SmartConnectorSecuritySchemeDecoratorHelper.getXmlSchemaLocationsString(this.xmlSchemaLocations);}
    /**
     * Unwraps each enum entry into its Maven coordinates, keeping the order the subclass returned.
     */
    public List<MavenDependency> getPomDependencies(){ return this.pomDependencies.stream().map(x -> x.getMavenDependency()).collect(Collectors.toList()); }
    public abstract String getHttpAuthorizationConfigString();

    public String getName() {
        return name;
    }

    public List<SmartConnectorTypeDefinitionDecorator> getConfigProperties() {
        return configProperties;
    }

    public List<Parameter> getHeaders() {
        return headers;
    }

    public List<Parameter> getQueryParameters() {
        return queryParameters;
    }

    protected SmartConnectorTypeDefinitionDecorator getPrefixedProperty(String propertyName){
        // For a named scheme the search is for "<name>-<propertyName>", ignoring case, e.g.
        // "oauth2-clientId"; the first scheme, with its empty name, searches for the bare property
        // name. Returns null when nothing matches.
        Optional<SmartConnectorTypeDefinitionDecorator> parameter = this.getConfigProperties().stream().filter(x -> x.getParameterName().equalsIgnoreCase((this.name.isEmpty() ? "" : this.name + "-") + propertyName)).findFirst();

        return parameter.orElse(null);
    }

    protected String getConfigLineForProperty(String propertyName, String configName){
        SmartConnectorTypeDefinitionDecorator property  = this.getPrefixedProperty(propertyName);
        // Renders one attribute line such as tokenUrl="#[vars.<property name>]" from the match's
        // property name, not its parameter name. The property must exist, because a null match is
        // dereferenced here.
        return configName + "=\"#[vars." + property.getPropertyName() + "]\"" + System.lineSeparator();
    }

    public String getXmlHttpConfigString(String modulePrefix, boolean setDefaultConnection){
        StringBuilder builder = new StringBuilder();
        builder.append("<http:request-config").append(System.lineSeparator());
        // Yields e.g. "demo-httpreq-config" for the unnamed first scheme and
        // "demo-httpreq-config-basic-auth" for a named one, so each scheme gets its own request
        // config.
        builder.append("name=\"").append(modulePrefix).append("-httpreq-config");
        if(!this.name.isEmpty()){
            builder.append("-").append(this.name);
        }
        builder.append("\"");

        if(setDefaultConnection)
        {
            // Marks the default connection with an extra attribute on the same start tag as the
            // name.
            builder.append(" xmlns:connection=\"true\"");
        }

        builder.append(System.lineSeparator());
        // Base path, host, protocol, port and proxy are not fixed values but expressions over
        // property_* variables.
        builder.append("basePath=\"#[vars.property_basePath]\">").append(System.lineSeparator());
        builder.append("<http:request-connection").append(System.lineSeparator());
        builder.append("host=\"#[vars.property_host]\"").append(System.lineSeparator());
        builder.append("protocol=\"#[vars.property_protocol]\"").append(System.lineSeparator());
        builder.append("port=\"#[vars.property_port]\"").append(System.lineSeparator());
        builder.append("proxyConfig=\"#[vars.property_proxyConfig]\">").append(System.lineSeparator());
        // The subclass's authentication XML goes inside request-connection, after that element's
        // start tag is closed.
        builder.append(this.getHttpAuthorizationConfigString()).append(System.lineSeparator());
        builder.append("</http:request-connection>").append(System.lineSeparator());
        builder.append("</http:request-config>").append(System.lineSeparator());
        return builder.toString();
    }

    public boolean equals(SmartConnectorSecuritySchemeDecorator other){
        // Decorators compare equal by generated name alone, so two with the same name match even
        // when their schemes differ.
        return other.getName().equals(this.name);
    }
}
