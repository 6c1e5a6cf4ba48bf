/*
 * Generates, with JavaPoet, the Java source of one Mule SDK connection provider class for a single
 * security scheme of a connector model. The constructor turns the scheme's headers and query
 * parameters into SdkParameter objects. applyTemplates then builds the class from several parts: a
 * base-URI field with its getter, an OAuth annotation for OAuth2 schemes, a TLS parameter group
 * when HTTPS is supported, a createConnection override that injects the custom values, one field
 * per parameter, and either a validate method or the NoConnectivityTest marker. The superclass is
 * chosen from the scheme type, and an unsupported type aborts generation with a
 * TemplatingException.
 */
package org.mule.connectivity.restconnect.internal.templating.sdk;

import com.google.common.base.CaseFormat;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.lang.model.element.Modifier;

import org.apache.commons.lang.WordUtils;
import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.exception.TemplatingException;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorModel;
import org.mule.connectivity.restconnect.internal.connectormodel.security.ConnectorSecurityScheme;
import org.mule.connectivity.restconnect.internal.connectormodel.security.OAuth2AuthorizationCodeScheme;
import org.mule.connectivity.restconnect.internal.connectormodel.security.OAuth2ClientCredentialsScheme;
import org.mule.connectivity.restconnect.internal.connectormodel.security.OAuth2Scheme;
import org.mule.connectivity.restconnect.internal.connectormodel.security.TestConnectionConfig;
import org.mule.connectivity.restconnect.internal.connectormodel.security.TestConnectionValidationConfig;
import org.mule.connectivity.restconnect.internal.connectormodel.uri.BaseUri;
import org.mule.connectivity.restconnect.internal.templating.JavaTemplateEntity;
import org.mule.connectivity.restconnect.internal.util.JavaUtils;
import org.mule.connectivity.restconnect.internal.webapi.util.XmlUtils;
import org.mule.connectors.restconnect.commons.api.connection.BaseConnectionProvider;
import org.mule.connectors.restconnect.commons.api.connection.BasicAuthenticationConnectionProvider;
import org.mule.connectors.restconnect.commons.api.connection.DigestConnectionProvider;
import org.mule.connectors.restconnect.commons.api.connection.MandatoryTlsParameterGroup;
import org.mule.connectors.restconnect.commons.api.connection.OptionalTlsParameterGroup;
import org.mule.connectors.restconnect.commons.api.connection.RestConnection;
import org.mule.connectors.restconnect.commons.api.connection.TlsParameterGroup;
import org.mule.connectors.restconnect.commons.api.connection.oauth.BaseAuthorizationCodeConnectionProvider;
import org.mule.connectors.restconnect.commons.api.connection.oauth.BaseClientCredentialsConnectionProvider;
import org.mule.connectors.restconnect.commons.api.connection.validation.ConnectionValidationSettings;
import org.mule.connectors.restconnect.commons.internal.util.RestConnectUtils;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.AuthorizationCode;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.ClientCredentials;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.connectivity.NoConnectivityTest;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;

/**
 * Keeps the scheme and the parameters derived from it as immutable state; no source is produced
 * until applyTemplates is called, so the constructor only prepares what the generators read.
 */
public class SdkConnectionProvider extends JavaTemplateEntity {

  /**
   * Shared by the generated field's Javadoc and the generated getter's Javadoc, so both describe
   * the base URI with the same sentence.
   */
  private static final String JAVA_DOC_BASE_URI = "@return the base uri of the REST API being consumed";
  /**
   * These names appear both in generated method signatures and in the statements emitted into
   * their bodies, so one constant must be used for each identifier or the generated code would
   * refer to undeclared variables.
   */
  private static final String CREATE_CONNECTION_METHOD_NAME = "createConnection";
  private static final String CREATE_CONNECTION_HTTP_CLIENT_PARAMETER_NAME = "httpClient";
  private static final String CREATE_CONNECTION_AUTHENTICATION_PARAMETER_NAME = "authentication";
  private static final String CREATE_CONNECTION_QUERY_PARAMS_PARAMETER_NAME = "defaultQueryParams";
  private static final String CREATE_CONNECTION_HEADERS_PARAMETER_NAME = "defaultHeaders";
  private static final String VALIDATE_CONNECTION_METHOD_NAME = "validate";
  private static final String VALIDATE_CONNECTION_CONNECTION_PARAMETER_NAME = "restConnection";
  private static final String VALIDATE_CONNECTION_SETTINGS_VAR_NAME = "settings";
  private static final String EXPRESSION_LANGUAGE_FIELD_NAME = "expressionLanguage";

