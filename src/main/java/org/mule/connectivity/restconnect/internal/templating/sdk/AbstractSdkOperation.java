/*
 * Generates, with JavaPoet, the Java source of one connector operation class from a
 * ConnectorOperation model, and writes it to the output directory. The constructor wraps the
 * operation's URI, query and header parameters as SdkParameter objects and builds the optional
 * content, the optional output metadata resolver and an MTF test. applyTemplates renders those
 * helpers first and then builds and writes the operation class, whose single method takes its
 * parameters in a fixed order. Subclasses supply the expression-language field, the initial paging
 * parameter, the return type and the method body, and can reuse generateCommonOperationMethodBody,
 * which emits a RestRequestBuilder chain.
 */
package org.mule.connectivity.restconnect.internal.templating.sdk;

import com.google.common.base.CaseFormat;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.lang.model.element.Modifier;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.exception.TemplatingException;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorModel;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorOperation;
import org.mule.connectivity.restconnect.internal.connectormodel.pagination.Pagination;
import org.mule.connectivity.restconnect.internal.templating.JavaTemplateEntity;
import org.mule.connectivity.restconnect.internal.util.JavaUtils;
import org.mule.connectors.restconnect.commons.api.configuration.RestConnectConfiguration;
import org.mule.connectors.restconnect.commons.api.connection.RestConnection;
import org.mule.connectors.restconnect.commons.api.error.RequestErrorTypeProvider;
import org.mule.connectors.restconnect.commons.api.operation.BaseRestConnectOperation;
import org.mule.connectors.restconnect.commons.api.operation.ConfigurationOverrides;
import org.mule.connectors.restconnect.commons.api.operation.EntityRequestParameters;
import org.mule.connectors.restconnect.commons.api.operation.HttpResponseAttributes;
import org.mule.connectors.restconnect.commons.api.operation.NonEntityRequestParameters;
import org.mule.connectors.restconnect.commons.internal.RestConnectConstants;
import org.mule.connectors.restconnect.commons.internal.util.RestRequestBuilder;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Base for operation generators; the abstract hooks let a subclass shape the signature and body
 * while this class fixes the parameter order, annotations, Javadoc and static fields.
 */
public abstract class AbstractSdkOperation extends JavaTemplateEntity
{

    /**
     * Javadoc line format for JavaPoet: the first $L takes the parameter name and the second its
     * description.
     */
    public static final String PARAM_DOC_NAME_DESCRIPTION = "@param $L $L\n";

    /**
     * Header names are emitted lowercase into the generated addHeader calls.
     */
    public static final String CONTENT_TYPE_HEADER_NAME = "content-type";

    public static final String ACCEPT_HEADER_NAME = "accept";

    /**
     * The single-value and multiple-value method names are picked per parameter by isArrayType in
     * generateRequestBuilderParameterCodeBlock.
     */
    public static final String ADD_QUERY_PARAM_METHOD_NAME = "addQueryParam";

    public static final String ADD_HEADER_METHOD_NAME = "addHeader";

    public static final String ADD_MULTIPLE_QUERY_PARAM_METHOD_NAME = "addQueryParams";

    public static final String ADD_MULTIPLE_HEADER_METHOD_NAME = "addHeaders";

    /**
     * Written verbatim as an identifier, both as a ParameterGroup name and in a static import of
     * RestConnectConstants, so the bare name in the annotation resolves in the generated file.
     */
    private static final String REQUEST_PARAMETERS_GROUP_NAME = "REQUEST_PARAMETERS_GROUP_NAME";

    private static final String CONNECTOR_OVERRIDES = "CONNECTOR_OVERRIDES";

    /**
     * Name of the generated static field and of the argument passed to setQueryParamFormat in the
     * generated builder chain; both uses must agree.
     */
    private static final String QUERY_PARAM_FORMAT_FIELD = "QUERY_PARAM_FORMAT";

    private final ConnectorOperation operation;

    /**
     * Kept in the model's order, which also fixes the order of the generated method parameters and
     * of the Pattern fields.
     */
    protected final List<SdkParameter> allPathParameters;

    protected final List<SdkParameter> allQueryParameters;

