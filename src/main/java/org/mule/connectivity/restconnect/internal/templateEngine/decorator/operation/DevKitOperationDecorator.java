/*
 * Wraps one Operation for DevKit connector templates. It turns the operation's metadata,
 * parameters and security schemes into DevKitConnectorTypeDefinitionDecorator and
 * DevKitSecuritySchemeDecorator objects and renders them as Java source fragments. The constructor
 * builds each decorated piece once, and it assembles the combined parameter list from the uri,
 * query, header and part lists it has already built. Type decorators receive the shared base
 * package and PojoFQNamePool, and generated class names start from getMethodName, so an
 * operation's request, response and parameter POJOs share a prefix. Strings that end up inside
 * Java literals are escaped before they are emitted.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.operation;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.jsonschema2pojo.rules.RuleFactory;
import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.modelGeneration.util.ParserUtils;
import org.mule.connectivity.restconnect.internal.templateEngine.PojoFQNamePool;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.DevKitConnectorModelDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.devkit.DevKitSecuritySchemeDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.devkit.DevKitSecuritySchemeDecoratorFactory;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.type.DevKitConnectorTypeDefinitionDecorator;

public class DevKitOperationDecorator extends OperationDecorator {

    private final String basePackage;
    private final DevKitConnectorTypeDefinitionDecorator inputMetadata;
    private final DevKitConnectorTypeDefinitionDecorator outputMetadata;
    private final List<DevKitConnectorTypeDefinitionDecorator> queryParameters;
    private final List<DevKitConnectorTypeDefinitionDecorator> uriParameters;
    private final List<DevKitConnectorTypeDefinitionDecorator> parameters;
    private final List<DevKitConnectorTypeDefinitionDecorator> headers;
    private final List<DevKitConnectorTypeDefinitionDecorator> partParameters;
    private final List<DevKitSecuritySchemeDecorator> securitySchemes;
    /**
     * Passed unchanged to the security scheme decorator factory for every scheme.
     */
    private final Map<APISecurityScheme, String> securitySchemesNames;
    private final PojoFQNamePool pojoFQNamePool;

    public DevKitOperationDecorator(Operation operation, String basePackage,
                                    Map<APISecurityScheme, String> securitySchemesNames, PojoFQNamePool pojoFQNamePool,
                                    DevKitConnectorModelDecorator devKitConnectorModelDecorator) {
        super(operation, devKitConnectorModelDecorator);
        this.securitySchemesNames = securitySchemesNames;
        this.pojoFQNamePool = pojoFQNamePool;
        this.basePackage = basePackage;
        inputMetadata = buildInputMetadata();
        outputMetadata = buildOutputMetadata();
        queryParameters = buildDecoratedQueryParameters();
        uriParameters = buildDecoratedUriParameters();
        headers = buildDecoratedHeaders();
        partParameters = buildDecoratedPartParameters();
        // Must run after the four lists above, because it concatenates those fields, and
        // ImmutableList.Builder.addAll would fail on a field that is still null.
        parameters = buildDecoratedParameters();
        securitySchemes = buildDecoratedSecuritySchemes();
    }

    private DevKitConnectorTypeDefinitionDecorator buildInputMetadata() {
        if (getInputMetadata() == null) {
            return null;
        }
        DevKitConnectorTypeDefinitionDecorator inputMetadata = new DevKitConnectorTypeDefinitionDecorator(getInputMetadata(), basePackage, pojoFQNamePool);
        // A method name of getUsers gives the class name GetUsersRequest; the output metadata
        // below gets GetUsersResponse.
        inputMetadata.setClassName(WordUtils.capitalize(getMethodName()) + "Request");
        return inputMetadata;
    }

    private DevKitConnectorTypeDefinitionDecorator buildOutputMetadata() {
        if (getOutputMetadata() == null) {
            return null;
        }
        DevKitConnectorTypeDefinitionDecorator outputMetadata = new DevKitConnectorTypeDefinitionDecorator(getOutputMetadata(), basePackage, pojoFQNamePool);
        outputMetadata.setClassName(WordUtils.capitalize(getMethodName()) + "Response");
        return outputMetadata;
    }

    private List<DevKitConnectorTypeDefinitionDecorator> buildDecoratedPartParameters() {
        return buildParameters(getPartParameters());
    }

    private List<DevKitConnectorTypeDefinitionDecorator> buildDecoratedUriParameters() {
        return buildParameters(getUriParameters());
    }

    private List<DevKitConnectorTypeDefinitionDecorator> buildDecoratedQueryParameters() {
        return buildParameters(getQueryParameters());
    }

    private List<DevKitConnectorTypeDefinitionDecorator> buildDecoratedHeaders() {
        return buildParameters(getHeaders());
    }

    private List<DevKitSecuritySchemeDecorator> buildDecoratedSecuritySchemes() {
        // Builds one decorator per operation scheme, in the operation's order, each through the
        // factory with the shared name map and POJO pool.
        return operation.getSecuritySchemes().stream()
                .map(x -> DevKitSecuritySchemeDecoratorFactory.getSecuritySchemeDecorator(x, securitySchemesNames, pojoFQNamePool))
                .collect(Collectors.toList());
    }

    private List<DevKitConnectorTypeDefinitionDecorator> buildParameters(List<Parameter> parameters) {
        ImmutableList.Builder<DevKitConnectorTypeDefinitionDecorator> builder = ImmutableList.builder();
        for (Parameter parameter : parameters) {
            DevKitConnectorTypeDefinitionDecorator typeDefinitionDecorator = new DevKitConnectorTypeDefinitionDecorator(
                    parameter.getExternalName(), parameter.getInternalName(), parameter.getTypeDefinition(), basePackage, pojoFQNamePool);
            // Only types that need a generated POJO and have no class name yet get one, built from
            // the method and parameter names, so method createOrder and parameter body give
            // CreateOrderBody. Existing class names are kept.
            if (typeDefinitionDecorator.requiresPojo() && StringUtils.isBlank(typeDefinitionDecorator.getClassName())) {
                typeDefinitionDecorator.setClassName(WordUtils.capitalize(getMethodName()) + WordUtils.capitalize(parameter.getInternalName()));
            }
            builder.add(typeDefinitionDecorator);
        }
        return builder.build();
    }

    private List<DevKitConnectorTypeDefinitionDecorator> buildDecoratedParameters() {
        // Fixed order: uri, query, header, then part parameters. getArguments emits the arguments
        // in this same order.
        return ImmutableList.<DevKitConnectorTypeDefinitionDecorator>builder()
                .addAll(uriParameters)
                .addAll(queryParameters)
                .addAll(headers)
                .addAll(partParameters)
                .build();
    }

    public String getMethodName() {
        return ParserUtils.getJavaName(operation.getCanonicalName());
    }

    public String getTestClassName() {
        return WordUtils.capitalize(getMethodName()) + "TestCase";
    }

    public String getArguments() {
        List<String> arguments = new ArrayList<>();
        for (DevKitConnectorTypeDefinitionDecorator parameter : getDecoratedParameters()) {
            StringBuilder sb = new StringBuilder();
            // An annotated name wins. Otherwise a FriendlyName carrying the internal name is added
            // only when that name is not a valid Mule parameter name. Both names are escaped
            // because they sit inside a Java string literal.
            if (StringUtils.isNotBlank(parameter.getAnnotatedParameterName())) {
                sb.append("@FriendlyName(\"");
                sb.append(StringEscapeUtils.escapeJava(parameter.getAnnotatedParameterName()));
                sb.append("\") ");
            } else if (!ParserUtils.isValidMuleParameterName(parameter.getInternalName())) {
                sb.append("@FriendlyName(\"");
                sb.append(StringEscapeUtils.escapeJava(parameter.getInternalName()));
                sb.append("\") ");
            }
            if (!parameter.isRequired()) {
                sb.append("@Optional ");
            }
            sb.append(buildDefaultValueArgumentAnnotation(parameter));
            sb.append(parameter.getClassName());
            sb.append(" ");
            sb.append(parameter.getInternalName());
            sb.append(" ");
            arguments.add(sb.toString());
        }
        // The body argument defaults to the message payload, and its name is chosen so it does not
        // clash with any parameter name.
        if (operation.getInputMetadata() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("@RefOnly @Default(\"#[payload]\") ");
            sb.append(getDecoratedInputMetadata().getClassName());
            String entityName = getEntityNameWithoutCollision();
            sb.append(" " + entityName);
            arguments.add(sb.toString());
        }
        return Joiner.on(", ").join(arguments);
    }

    /**
     * Starts from "entity" and appends "_" while the name matches a parameter's internal name, so
     * parameters entity and entity_ yield entity__. Each round adds a character and the set is
     * finite, so the loop ends.
     */
    public String getEntityNameWithoutCollision() {
        String entityName = "entity";
        Set<String> parameters = getDecoratedParameters().stream().map(DevKitConnectorTypeDefinitionDecorator::getInternalName).collect(Collectors.toSet());
        boolean collision;
        do {
            collision = false;
            if (parameters.contains(entityName)) {
                entityName = entityName + "_";
                collision = true;
            }
        } while (collision);
        return entityName;
    }

    protected String buildDefaultValueArgumentAnnotation(DevKitConnectorTypeDefinitionDecorator parameter) {
        if (!parameter.hasDefaultValue()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("@Default(\"");
        // Enum parameters whose class name does not end in "string" (case-insensitive) need an
        // enum constant name instead of the raw value. The value goes through the jsonschema2pojo
        // NameHelper to become a normalized field name, gets its first letter lowercased, passes
        // through the two ParserUtils split helpers with "_", and is finally uppercased.
        if (parameter.isEnumType() && !parameter.getClassName().toLowerCase().endsWith("string")) {
            RuleFactory ruleFactory = new RuleFactory();
            String jsonFieldName = ruleFactory.getNameHelper().getFieldName(parameter.getDefaultValue(), null);
            jsonFieldName = ruleFactory.getNameHelper().replaceIllegalCharacters(jsonFieldName);
            jsonFieldName = ruleFactory.getNameHelper().normalizeName(jsonFieldName);
            jsonFieldName = Character.toLowerCase(jsonFieldName.charAt(0)) + jsonFieldName.substring(1);
            String enumJsonFieldName = ParserUtils.splitNumbersAndLetters(ParserUtils.splitCapsWithUnderscores(jsonFieldName), "_").toUpperCase();
            builder.append(enumJsonFieldName);
        } else {
            // Plain defaults are escaped because they are placed inside a Java string literal.
            builder.append(StringEscapeUtils.escapeJava(parameter.getDefaultValue()));
        }
        builder.append("\") ");
        return builder.toString();
    }

    public DevKitConnectorTypeDefinitionDecorator getDecoratedInputMetadata() {
        return inputMetadata;
    }

    public DevKitConnectorTypeDefinitionDecorator getDecoratedOutputMetadata() {
        return outputMetadata;
    }

    public List<DevKitConnectorTypeDefinitionDecorator> getDecoratedQueryParameters() {
        return queryParameters;
    }

    public List<DevKitConnectorTypeDefinitionDecorator> getDecoratedUriParameters() {
        return uriParameters;
    }

    public List<DevKitConnectorTypeDefinitionDecorator> getDecoratedHeaders() {
        return headers;
    }

    public List<DevKitConnectorTypeDefinitionDecorator> getDecoratedParameters() {
        return parameters;
    }

    public List<DevKitSecuritySchemeDecorator> getSecuritySchemes() {
        return securitySchemes;
    }

    @Override
    public String getFriendlyName() {
        // The annotated display name takes precedence over the inherited friendly name, and both
        // are escaped for a Java literal. Null is returned when both are blank.
        if (StringUtils.isNotBlank(super.getAnnotatedDisplayName())) {
            return StringEscapeUtils.escapeJava(super.getAnnotatedDisplayName());
        } else if (StringUtils.isNotBlank(super.getFriendlyName())) {
            return StringEscapeUtils.escapeJava(super.getFriendlyName());
        }
        return null;
    }

    @Override
    public String getUri() {
        // Escaped so the URI can be embedded in a Java string literal in the generated code.
        return StringEscapeUtils.escapeJava(operation.getUri());
    }

}