  private final ConnectorSecurityScheme securityScheme;
  /**
   * Built once in the constructor and reused both for the generated fields and for the
   * createConnection body, so each Java name emitted in a statement matches a declared field.
   */
  private final List<SdkParameter> headers;
  private final List<SdkParameter> queryParameters;

  public SdkConnectionProvider(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
      ConnectorSecurityScheme securityScheme) {
    super(outputDir, connectorModel);
    // Must be assigned before the parameter lists below are built, because getJavaClassName reads
    // the scheme's display name while each SdkParameter is created.
    this.securityScheme = securityScheme;
    // Instantiate all headers/query params
    this.headers = securityScheme.getHeaders().stream()
        .map(parameter -> new SdkParameter(outputDir, connectorModel, sdkConnector, getJavaClassName(), parameter))
        .collect(Collectors.toList());
    this.queryParameters = securityScheme.getQueryParameters().stream()
        .map(parameter -> new SdkParameter(outputDir, connectorModel, sdkConnector, getJavaClassName(), parameter))
        .collect(Collectors.toList());
  }

  /**
   * The generated class always lands in the connector's base package plus the fixed
   * ".internal.connection.provider" suffix, which is also where writeClassToFile places it.
   */
  public String getPackage() {
    return connectorModel.getBasePackage()
        + ".internal.connection.provider";
  }

  /**
   * Single source for the XML name; the Alias annotation, the display name and the Java class name
   * all derive from it, so they stay consistent with one another.
   */
  private String getConnectionProviderXmlName() {
    return XmlUtils.getXmlName(securityScheme.getDisplayName());
  }

  /**
   * Turns dashes into spaces and capitalizes each word, e.g. an XML name of "basic-auth" becomes
   * "Basic Auth" and then "Basic Auth Connection Provider".
   */
  private String getConnectionProviderDisplayName() {
    return WordUtils.capitalize(getConnectionProviderXmlName().replace('-', ' ')) + " Connection Provider";
  }

  /**
   * Appends "ConnectionProvider" to the upper-camel form of the XML name; the same name is passed
   * to every SdkParameter as its owning class.
   */
  public String getJavaClassName() {
    return JavaUtils.getJavaUpperCamelNameFromXml(getConnectionProviderXmlName()) + "ConnectionProvider";
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateConnectionProviderClass();
  }

  /**
   * The superclass is resolved first while the builder is created, so an unsupported scheme throws
   * before anything is written; the file is written only after every part has been added.
   */
  private void generateConnectionProviderClass() throws TemplatingException {
    // Built up front because the getter below is generated from this field spec.
    FieldSpec baseUriField = generateBaseUriField();

    TypeSpec.Builder connectionProviderClassBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(getConnectionProviderClass())
        .addAnnotation(generateAliasAnnotation())
        .addAnnotation(generateDisplayNameAnnotation())
        .addField(baseUriField)
        .addMethod(generateGetter(baseUriField, CaseFormat.LOWER_CAMEL)
            .addAnnotation(Override.class)
            .addJavadoc(CodeBlock.builder()
                .add(JAVA_DOC_BASE_URI)
                .add("\n")
                .build())
            .build());

    // Has an effect only for OAuth2 schemes; other scheme types leave the builder unchanged.
    addOAuth(connectionProviderClassBuilder);
    addTls(connectionProviderClassBuilder);
    addCreateConnectionOverrideMethod(connectionProviderClassBuilder);
    for (SdkParameter header : headers) {
      addParameterField(connectionProviderClassBuilder, header);
    }
    for (SdkParameter queryParam : queryParameters) {
      addParameterField(connectionProviderClassBuilder, queryParam);
    }

    // A scheme with no test-connection config gets the NoConnectivityTest marker instead of a
    // validate method, so exactly one of the two is generated.
    if (securityScheme.getTestConnectionConfig() != null) {
      addValidateConnectionMethod(connectionProviderClassBuilder);
    } else {
      connectionProviderClassBuilder.addSuperinterface(NoConnectivityTest.class);
    }

    writeClassToFile(connectionProviderClassBuilder.build(), getPackage());
  }