    protected final List<SdkParameter> allHeaders;

    /**
     * Null when the operation has no input metadata; every use checks for null first.
     */
    protected final SdkContent content;

    /**
     * Null when the operation has no output metadata; a paging variant is used for paginated
     * operations.
     */
    protected final SdkOutputMetadataResolver outputMetadataResolver;

    private final SdkMtfOperationTest sdkMtfOperationTest;

    /**
     * May return null, in which case no field is added to the class.
     */
    public abstract FieldSpec generateExpressionLanguageField();

    /**
     * May return null, in which case the method gets no paging parameter.
     */
    public abstract ParameterSpec generateInitialPagingParameter();

    /**
     * May return null; the method is then left with JavaPoet's default void return.
     */
    public abstract TypeName generateMethodReturn();

    public abstract CodeBlock generateOperationMethodBody();

    public AbstractSdkOperation(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                ConnectorOperation operation) throws TemplatingException
    {
        super(outputDir, connectorModel);
        // Must be set before the parameter lists are built, because getJavaClassName, called in
        // each lambda, reads operation.
        this.operation = operation;
        this.allPathParameters = operation.getUriParameters().stream()
                .map(x -> new SdkParameter(outputDir, connectorModel, sdkConnector, getJavaClassName(), x))
                .collect(Collectors.toList());
        this.allQueryParameters = operation.getQueryParameters().stream()
                .map(x -> new SdkParameter(outputDir, connectorModel, sdkConnector, getJavaClassName(), x))
                .collect(Collectors.toList());
        this.allHeaders = operation.getHeaders().stream()
                .map(x -> new SdkParameter(outputDir, connectorModel, sdkConnector, getJavaClassName(), x))
                .collect(Collectors.toList());
        // Both builders read the operation field, so they must run after it is assigned.
        this.content = buildContent(outputDir, connectorModel, sdkConnector, operation);
        this.outputMetadataResolver = buildOutputMetadataResolver(sdkConnector);
        sdkMtfOperationTest = new SdkMtfOperationTest(operation, outputDir);
    }

    /**
     * Picks the resolver from the output metadata: none gives null, pagination gives a
     * SdkPagingMetadataResolver, otherwise a plain SdkOutputMetadataResolver.
     */
    private SdkOutputMetadataResolver buildOutputMetadataResolver(SdkConnector sdkConnector) throws TemplatingException
    {
        if (operation.getOutputMetadata() == null)
        {
            return null;
        }
        if (operation.hasPagination())
        {
            return new SdkPagingMetadataResolver(outputDir, connectorModel, sdkConnector, operation,
                                                 operation.getOutputMetadata());
        }
        return new SdkOutputMetadataResolver(outputDir, connectorModel, sdkConnector, operation,
                                             operation.getOutputMetadata());
    }

    /**
     * Protected so subclasses can supply a different content model; returns null when there is no
     * input metadata.
     */
    protected SdkContent buildContent(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                      ConnectorOperation operation) throws TemplatingException
    {
        return operation.getInputMetadata() != null ? new SdkContent(outputDir, connectorModel, sdkConnector, operation) : null;
    }

    public String getJavaClassName()
    {
        // The class and method names come from the same internal name, so the class name is the
        // method name in upper camel case followed by "Operation".
        return JavaUtils.getJavaUpperCamelNameFromXml(operation.getInternalName()) + "Operation";
    }

    private String getJavaMethodName()
    {
        return JavaUtils.getJavaLowerCamelNameFromXml(operation.getInternalName());
    }

    public String getPackage()
    {
        return connectorModel.getBasePackage() + ".internal.operation";
    }

    /**
     * Renders content, resolver, parameters and the MTF test before the operation class itself is
     * generated and written.
     */
    @Override
    public void applyTemplates() throws TemplatingException
    {
        if (content != null)
        {
            content.applyTemplates();
        }
        if (outputMetadataResolver != null)
        {
            outputMetadataResolver.applyTemplates();
        }
        for (SdkParameter sdkParameter : allPathParameters)
        {
            sdkParameter.applyTemplates();
        }
        for (SdkParameter sdkParameter : allQueryParameters)
        {
            sdkParameter.applyTemplates();
        }
        for (SdkParameter sdkParameter : allHeaders)
        {
            sdkParameter.applyTemplates();
        }
        sdkMtfOperationTest.applyTemplates();
        generateOperationClass();
    }

