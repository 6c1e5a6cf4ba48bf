/*
 * Reads values out of parsed RAML 1.0 models (method descriptions and display names, string
 * annotations on methods, types and security schemes, and marker annotations) and turns RAML type
 * declarations into connector Parameter and PartParameter objects. Parameter building hands each
 * declaration to RamlParserTypeDefinitionFactory, optionally with a media type chosen by
 * getDefaultMediaType. Part building then layers annotation values over each resulting part. All
 * methods are static and share no state, so they can be called in any order.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.internal.model.HTTPMethod;
import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.model.parameter.PartParameter;
import org.mule.connectivity.restconnect.internal.modelGeneration.JsonSchemaPool;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.RamlParserTypeDefinitionFactory;
import org.mule.connectivity.restconnect.internal.modelGeneration.util.ParserUtils;
import org.raml.v2.api.model.v10.api.Api;
import org.raml.v2.api.model.v10.common.Annotable;
import org.raml.v2.api.model.v10.datamodel.FileTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.declarations.AnnotationRef;
import org.raml.v2.api.model.v10.methods.Method;
import org.raml.v2.api.model.v10.security.SecurityScheme;
import org.raml.v2.api.model.v10.system.types.AnnotableStringType;

public class RamlParserUtils extends ParserUtils {


    protected RamlParserUtils() {
        super();
    }

    /**
     * Prefers the method's own description and falls back to its resource's only when the method
     * has none. trimToNull turns a blank or whitespace-only result into null, so callers get
     * either non-blank text or null.
     */
    public static String getMethodDescription(Method method) {
        String description = null;
        if (method.description() != null) {
            description = method.description().value();
        } else if (method.resource() != null && method.resource().description() != null) {
            // use the description from the resource
            description = method.resource().description().value();
        }
        return StringUtils.trimToNull(description);
    }

    /**
     * A display name equal to the HTTP method string (for example "get" on a GET method) is
     * treated as absent. The comparison is case-sensitive, so "GET" would be kept. Blank names
     * also end up null.
     */
    public static String getMethodDisplayName(Method method) {
        String displayName = null;
        if (method.displayName() != null && method.displayName().value() != null && !method.displayName().value().equals(method.method())) {
            displayName = method.displayName().value();
        }
        return StringUtils.trimToNull(displayName);
    }

    /**
     * Reads the optional operationName annotation, which is null when absent, along with the
     * method's HTTP verb and resource path. It then defers to the inherited ParserUtils overload
     * to build the name.
     */
    public static String getCanonicalOperationName(Method method, String friendlyName){
        String annotatedOperationName = getAnnotatedOperationName(method);
        HTTPMethod httpMethod = HTTPMethod.fromString(method.method());
        return getCanonicalOperationName(httpMethod,method.resource().resourcePath(), friendlyName, annotatedOperationName);
    }

    public static String getAnnotatedOperationName(Method method){
        return getAnnotationStringValue(method, "operationName");
    }

    public static String getAnnotatedParameterName(TypeDeclaration typeDeclaration){
        return getAnnotationStringValue(typeDeclaration,"parameterName");
    }

    public static String getAnnotatedPartName(TypeDeclaration typeDeclaration){
        return getAnnotationStringValue(typeDeclaration,"partName");
    }

    public static String getAnnotatedPartFilename(TypeDeclaration typeDeclaration){
        return getAnnotationStringValue(typeDeclaration,"partFilename");
    }

    public static String getAnnotatedPartContentType(TypeDeclaration typeDeclaration){
        return getAnnotationStringValue(typeDeclaration,"partContentType");
    }

    public static String getAnnotatedPartNameParameter(TypeDeclaration typeDeclaration){
        return getAnnotationStringValue(typeDeclaration,"partNameParameter");
    }

    public static String getAnnotatedPartFilenameParameter(TypeDeclaration typeDeclaration){
        return getAnnotationStringValue(typeDeclaration,"partFilenameParameter");
    }

    public static String getAnnotatedRenewTokenExpression(SecurityScheme securityScheme){
        return getAnnotationStringValue(securityScheme, "renewTokenExpression");
    }

    /**
     * Matches annotation names case-insensitively and uses the first match, returning its
     * structured value cast to String, so a non-string value throws ClassCastException. Returns
     * null when the target has no annotations or none with that name.
     */
    public static String getAnnotationStringValue(Annotable target, String annotationName){
        List< AnnotationRef > annotations = target.annotations();
        if (annotations != null && !annotations.isEmpty()) {
            Optional<AnnotationRef> annotation = annotations
                    .stream()
                    .filter(x -> x.annotation().name().equalsIgnoreCase(annotationName))
                    .findFirst();
            if (annotation.isPresent()) {
                return (String) annotation.get().structuredValue().value();
            }
        }
        return null;
    }

    public static List<Parameter> getParameterList(List<TypeDeclaration> typeDeclarationParameters, ParameterType parameterType, JsonSchemaPool jsonSchemaPool) throws Exception {
        return getParameterList(typeDeclarationParameters, false, parameterType, jsonSchemaPool);
    }

    /**
     * Builds one Parameter per declaration in input order, all with the given parameterType; an
     * empty input gives an empty list. When setDefaultMediaTypes is true, the factory also
     * receives the media type picked by getDefaultMediaType. Otherwise the factory overload
     * without a media type is used.
     */
    public static List<Parameter> getParameterList(List<TypeDeclaration> typeDeclarationParameters, boolean setDefaultMediaTypes, ParameterType parameterType, JsonSchemaPool jsonSchemaPool) throws Exception {
        List<Parameter> parameters = new LinkedList<>();
        for(TypeDeclaration typeDeclaration:  typeDeclarationParameters){
            if (setDefaultMediaTypes) {
                parameters.add(new Parameter(typeDeclaration.name(), parameterType, RamlParserTypeDefinitionFactory.getTypeDefinition(typeDeclaration, getDefaultMediaType(typeDeclaration), jsonSchemaPool)));
            } else {
                parameters.add(new Parameter(typeDeclaration.name(), parameterType, RamlParserTypeDefinitionFactory.getTypeDefinition(typeDeclaration, jsonSchemaPool)));
            }
        }
        return parameters;
    }

    /**
     * Every part gets a default media type, whereas in getParameterList that is optional.
     */
    public static List<PartParameter> getPartParameterList(List<TypeDeclaration> typeDeclarationParameters, JsonSchemaPool jsonSchemaPool) throws Exception {
        List<PartParameter> partParameters = new LinkedList<>();
        for(TypeDeclaration typeDeclaration:  typeDeclarationParameters){
            PartParameter part = new PartParameter(typeDeclaration.name(), ParameterType.PART, RamlParserTypeDefinitionFactory.getTypeDefinition(typeDeclaration, getDefaultMediaType(typeDeclaration), jsonSchemaPool));
            // Each of the five part annotations overrides the part only when present and not
            // blank, so an empty or whitespace-only annotation keeps the part's existing value.
            String annotatedPartNameParameter = getAnnotatedPartNameParameter(typeDeclaration);
            if (StringUtils.isNotBlank(annotatedPartNameParameter)) {
                part.setPartNameParameterName(annotatedPartNameParameter);
            }
            String annotatedPartFilenameParameter = getAnnotatedPartFilenameParameter(typeDeclaration);
            if (StringUtils.isNotBlank(annotatedPartFilenameParameter)) {
                part.setPartFilenameParameterName(annotatedPartFilenameParameter);
            }
            String annotatedPartName = getAnnotatedPartName(typeDeclaration);
            if (StringUtils.isNotBlank(annotatedPartName)) {
                part.setPartName(annotatedPartName);
            }
            String annotatedPartFilename = getAnnotatedPartFilename(typeDeclaration);
            if (StringUtils.isNotBlank(annotatedPartFilename)) {
                part.setPartFilename(annotatedPartFilename);
            }
            String annotatedPartContentType = getAnnotatedPartContentType(typeDeclaration);
            if (StringUtils.isNotBlank(annotatedPartContentType)) {
                part.setPartContentType(annotatedPartContentType);
            }
            partParameters.add(part);
        }
        return partParameters;
    }

    /**
     * File types are checked first, so a file declaration is always binary even if the other
     * checks would match. For example, a RAML-defined type gives "application/json" and an
     * XML-schema type gives "application/xml". A type matched by none of the factory checks gives
     * "text/plain".
     */
    private static String getDefaultMediaType(TypeDeclaration typeDeclaration) {
        if (typeDeclaration instanceof FileTypeDeclaration) {
            return "application/octet-stream";
        } else {
            if (RamlParserTypeDefinitionFactory.typeIsDefinedWithRAML(typeDeclaration)) {
                return "application/json";
            } else if (RamlParserTypeDefinitionFactory.typeIsDefinedWithJSONSchema(typeDeclaration)) {
                return "application/json";
            } else if (RamlParserTypeDefinitionFactory.typeIsDefinedWithXMLSchema(typeDeclaration)) {
                return "application/xml";
            } else {
                return "text/plain";
            }
        }
    }

    /**
     * Null-safe accessor: a missing annotable string yields null instead of a
     * NullPointerException.
     */
    public static String getValueFromAnnotableString(AnnotableStringType annotableString){
        return annotableString == null ? null : annotableString.value();
    }

    /**
     * Marker annotations are matched by exact, case-sensitive name here, unlike
     * getAnnotationStringValue, which ignores case.
     */
    public static boolean isIgnored(Method method ) {
        for( AnnotationRef annotationRef: method.annotations()){
            if("ignored".equals(annotationRef.annotation().name())){
                return true;
            }
        }
        return false;
    }

    /**
     * Only the presence of a "default" annotation counts; its value is never read.
     */
    public static boolean isDefault(TypeDeclaration typeDeclaration) {
        for (AnnotationRef annotationRef : typeDeclaration.annotations()) {
            if ("default".equals(annotationRef.annotation().name())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method-level annotations are checked first, then API-level ones, so the marker on either
     * enables the feature. Absence on both returns false.
     */
    public static boolean isGenerateUserSelectedSecuritySchemes(Method method, Api api) {
        for( AnnotationRef annotationRef: method.annotations()){
            if("userSelectedSecuritySchemes".equals(annotationRef.annotation().name())){
                return true;
            }
        }
        for( AnnotationRef annotationRef: api.annotations()){
            if("userSelectedSecuritySchemes".equals(annotationRef.annotation().name())){
                return true;
            }
        }
        return false;
    }
}