  /**
   * OAuth2 schemes use the OAuth variant of the parameter field, while every other scheme uses the
   * plain field; in both cases the field is made private and documented.
   */
  private void addParameterField(TypeSpec.Builder connectionProviderClassBuilder,
      SdkParameter parameter) {
    FieldSpec.Builder fieldBuilder;
    if (securityScheme.getSchemeType().equals(ConnectorSecurityScheme.SecuritySchemeType.OAUTH2)) {
      fieldBuilder = parameter.generateOAuthParameterField();
    } else {
      fieldBuilder = parameter.generateParameterField();
    }
    fieldBuilder
        .addModifiers(Modifier.PRIVATE)
        .addJavadoc(generateSdkParameterJavaDoc(parameter));
    connectionProviderClassBuilder.addField(fieldBuilder.build());
  }

  /**
   * The override is emitted only when there is at least one header or query parameter and the
   * scheme is not OAuth2; otherwise the generated class keeps the inherited createConnection.
   */
  private void addCreateConnectionOverrideMethod(TypeSpec.Builder connectionProviderClassBuilder) {
    if ((!headers.isEmpty() || !queryParameters.isEmpty())
        && !securityScheme.getSchemeType().equals(ConnectorSecurityScheme.SecuritySchemeType.OAUTH2)) {
      MethodSpec createConnectionMethod = MethodSpec.methodBuilder(CREATE_CONNECTION_METHOD_NAME)
          .returns(TypeName.get(RestConnection.class))
          .addModifiers(Modifier.PROTECTED)
          .addAnnotation(Override.class)
          .addParameter(HttpClient.class, CREATE_CONNECTION_HTTP_CLIENT_PARAMETER_NAME)
          .addParameter(HttpAuthentication.class, CREATE_CONNECTION_AUTHENTICATION_PARAMETER_NAME)
          .addParameter(getStringMultiMapTypeName(), CREATE_CONNECTION_QUERY_PARAMS_PARAMETER_NAME)
          .addParameter(getStringMultiMapTypeName(), CREATE_CONNECTION_HEADERS_PARAMETER_NAME)
          .addCode(generateCreateConnectionMethodBody())
          .build();
      connectionProviderClassBuilder.addMethod(createConnectionMethod);
    }
  }

  /**
   * Emits code that fills the query-parameter map first, then the header map, and finally
   * delegates to the superclass with the same four arguments, which by then may hold newly created
   * maps.
   */
  private CodeBlock generateCreateConnectionMethodBody() {
    CodeBlock.Builder methodBody = CodeBlock.builder();


    addCustomParameters(methodBody, queryParameters, CREATE_CONNECTION_QUERY_PARAMS_PARAMETER_NAME);
    addCustomParameters(methodBody, headers, CREATE_CONNECTION_HEADERS_PARAMETER_NAME);
    methodBody.addStatement("return super.$L($L, $L, $L, $L)",
        CREATE_CONNECTION_METHOD_NAME,
        CREATE_CONNECTION_HTTP_CLIENT_PARAMETER_NAME,
        CREATE_CONNECTION_AUTHENTICATION_PARAMETER_NAME,
        CREATE_CONNECTION_QUERY_PARAMS_PARAMETER_NAME,
        CREATE_CONNECTION_HEADERS_PARAMETER_NAME);

    return methodBody.build();
  }

  /**
   * For a parameter with Java name apiKey and external name X-Api-Key, this emits a null guard
   * that creates a MultiMap.StringMultiMap for defaultHeaders, then
   * "if(RestConnectUtils.isNotBlank(apiKey)) { defaultHeaders.put("X-Api-Key", apiKey); }". An
   * empty list emits nothing at all.
   */
  private void addCustomParameters(CodeBlock.Builder methodBody, List<SdkParameter> parameters,
      String parametersParameterName) {
    if (!parameters.isEmpty()) {
      // The incoming map may be null, so the generated code replaces it with a new map before any
      // put call.
      methodBody.beginControlFlow("if($L == null)", parametersParameterName)
          .addStatement("$L = new $T.StringMultiMap()", parametersParameterName, MultiMap.class)
          .endControlFlow();

      // The loop variable is named for headers but walks whichever list was passed, including the
      // query parameters.
      for (SdkParameter header : parameters) {
        // Blank configured values are skipped at runtime, so only the parameters a user actually
        // filled in are sent.
        methodBody.beginControlFlow("if($T.isNotBlank($L))",
            RestConnectUtils.class, header.getJavaName())
            .addStatement("$L.put($S, $L)",
                parametersParameterName, header.getExternalName(), header.getJavaName())
            .endControlFlow();
      }
    }
  }