    protected void generateOperationClass() throws TemplatingException
    {
        // The class carries only the operation method plus static fields; the HTTP work is done by
        // BaseRestConnectOperation and RestRequestBuilder at runtime.
        TypeSpec.Builder operationClassBuilder = TypeSpec.classBuilder(getJavaClassName())
                .addModifiers(Modifier.PUBLIC)
                .superclass(BaseRestConnectOperation.class)
                .addMethod(generateOperationMethod());
        FieldSpec expressionLanguage = generateExpressionLanguageField();
        if (expressionLanguage != null)
        {
            operationClassBuilder.addField(expressionLanguage);
        }
        // One Pattern field per path parameter, referenced by name in the body from
        // generateCommonOperationMethodBody.
        for (SdkParameter pathParam : allPathParameters)
        {
            operationClassBuilder.addField(generatePathParamPatternField(pathParam));
        }
        operationClassBuilder.addField(generateQueryParamFormatField());
        JavaFile.Builder javaFileBuilder = JavaFile.builder(getPackage(), operationClassBuilder.build())
                .skipJavaLangImports(true)
                .addStaticImport(RestConnectConstants.class, new String[] {REQUEST_PARAMETERS_GROUP_NAME, CONNECTOR_OVERRIDES});
        // The Pattern initializers call a bare compile(...), so the static import is needed
        // exactly when there is at least one path parameter.
        if (!allPathParameters.isEmpty())
        {
            javaFileBuilder.addStaticImport(Pattern.class, "compile");
        }
        writeClassToFile(javaFileBuilder.build());
    }

    private FieldSpec generateQueryParamFormatField()
    {
        // Emits an initializer such as QueryParamFormat.X, where X is the enum constant name of
        // the operation's query array format.
        return FieldSpec.builder(RestRequestBuilder.QueryParamFormat.class, QUERY_PARAM_FORMAT_FIELD,
                                 Modifier.PRIVATE, Modifier.FINAL, Modifier.STATIC)
                .initializer("$T.$L", RestRequestBuilder.QueryParamFormat.class, operation.getQueryParamArrayFormat().name())
                .build();
    }

    private FieldSpec generatePathParamPatternField(SdkParameter pathParam)
    {
        // After Java and JavaPoet unescaping, a parameter named id yields compile("\\{id}"), the
        // regex \{id}, which matches the literal placeholder {id} in the path.
        return FieldSpec.builder(Pattern.class, getPathParamPatternFieldName(pathParam),
                                 Modifier.PRIVATE, Modifier.FINAL, Modifier.STATIC)
                .initializer("compile(\"\\\\{$L}\")", pathParam.getExternalName())
                .build();
    }

