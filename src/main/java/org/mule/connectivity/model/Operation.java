package org.mule.connectivity.model;

import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.mule.connectivity.function.GetMediaTypeAsStringFunction;
import org.mule.connectivity.function.GetResponseBodyFunction;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.predicate.OkResponsePredicate;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils;
import org.raml.v2.api.model.v10.datamodel.ArrayTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.ExternalTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.ObjectTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.methods.Method;

/**
 * One method of a RAML resource, as the connector templates and the POJO generators see it.
 */
public class Operation {

    private static final Pattern URI_PARAMETER = Pattern.compile("\\{([^}]+)\\}");

    private final String displayName;
    private final String methodName;
    private final String description;
    private final String httpMethod;
    private final String uri;
    private final String mediaType;
    private final String inputMetaData;
    private final String outputMetaData;
    private String xmlMainInputClass;
    private String xmlMainOutputClass;

    public Operation(Method method) {
        displayName = RamlParserUtils.getMethodDisplayName(method);
        methodName = toLowerCamel(displayName != null ? displayName : method.method());
        description = method.description() == null ? null : method.description().value();
        httpMethod = method.method().toUpperCase();
        uri = method.resource().resourcePath();
        TypeDeclaration input = FluentIterable.from(method.body()).first().orNull();
        TypeDeclaration output = FluentIterable.from(method.responses()).filter(new OkResponsePredicate())
                .transformAndConcat(new GetResponseBodyFunction()).first().orNull();
        // One media type serves both bodies: the request's when there is one, else the response's.
        TypeDeclaration body = input != null ? input : output;
        mediaType = body == null ? "application/json" : new GetMediaTypeAsStringFunction().apply(body);
        inputMetaData = getSchema(input);
        outputMetaData = getSchema(output);
    }

    private static String toLowerCamel(String name) {
        return StringUtils.uncapitalize(WordUtils.capitalize(name.replaceAll("[^A-Za-z0-9]+", " ").trim()).replace(" ", ""));
    }

    /**
     * The schema text of a body: the included JSON or XML schema, or the schema of a RAML object or
     * array type; null for other bodies.
     */
    private static String getSchema(TypeDeclaration body) {
        if (body instanceof ExternalTypeDeclaration) {
            return ((ExternalTypeDeclaration) body).schemaContent();
        }
        if (body instanceof ObjectTypeDeclaration || body instanceof ArrayTypeDeclaration) {
            return body.name().endsWith("xml") ? body.toXmlSchema() : body.toJsonSchema();
        }
        return null;
    }

    /**
     * "json" or "xml" for those media types (suffixes such as "+json" included), else the bare
     * subtype.
     */
    public String getSubType() {
        String subType = StringUtils.substringBefore(StringUtils.substringAfter(mediaType, "/"), ";").trim().toLowerCase();
        if (subType.endsWith("json")) {
            return "json";
        }
        return subType.endsWith("xml") ? "xml" : subType;
    }

    /**
     * The Java type of the request body in the connector, or "" when there is no body.
     */
    public String getInputType(String basePackage) {
        return getJavaType(inputMetaData, xmlMainInputClass, basePackage, "Request");
    }

    /**
     * The Java type of the response body; String when there is no schema to bind it to.
     */
    public String getOutputType(String basePackage) {
        String type = getJavaType(outputMetaData, xmlMainOutputClass, basePackage, "Response");
        return type.isEmpty() ? "String" : type;
    }

    private String getJavaType(String metaData, String xmlClass, String basePackage, String suffix) {
        if (StringUtils.isEmpty(metaData)) {
            return "";
        }
        if ("json".equals(getSubType())) {
            // The package and class that JsonPojoGenerator gives the schema's main class.
            return basePackage + ".pojo." + (methodName + suffix).toLowerCase() + "." + StringUtils.capitalize(methodName) + suffix;
        }
        return xmlClass != null ? xmlClass : "String";
    }

    public List<String> getUriParameters() {
        List<String> parameters = new ArrayList<>();
        Matcher matcher = URI_PARAMETER.matcher(uri);
        while (matcher.find()) {
            parameters.add(matcher.group(1));
        }
        return parameters;
    }

    public String getTestClassName() {
        return StringUtils.capitalize(methodName) + "TestCase";
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getDescription() {
        return description;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getUri() {
        return uri;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getInputMetaData() {
        return inputMetaData;
    }

    public String getOutputMetaData() {
        return outputMetaData;
    }

    public String getXmlMainInputClass() {
        return xmlMainInputClass;
    }

    public void setXmlMainInputClass(String xmlMainInputClass) {
        this.xmlMainInputClass = xmlMainInputClass;
    }

    public String getXmlMainOutputClass() {
        return xmlMainOutputClass;
    }

    public void setXmlMainOutputClass(String xmlMainOutputClass) {
        this.xmlMainOutputClass = xmlMainOutputClass;
    }
}