  /**
   * The injected ExpressionLanguage field is passed to the settings builder in the generated body,
   * which is why it is only added alongside the validate method.
   */
  private void addValidateConnectionMethod(TypeSpec.Builder connectionProviderClassBuilder) {
    FieldSpec expressionLanguageField = FieldSpec.builder(ExpressionLanguage.class,
        EXPRESSION_LANGUAGE_FIELD_NAME, Modifier.PRIVATE)
        .addAnnotation(AnnotationSpec.builder(Inject.class).build())
        .build();
    connectionProviderClassBuilder.addField(expressionLanguageField);

    MethodSpec validateConnectionMethod = MethodSpec.methodBuilder(VALIDATE_CONNECTION_METHOD_NAME)
        .returns(TypeName.get(ConnectionValidationResult.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addParameter(RestConnection.class, VALIDATE_CONNECTION_CONNECTION_PARAMETER_NAME)
        .addCode(generateValidateConnectionMethodBody())
        .build();
    connectionProviderClassBuilder.addMethod(validateConnectionMethod);
  }

  /**
   * Builds one chained expression, "ConnectionValidationSettings settings =
   * ConnectionValidationSettings.builder(path, expressionLanguage)...build();", followed by
   * "return validate(restConnection, settings)". The chain uses add rather than addStatement so
   * that the fragments join into a single statement.
   */
  private CodeBlock generateValidateConnectionMethodBody() {
    CodeBlock.Builder methodBody = CodeBlock.builder();

    TestConnectionConfig testConnectionConfig = securityScheme.getTestConnectionConfig();
    String path = testConnectionConfig.getPath();
    // The HTTP method is optional; its enum name is kept so it can be emitted as a constant
    // reference.
    String method = testConnectionConfig.getMethod() != null ? testConnectionConfig.getMethod().name() : null;
    Set<String> validStatusCodes = testConnectionConfig.getValidStatusCodes();

    // $1T is used twice, so the settings type appears both as the declared type and as the
    // receiver of builder.
    methodBody.add("$1T $2L = $1T.builder($3S, $4L)",
        ConnectionValidationSettings.class,
        VALIDATE_CONNECTION_SETTINGS_VAR_NAME,
        path,
        EXPRESSION_LANGUAGE_FIELD_NAME);

    // Emitted as an enum constant, e.g. "HttpConstants.Method.GET", and only when a method was
    // configured.
    if (StringUtils.isNotBlank(method)) {
      methodBody.add(".httpMethod($T.$L)", HttpConstants.Method.class, method);
    }

    // Codes are joined with ", " in the set's iteration order and inserted unquoted, e.g.
    // {"200","201"} becomes ".validStatusCodes(200, 201)".
    if (!validStatusCodes.isEmpty()) {
      StringJoiner validStatusCodesJoiner = new StringJoiner(", ");
      validStatusCodes.forEach(validStatusCodesJoiner::add);
      methodBody.add(".validStatusCodes($L)", validStatusCodesJoiner);
    }

    // Validations with a blank expression are skipped; the error template is passed as a second
    // argument only when it is non-blank.
    for (TestConnectionValidationConfig validationConfig : testConnectionConfig.getValidations()) {
      if (StringUtils.isNotBlank(validationConfig.getValidationExpression())) {
        if (StringUtils.isNotBlank(validationConfig.getErrorTemplateExpression())) {
          methodBody.add(".addValidation($S, $S)",
              validationConfig.getValidationExpression(), validationConfig.getErrorTemplateExpression());
        } else {
          methodBody.add(".addValidation($S)", validationConfig.getValidationExpression());
        }
      }
    }

    // The media type is emitted as a MediaType.parse call on its string form, so it is rebuilt
    // from that text when the generated code runs.
    if (testConnectionConfig.getMediaType() != null) {
      methodBody.add(".responseMediaType($T.parse($S))",
          MediaType.class, testConnectionConfig.getMediaType().toString());
    }

    // The chain was built with add, which appends no semicolon, so the statement is closed here by
    // hand.
    methodBody.add(".build();");

    // Delegates to a two-argument validate with the connection and the settings just built.
    methodBody.addStatement("return $L($L, $L)",
        VALIDATE_CONNECTION_METHOD_NAME,
        VALIDATE_CONNECTION_CONNECTION_PARAMETER_NAME,
        VALIDATE_CONNECTION_SETTINGS_VAR_NAME);

    return methodBody.build();
  }

  /**
   * MultiMap<String, String>, the type of both the default query-parameter and default header
   * arguments of createConnection.
   */
  private TypeName getStringMultiMapTypeName() {
    return ParameterizedTypeName.get(MultiMap.class, String.class, String.class);
  }

  /**
   * TLS is added only when the connector supports HTTPS; the Javadoc mentions switching protocols
   * only when plain HTTP is supported too.
   */
  private void addTls(TypeSpec.Builder connectionProviderClassBuilder) {
    if (connectorModel.supportsHTTPS()) {
      FieldSpec tlsField = generateTlsField();

      CodeBlock.Builder tlsJavaDocBuilder = CodeBlock.builder();

      if (connectorModel.supportsHTTP()) {
        tlsJavaDocBuilder.add("\n{@link $L} that configures TLS and allows to switch between HTTP and HTTPS protocols.\n\n",
            TlsParameterGroup.class.getSimpleName());
      } else {
        tlsJavaDocBuilder.add("\n{@link $L} that configures TLS for this connection.\n\n",
            TlsParameterGroup.class.getSimpleName());
      }
      tlsJavaDocBuilder
          .add("@return an optional {@link $L}",
              TlsParameterGroup.class.getSimpleName())
          .build();
      connectionProviderClassBuilder
          .addField(tlsField)
          .addMethod(generateOptionalGetter(tlsField, TlsParameterGroup.class, CaseFormat.LOWER_CAMEL)
              .addAnnotation(Override.class)
              .addJavadoc(tlsJavaDocBuilder.build()).build());
    }
  }

  /**
   * The annotation is chosen from the resolved superclass, and the matching cast relies on the
   * grant type agreeing with the scheme's subclass. Scopes are emitted as a single string literal.
   */
  private void addOAuth(TypeSpec.Builder connectionProviderClassBuilder) throws TemplatingException {
    if (securityScheme.getSchemeType().equals(ConnectorSecurityScheme.SecuritySchemeType.OAUTH2)) {
      AnnotationSpec oAuthAnnotation = null;
      if (getConnectionProviderClass().equals(BaseClientCredentialsConnectionProvider.class)) {
        OAuth2ClientCredentialsScheme clientCredentials = (OAuth2ClientCredentialsScheme) securityScheme;
        oAuthAnnotation = AnnotationSpec.builder(ClientCredentials.class)
            .addMember("tokenUrl", "$S", clientCredentials.getAccessTokenUri())
            .addMember("defaultScopes", "$S", clientCredentials.getScopes())
            .build();
      } else if (getConnectionProviderClass().equals(BaseAuthorizationCodeConnectionProvider.class)) {
        OAuth2AuthorizationCodeScheme authorizationCode = (OAuth2AuthorizationCodeScheme) securityScheme;
        oAuthAnnotation = AnnotationSpec.builder(AuthorizationCode.class)
            .addMember("accessTokenUrl", "$S", authorizationCode.getAccessTokenUri())
            .addMember("authorizationUrl", "$S", authorizationCode.getAuthorizationUri())
            .addMember("defaultScopes", "$S", authorizationCode.getScopes())
            .build();
      }

      if (oAuthAnnotation != null) {
        connectionProviderClassBuilder
            .addAnnotation(oAuthAnnotation);
      }
    }
  }

  /**
   * Falls back to the display name when the description is null or empty.
   */
  private CodeBlock generateSdkParameterJavaDoc(SdkParameter sdkParameter) {

    return CodeBlock.builder()
        .add("$L\n",
            StringUtils.defaultIfEmpty(sdkParameter.getDescription(), sdkParameter.getDisplayName()))
        .build();
  }

  /**
   * Pass-through and unsecured schemes both use the plain base provider, and OAuth2 is split by
   * grant type. Any other type, including OAuth2 with another grant, throws. This method is called
   * several times during generation and returns the same class for a given scheme.
   */
  private Class<? extends BaseConnectionProvider> getConnectionProviderClass() throws TemplatingException {
    ConnectorSecurityScheme.SecuritySchemeType securitySchemeType = securityScheme.getSchemeType();
    if (securitySchemeType.equals(ConnectorSecurityScheme.SecuritySchemeType.BASIC)) {
      return BasicAuthenticationConnectionProvider.class;
    } else if (securitySchemeType.equals(ConnectorSecurityScheme.SecuritySchemeType.DIGEST_AUTHENTICATION)) {
      return DigestConnectionProvider.class;
    } else if (securitySchemeType.equals(ConnectorSecurityScheme.SecuritySchemeType.PASS_THROUGH)) {
      return BaseConnectionProvider.class;
    } else if (securitySchemeType.equals(ConnectorSecurityScheme.SecuritySchemeType.UNSECURED)) {
      return BaseConnectionProvider.class;
    } else if (securitySchemeType.equals(ConnectorSecurityScheme.SecuritySchemeType.OAUTH2)) {
      if (((OAuth2Scheme) securityScheme).getGrantType().equals(OAuth2Scheme.GrantType.AUTHORIZATION_CODE)) {
        return BaseAuthorizationCodeConnectionProvider.class;
      } else if (((OAuth2Scheme) securityScheme).getGrantType().equals(OAuth2Scheme.GrantType.CLIENT_CREDENTIALS)) {
        return BaseClientCredentialsConnectionProvider.class;
      }
    }

    throw new TemplatingException("Connection Provider not available for " + securitySchemeType);
  }

  private AnnotationSpec generateDisplayNameAnnotation() {
    return AnnotationSpec.builder(DisplayName.class)
        .addMember("value", "$S", getConnectionProviderDisplayName())
        .build();
  }

  private AnnotationSpec generateAliasAnnotation() {
    return AnnotationSpec.builder(Alias.class)
        .addMember("value", "$S", getConnectionProviderXmlName())
        .build();
  }

  /**
   * A parameterized base URI becomes a configurable, optional parameter; otherwise the fixed URI
   * is written as the field's initializer and the field gets no Parameter annotation.
   */
  private FieldSpec generateBaseUriField() {
    FieldSpec.Builder baseUriFieldSpec = FieldSpec.builder(String.class, "baseUri", Modifier.PRIVATE)
        .addAnnotation(AnnotationSpec.builder(DisplayName.class)
            .addMember("value", "$S", "Base Uri")
            .build())
        .addAnnotation(AnnotationSpec.builder(Summary.class)
            .addMember("value", "$S", connectorModel.getBaseUri().getType().getDescription())
            .build())
        .addJavadoc(CodeBlock.builder().add(JAVA_DOC_BASE_URI).build());

    if (connectorModel.getBaseUri().isParameterizedBaseUri()) {
      baseUriFieldSpec.addAnnotation(org.mule.runtime.extension.api.annotation.param.Parameter.class)
          .addAnnotation(buildBaseUriOptionalAnnotation(connectorModel.getBaseUri()));
    } else {
      baseUriFieldSpec.initializer("\"" + connectorModel.getBaseUri().getUri() + "\"");
    }

    return baseUriFieldSpec.build();
  }

  /**
   * The configured URI becomes the default value only when it is not blank; otherwise a bare
   * Optional annotation is emitted.
   */
  private AnnotationSpec buildBaseUriOptionalAnnotation(BaseUri baseUri) {
    AnnotationSpec.Builder optionalAnnotationBuilder = AnnotationSpec.builder(Optional.class);
    if (StringUtils.isNotBlank(baseUri.getUri())) {
      optionalAnnotationBuilder.addMember("defaultValue", "$S", connectorModel.getBaseUri().getUri());
    }
    return optionalAnnotationBuilder.build();
  }

  /**
   * When the connector supports both HTTP and HTTPS, the optional TLS group is used; when it
   * supports HTTPS only, the mandatory group is used. The group is exposed under the name "tls".
   */
  private FieldSpec generateTlsField() {
    Class tlsClass = connectorModel.supportsHTTP() ? OptionalTlsParameterGroup.class : MandatoryTlsParameterGroup.class;

    return FieldSpec.builder(tlsClass, "tlsConfig", Modifier.PRIVATE)
        .addJavadoc(CodeBlock.builder()
            .add("{@link $L} references to a TLS config element. This will enable HTTPS for this config.\n",
                tlsClass.getSimpleName())
            .build())
        .addAnnotation(AnnotationSpec.builder(ParameterGroup.class)
            .addMember("name", "$S", "tls")
            .build())
        .build();
  }
}