    private String getPathParamPatternFieldName(SdkParameter pathParam)
    {
        // For example a Java name userId becomes USER_ID_PATTERN; the same name is used for the
        // field and for its reference in the body.
        return CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, pathParam.getJavaName()) + "_PATTERN";
    }

    private AnnotationSpec generateDescriptionAnnotation()
    {
        // The description is abbreviated for the summary; the annotation is only added when the
        // description is not blank.
        return AnnotationSpec.builder(Summary.class)
                .addMember("value", "$S", JavaUtils.abbreviateText(operation.getDescription()))
                .build();
    }

    /**
     * Parameters and their Javadoc lines are appended in parallel, so the order is config,
     * connection, path, query, headers, paging, content, request parameters, overrides, streaming
     * helper, callback.
     */
    public MethodSpec generateOperationMethod()
    {
        CodeBlock.Builder javaDoc = CodeBlock.builder()
                .add("\n$L\n", StringUtils.defaultIfEmpty(operation.getDescription(), operation.getDisplayName()))
                .add("\nThis operation makes an HTTP $L request to the $L endpoint",
                        operation.getHttpMethod().toUpperCase(), operation.getPath())
                .add("\n");
        MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(getJavaMethodName()).addModifiers(Modifier.PUBLIC);

        // @Config and @Connection
        ParameterSpec configParameter = generateConfigParameter();
        javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, configParameter.name, "the configuration to use");
        methodBuilder.addParameter(configParameter);
        if (requiresConnectionParameter())
        {
            ParameterSpec connectionParameter = generateConnectionParameter();
            javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, connectionParameter.name, "the connection to use");
            methodBuilder.addParameter(connectionParameter);
        }

        // @PathParam
        for (SdkParameter sdkParam : allPathParameters)
        {
            ParameterSpec parameterSpec = sdkParam.generateParameterParameter().build();
            methodBuilder.addParameter(parameterSpec);
            javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name,
                        StringUtils.defaultIfEmpty(sdkParam.getDescription(), sdkParam.getDisplayName()));
        }

        // @QueryParam
        for (SdkParameter sdkParam : allQueryParameters)
        {
            // query params defined in the pagination configuration are not exposed as operation parameters
            if (!isQueryParamDefinedInPagination(sdkParam.getExternalName()))
            {
                ParameterSpec parameterSpec = sdkParam.generateParameterParameter().build();
                methodBuilder.addParameter(parameterSpec);
                javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name,
                            StringUtils.defaultIfEmpty(sdkParam.getDescription(), sdkParam.getDisplayName()));
            }
        }


        // @HttpParams
        for (SdkParameter sdkParam : allHeaders)
        {
            ParameterSpec parameterSpec = sdkParam.generateParameterParameter().build();
            methodBuilder.addParameter(parameterSpec);
            javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name,
                        StringUtils.defaultIfEmpty(sdkParam.getDescription(), sdkParam.getDisplayName()));
        }

        // Initial paging parameter
        ParameterSpec initialPagingParameter = generateInitialPagingParameter();
        if (initialPagingParameter != null)
        {
            methodBuilder.addParameter(initialPagingParameter);
            // Takes the first annotation that has a value member; its text is a quoted literal, so
            // quotes are stripped, turning "\"Start page\"" into Start page.
            Optional<AnnotationSpec> summary =
                    initialPagingParameter.annotations.stream().filter(x -> x.members.containsKey("value")).findFirst();
            if (summary.isPresent())
            {
                javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, initialPagingParameter.name,
                            summary.get().members.get("value").get(0).toString().replaceAll("\"", ""));
            }
        }

        // @Content
        addContentParameters(javaDoc, methodBuilder);

        // @ParameterGroup RequestParameters
        ParameterSpec parameterSpec = generateRequestParametersParameter();
        methodBuilder.addParameter(parameterSpec);
        // The cast holds because the type was built from a Class; it yields
        // EntityRequestParameters or NonEntityRequestParameters.
        javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name, "the {@link " + ((ClassName) parameterSpec.type).simpleName() + "}");

        // @ParameterGroup ConfigurationOverrides
        ParameterSpec configurationOverridesParameter = generateConfigurationOverridesParameter();
        methodBuilder.addParameter(configurationOverridesParameter);
        javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, configurationOverridesParameter.name, "the {@link ConfigurationOverrides}");


        // StreamingHelper
        ParameterSpec streamingHelperParameter = generateStreamingHelperParameter();
        methodBuilder.addParameter(streamingHelperParameter);
        javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, streamingHelperParameter.name, "the {@link StreamingHelper}");

        // CompletionCallback
        if (requiresCallbackParameter())
        {
            ParameterSpec completionCallbackParameter = generateCompletionCallbackParameter();
            methodBuilder.addParameter(completionCallbackParameter);
            javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, completionCallbackParameter.name, "the operation's {@link CompletionCallback}");
        }

        // annotations
        methodBuilder.addAnnotation(generateThrowsAnnotation());
        methodBuilder.addAnnotation(generateDisplayNameAnnotation());
        if (StringUtils.isNotBlank(operation.getDescription()))
        {
            methodBuilder.addAnnotation(generateDescriptionAnnotation());
        }
        // With output metadata the declared media type is used; otherwise a default is chosen from
        // the HTTP method.
        if (requiresMediaTypeAnnotation())
        {
            if (operation.getOutputMetadata() != null)
            {
                methodBuilder.addAnnotation(generateMediaTypeAnnotation());
            }
            else
            {
                methodBuilder.addAnnotation(generateDefaultMediaTypeAnnotation());
            }
        }
        if (outputMetadataResolver != null && outputMetadataResolver.getRequiresMetadataResolver())
        {
            methodBuilder.addAnnotation(outputMetadataResolver.getOutputMetadataResolverAnnotation());
        }
        // The subclass body is generated after the signature is fixed, and may call
        // generateCommonOperationMethodBody, whose code uses the parameter names connection,
        // parameters and overrides declared above.
        methodBuilder.addCode(generateOperationMethodBody());

        // javadoc
        methodBuilder.addJavadoc(javaDoc.build());

        TypeName returnType = generateMethodReturn();
        if (returnType != null)
        {
            methodBuilder.returns(returnType);
        }
        return methodBuilder.build();
    }

    /**
     * Protected so subclasses can add more content parameters or other ones; it adds nothing when
     * there is no content.
     */
    protected void addContentParameters(CodeBlock.Builder javaDoc, MethodSpec.Builder methodBuilder)
    {
        if (content != null)
        {
            ParameterSpec parameterSpec = content.generateContentParameter();
            methodBuilder.addParameter(parameterSpec);
            javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name, "the content to use");
        }
    }

    private boolean isQueryParamDefinedInPagination(String paramName)
    {
        // The operation's pagination reference is looked up in the model; with no matching
        // pagination, no query parameter is treated as a paging one.
        Pagination pagination = connectorModel.getPagination(operation.getPagination());
        if (pagination != null)
        {
            return pagination.containsParameterExternalName(paramName);
        }
        return false;
    }

    private AnnotationSpec generateDisplayNameAnnotation()
    {
        return AnnotationSpec.builder(DisplayName.class)
                .addMember("value", "$S", operation.getDisplayName())
                .build();
    }

    /**
     * Returns the builder rather than a CodeBlock so subclasses can append statements that use the
     * builder variable.
     */
    public CodeBlock.Builder generateCommonOperationMethodBody()
    {
        CodeBlock.Builder methodBody = CodeBlock.builder();
        // The path is emitted as a literal and its {name} placeholders are replaced one parameter
        // at a time.
        methodBody.addStatement("$T requestPath = $S", String.class, operation.getPath());
        for (SdkParameter pathParam : allPathParameters)
        {
            if (pathParam.isArrayType())
            {
                // Array values are joined with commas, so ids [1, 2] turn /items/{ids} into
                // /items/1,2.
                methodBody.addStatement("requestPath = $L.matcher(requestPath).replaceAll($L.stream().map(v -> $L).collect($T.joining(\",\")))",
                                        getPathParamPatternFieldName(pathParam), pathParam.getJavaName(),
                                        pathParam.getStringValueGetter("v"), Collectors.class);
            }
            else
            {
                methodBody.addStatement("requestPath = $L.matcher(requestPath).replaceAll($L)",
                                        getPathParamPatternFieldName(pathParam), pathParam.getStringValueGetter());
            }
        }
        // The default base URI is read from the connection at runtime; an operation-specific one
        // is used only if set and the model declares multiple base URIs, and is then emitted as a
        // quoted literal.
        String baseUriString = "connection.getBaseUri()";
        if (StringUtils.isNotBlank(operation.getAlternativeBaseUri()) &&
                connectorModel.getBaseUri().isMultipleBaseUri())
        {
            String multipleBaseUri = connectorModel.getBaseUri().getMultipleBaseUriOrDefault(operation.getAlternativeBaseUri());
            baseUriString = "\"" + multipleBaseUri + "\"";
        }
        // Starts a chained expression with add, not addStatement, so each later call is appended
        // to the same expression; an http method get becomes HttpConstants.Method.GET.
        methodBody.add("$1T builder = new $1T($2L, requestPath, $3T.$4L, parameters)",
                       RestRequestBuilder.class, baseUriString, HttpConstants.Method.class, operation.getHttpMethod().toUpperCase());
        methodBody.add(".setQueryParamFormat($L)", QUERY_PARAM_FORMAT_FIELD);
        if (operation.getInputMetadata() != null && operation.getInputMetadata().getMediaType() != null)
        {
            String mediaType = operation.getInputMetadata().getMediaType().toString();
            // A fixed boundary parameter is appended to the content-type header only for
            // multipart/form-data input.
            if (operation.getInputMetadata().getMediaType().equals(MediaType.MULTIPART_FORM_DATA_TYPE))
            {
                mediaType += "; boundary=__rc2_34b212";
            }
            methodBody.add(".$L($S, $S)", ADD_HEADER_METHOD_NAME, CONTENT_TYPE_HEADER_NAME, mediaType);
        }
        // The accept header mirrors the output media type when one is declared.
        if (operation.getOutputMetadata() != null && operation.getOutputMetadata().getMediaType() != null)
        {
            methodBody.add(".$L($S, $S)", ADD_HEADER_METHOD_NAME, ACCEPT_HEADER_NAME,
                           operation.getOutputMetadata().getMediaType().toString());
        }
        for (SdkParameter queryParam : allQueryParameters)
        {
            if (!isQueryParamDefinedInPagination(queryParam.getExternalName()))
            {
                methodBody.add(generateRequestBuilderParameterCodeBlock(queryParam, ADD_QUERY_PARAM_METHOD_NAME,
                                                                        ADD_MULTIPLE_QUERY_PARAM_METHOD_NAME));
            }
        }
        for (SdkParameter header : allHeaders)
        {
            methodBody.add(generateRequestBuilderParameterCodeBlock(header, ADD_HEADER_METHOD_NAME,
                                                                    ADD_MULTIPLE_HEADER_METHOD_NAME));
        }
        addSetBodyMethod(methodBody);
        // Closes the single chained statement begun at the builder construction.
        methodBody.add(";");
        return methodBody;
    }

    protected void addSetBodyMethod(CodeBlock.Builder methodBody)
    {
        if (content != null)
        {
            // The generated body is sent using the streaming type from the overrides parameter
            // group.
            methodBody.add(".setBody(content, overrides.getStreamingType())");
        }
    }

    private CodeBlock generateRequestBuilderParameterCodeBlock(SdkParameter parameter, String addSingleValueMethodName,
                                                               String addMultipleValueMethodName)
    {
        CodeBlock.Builder builder = CodeBlock.builder();
        // For example an array query parameter tags emits .addQueryParams("tags", ...), and a
        // scalar one emits .addQueryParam("tags", ...).
        String methodName = parameter.isArrayType() ? addMultipleValueMethodName : addSingleValueMethodName;
        builder.add(".$L($S, $L)", methodName, parameter.getExternalName(), getParameterValueStatement(parameter));
        return builder.build();
    }

    private CodeBlock getParameterValueStatement(SdkParameter parameter)
    {
        CodeBlock.Builder builder = CodeBlock.builder();
        // Nulls are dropped from array values before conversion, so a list [a, null] sends only a.
        if (parameter.isArrayType())
        {
            String getter = parameter.getInnerTypeStringValueGetter("v");
            // When the item getter is the bare variable no conversion is needed, so the map step
            // is left out of the emitted stream.
            if (getter.equals("v"))
            {
                builder.add("$L.stream().filter($T::nonNull).collect($T.toList())",
                            parameter.getJavaName(), Objects.class, Collectors.class);
            }
            else
            {
                builder.add("$L.stream().filter($T::nonNull).map(v -> $L).collect($T.toList())",
                            parameter.getJavaName(), Objects.class, getter, Collectors.class);
            }
        }
        else
        {
            builder.add("$L", parameter.getStringValueGetter());
        }
        return builder.build();
    }

    private AnnotationSpec generateThrowsAnnotation()
    {
        // Every operation declares request errors through RequestErrorTypeProvider.
        return AnnotationSpec.builder(Throws.class)
                .addMember("value", "$T.class", RequestErrorTypeProvider.class)
                .build();
    }

    private AnnotationSpec generateMediaTypeAnnotation()
    {
        return AnnotationSpec.builder(org.mule.runtime.extension.api.annotation.param.MediaType.class)
                .addMember("value", "$S", operation.getOutputMetadata().getMediaType())
                .build();
    }

    private AnnotationSpec generateDefaultMediaTypeAnnotation()
    {
        // GET, POST, PATCH and OPTIONS operations default to application/json; any other method
        // defaults to text/plain.
        return AnnotationSpec.builder(org.mule.runtime.extension.api.annotation.param.MediaType.class)
                .addMember("value", "$S", operationMethodRequiresBody() ? "application/json" : "text/plain")
                .build();
    }

    private ParameterSpec generateConfigParameter()
    {
        return ParameterSpec.builder(RestConnectConfiguration.class, "config")
                .addAnnotation(Config.class)
                .build();
    }

    private ParameterSpec generateConnectionParameter()
    {
        return ParameterSpec.builder(RestConnection.class, "connection")
                .addAnnotation(Connection.class)
                .build();
    }


    private ParameterSpec generateRequestParametersParameter()
    {
        // The group name is written as a bare identifier, resolved through the static import added
        // in generateOperationClass.
        AnnotationSpec parameterGroupAnnotation = AnnotationSpec.builder(ParameterGroup.class)
                .addMember("name", REQUEST_PARAMETERS_GROUP_NAME)
                .build();
        // Operations with input metadata get the entity variant of the request parameters group,
        // others the non-entity variant.
        Class<?> requestParameterClass =
                operation.getInputMetadata() != null ? EntityRequestParameters.class : NonEntityRequestParameters.class;
        return ParameterSpec.builder(requestParameterClass, "parameters")
                .addAnnotation(parameterGroupAnnotation)
                .build();
    }

    private ParameterSpec generateConfigurationOverridesParameter()
    {
        AnnotationSpec parameterGroupAnnotation = AnnotationSpec.builder(ParameterGroup.class)
                .addMember("name", CONNECTOR_OVERRIDES)
                .build();
        return ParameterSpec.builder(ConfigurationOverrides.class, "overrides")
                .addAnnotation(parameterGroupAnnotation)
                .build();
    }


    private ParameterSpec generateStreamingHelperParameter()
    {
        return ParameterSpec.builder(StreamingHelper.class, "streamingHelper").build();
    }

    private ParameterSpec generateCompletionCallbackParameter()
    {
        // A void operation, or one without a resolver whose method is not GET, POST, PATCH or
        // OPTIONS, gets a String callback; every other case gets an InputStream callback.
        if (isVoidOperation() || (outputMetadataResolver == null && !operationMethodRequiresBody()))
        {
            return ParameterSpec
                    .builder(ParameterizedTypeName.get(CompletionCallback.class, String.class, HttpResponseAttributes.class),
                             "callback").build();
        }
        return ParameterSpec
                .builder(ParameterizedTypeName.get(CompletionCallback.class, InputStream.class, HttpResponseAttributes.class),
                         "callback").build();
    }

    protected boolean operationMethodRequiresBody()
    {
        // True only for GET, POST, PATCH and OPTIONS, compared case-insensitively.
        return operation.getHttpMethod().equalsIgnoreCase("get") ||
                operation.getHttpMethod().equalsIgnoreCase("post") ||
                operation.getHttpMethod().equalsIgnoreCase("patch") ||
                operation.getHttpMethod().equalsIgnoreCase("options");
    }

    protected boolean isVoidOperation()
    {
        // A null flag counts as not void.
        return operation.getVoidOperation() != null && operation.getVoidOperation();
    }

    /**
     * Hook for subclasses; when it returns false the connection parameter and its Javadoc line are
     * left out.
     */
    protected boolean requiresConnectionParameter()
    {
        return true;
    }

    /**
     * Hook for subclasses; when it returns false no CompletionCallback parameter is generated.
     */
    protected boolean requiresCallbackParameter()
    {
        return true;
    }

    /**
     * Hook for subclasses; when it returns false the method gets no MediaType annotation at all.
     */
    protected boolean requiresMediaTypeAnnotation()
    {
        return true;
    }

}
