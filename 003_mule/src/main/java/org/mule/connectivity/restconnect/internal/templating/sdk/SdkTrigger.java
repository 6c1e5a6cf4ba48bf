/*
 * Generates one polling-source class for a trigger in the connector model; the class extends
 * RestPollingSource. generateTriggerClass assembles a constructor and six overriding methods, then
 * adds five private static string constants drawn from the trigger and its operation, and one
 * annotated field per trigger parameter. It writes the result into the ".internal.source" package.
 * The generated constructor and method bodies refer to these constants and fields by name, so the
 * names used in addClassConstants, getParameter and the emitted statements must stay in step.
 * SdkConfig reads getPackage and getJavaClassName to list this class in its @Sources annotation.
 */
package org.mule.connectivity.restconnect.internal.templating.sdk;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeSpec;
import com.squareup.javapoet.WildcardTypeName;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;

import javax.lang.model.element.Modifier;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.exception.TemplatingException;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorModel;
import org.mule.connectivity.restconnect.internal.connectormodel.trigger.ParameterBinding;
import org.mule.connectivity.restconnect.internal.connectormodel.trigger.Trigger;
import org.mule.connectivity.restconnect.internal.connectormodel.trigger.TriggerParameter;
import org.mule.connectivity.restconnect.internal.connectormodel.trigger.TriggerParameterType;
import org.mule.connectivity.restconnect.internal.connectormodel.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.templating.JavaTemplateEntity;
import org.mule.connectivity.restconnect.internal.util.JavaUtils;
import org.mule.connectors.restconnect.commons.api.source.RequestParameterBinding;
import org.mule.connectors.restconnect.commons.api.source.RestPollingSource;
import org.mule.connectors.restconnect.commons.internal.util.RestRequestBuilder;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.http.api.HttpConstants;

public class SdkTrigger extends JavaTemplateEntity {

  /**
   * Emitted with $L, so a blank value becomes the Java null literal rather than the string "null".
   */
  private static final String NULL = "null";
  private static final String PATH_TEMPLATE_FIELD = "PATH_TEMPLATE";
  private static final String ITEMS_EXPRESSION_FIELD = "ITEMS_EXPRESSION";
  private static final String WATERMARK_EXPRESSION_FIELD = "WATERMARK_EXPRESSION";
  private static final String IDENTITY_EXPRESSION_FIELD = "IDENTITY_EXPRESSION";
  private static final String REQUEST_BODY_EXPRESSION_FIELD = "REQUEST_BODY_EXPRESSION";

  private static final String WATERMARK_DATA_TYPE_METHOD = "getWatermarkDataType";
  private static final String GET_PATH_TEMPLATE_METHOD = "getPathTemplate";
  private static final String GET_REQUEST_BUILDER_METHOD = "getRequestBuilder";
  private static final String GET_PARAMETER_BINDING_METHOD = "getParameterBinding";
  private static final String GET_PARAMETER_VALUES_METHOD = "getParameterValues";
  private static final String GET_REQUEST_BODY_DATA_TYPE_METHOD = "getRequestBodyDataType";

  /**
   * Names of the local variables declared inside the generated method bodies.
   */
  private static final String PARAMETER_BINDING_LOCAL_VARIABLE = "parameterBinding";
  private static final String ADD_URI_BINDING_METHOD = "addUriParamBinding";
  private static final String ADD_QUERY_BINDING_METHOD = "addQueryParamBinding";
  private static final String ADD_HEADER_BINDING_METHOD = "addHeaderBinding";
  private static final String PARAMETER_VALUES_LOCAL_VARIABLE = "parameterValues";
  /**
   * Called unqualified in the generated getParameterValues body, so it must resolve from within
   * the generated class.
   */
  private static final String GET_TYPED_VALUE_OR_NULL_METHOD = "getTypedValueOrNull";
  /**
   * Emitted as DataType.<name>, so each of these must be a static field name on DataType.
   */
  private static final String XML_STRING_DATA_TYPE = "XML_STRING";
  private static final String JSON_STRING_DATA_TYPE = "JSON_STRING";
  private static final String TEXT_STRING_DATA_TYPE = "TEXT_STRING";

  private final Trigger trigger;

  public SdkTrigger(Path outputDir, ConnectorModel connectorModel, Trigger trigger) {
    super(outputDir, connectorModel);
    this.trigger = trigger;
  }

  public String getPackage() {
    return connectorModel.getBasePackage() + ".internal.source";
  }

  public String getJavaClassName() {
    // For example, a trigger whose internal name converts to "OrderCreated" gives the class
    // "OrderCreatedTrigger".
    return JavaUtils.getJavaUpperCamelNameFromXml(trigger.getInternalName()) + "Trigger";
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateTriggerClass();
  }

  private void generateTriggerClass() throws TemplatingException {
    TypeSpec.Builder triggerClassBuilder = TypeSpec.classBuilder(getJavaClassName())
      .addModifiers(Modifier.PUBLIC)
      .superclass(RestPollingSource.class)
      .addMethod(generateConstructor())
      .addMethod(generateWatermarkDataTypeMethod())
      .addMethod(generateGetPathTemplateMethod())
      .addMethod(generateGetRequestBuilderMethod())
      .addMethod(generateGetParameterBindingMethod())
      .addMethod(generateGetParameterValuesMethod())
      .addMethod(generateGetRequestBodyDataTypeMethod());
    addClassConstants(triggerClassBuilder);
    addParameters(triggerClassBuilder);
    writeClassToFile(triggerClassBuilder.build(), getPackage());
  }

  private MethodSpec generateGetRequestBodyDataTypeMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_REQUEST_BODY_DATA_TYPE_METHOD)
      .addModifiers(Modifier.PROTECTED)
      .returns(DataType.class)
      .addAnnotation(Override.class);
    // Emits, for example, "return DataType.JSON_STRING;".
    methodBuilder.addStatement("return $T.$L", DataType.class, getRequestBodyDataType());
    return methodBuilder.build();
  }

  private String getRequestBodyDataType() {
    TypeDefinition inputMetadata = trigger.getOperation().getInputMetadata();
    if (inputMetadata == null || inputMetadata.getMediaType() == null) {
      return JSON_STRING_DATA_TYPE;
    }
    if (inputMetadata.getMediaType().isCompatible(MediaType.APPLICATION_JSON_TYPE)) {
      return JSON_STRING_DATA_TYPE;
    } else if (inputMetadata.getMediaType().isCompatible(MediaType.APPLICATION_XML_TYPE)) {
      return XML_STRING_DATA_TYPE;
    } else if (inputMetadata.getMediaType().isCompatible(MediaType.TEXT_PLAIN_TYPE)) {
      return TEXT_STRING_DATA_TYPE;
    } else {
      return JSON_STRING_DATA_TYPE;
    }
  }

  private void addParameters(TypeSpec.Builder triggerClassBuilder) {
    // Adds one field per trigger parameter, in model order.
    for (TriggerParameter parameter : trigger.getParameters()) {
      triggerClassBuilder.addField(getParameter(parameter));
    }
  }

  private FieldSpec getParameter(TriggerParameter parameter) {
    // The field name is the lower-camel form of the internal name, and getParameters builds the
    // same name when it reads the field. getJavaType throws for an unsupported parameter type.
    FieldSpec.Builder fieldBuilder = FieldSpec.builder(getJavaType(parameter.getParameterType()),
        JavaUtils.getJavaLowerCamelNameFromXml(parameter.getInternalName()), Modifier.PRIVATE)
        .addAnnotation(Parameter.class)
        .addAnnotation(getAnnotationWithValue(DisplayName.class, parameter.getDisplayName()));
    // @Summary is added only for a non-blank description; @Optional is added only for parameters
    // that are not required.
    if (StringUtils.isNotBlank(parameter.getDescription())) {
      fieldBuilder.addAnnotation(getAnnotationWithValue(Summary.class, parameter.getDescription()));
    }
    if (!parameter.isRequired()) {
      fieldBuilder.addAnnotation(Optional.class);
    }
    return fieldBuilder.build();
  }

  private AnnotationSpec getAnnotationWithValue(Class<?> annotationClass, String value) {
    return AnnotationSpec.builder(annotationClass)
        .addMember("value", "$S", value)
        .build();
  }

  private void addClassConstants(TypeSpec.Builder triggerClassBuilder) {
    // PATH_TEMPLATE comes from the trigger's operation path, and the other four constants come
    // from the trigger itself.
    triggerClassBuilder
        .addField(getConstantStringField(PATH_TEMPLATE_FIELD, trigger.getOperation().getPath()))
        .addField(getConstantStringField(ITEMS_EXPRESSION_FIELD, trigger.getItemsExpression()))
        .addField(getConstantStringField(WATERMARK_EXPRESSION_FIELD, trigger.getWatermarkExpression()))
        .addField(getConstantStringField(IDENTITY_EXPRESSION_FIELD, trigger.getIdentityExpression()))
        .addField(getConstantStringField(REQUEST_BODY_EXPRESSION_FIELD, trigger.getRequestBodyExpression()));
  }

  private FieldSpec getConstantStringField(String fieldName, String value) {
    FieldSpec.Builder fieldSpecBuilder = FieldSpec
        .builder(String.class, fieldName, Modifier.PRIVATE, Modifier.STATIC, Modifier.FINAL);
    // A null or blank value (for example " ") yields "= null" rather than an empty or whitespace
    // string constant.
    if (StringUtils.isNotBlank(value)) {
      fieldSpecBuilder.initializer("$S", value);
    } else {
      fieldSpecBuilder.initializer("$L", NULL);
    }
    return fieldSpecBuilder.build();
  }

  private MethodSpec generateConstructor() {
    MethodSpec.Builder constructorBuilder = MethodSpec
      .constructorBuilder()
      .addModifiers(Modifier.PUBLIC);
    // Passes the four expression constants, in this order, to the RestPollingSource constructor.
    // The order must match that constructor's parameters. PATH_TEMPLATE is not passed here; it is
    // returned from getPathTemplate.
    constructorBuilder.addStatement("super($L, $L, $L, $L)", ITEMS_EXPRESSION_FIELD, WATERMARK_EXPRESSION_FIELD,
        IDENTITY_EXPRESSION_FIELD, REQUEST_BODY_EXPRESSION_FIELD);
    return constructorBuilder.build();
  }

  private MethodSpec generateWatermarkDataTypeMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(WATERMARK_DATA_TYPE_METHOD)
      .addModifiers(Modifier.PROTECTED)
      .returns(DataType.class)
      .addAnnotation(Override.class);
    // For example, a watermark type of ZONED_DATE_TIME emits "return
    // DataType.fromType(ZonedDateTime.class);".
    methodBuilder.addStatement("return $T.fromType($T.class)", DataType.class, getJavaType(trigger.getWatermarkType()));
    return methodBuilder.build();
  }

  /**
   * Maps six parameter types to boxed or date-time classes. Any other value throws an unchecked
   * IllegalArgumentException, which aborts class generation. A null argument fails at the equals
   * call.
   */
  private Class<?> getJavaType(TriggerParameterType triggerParameterType) {
    if (triggerParameterType.equals(TriggerParameterType.LOCAL_DATE_TIME)) {
      return LocalDateTime.class;
    } else if (triggerParameterType.equals(TriggerParameterType.ZONED_DATE_TIME)) {
      return ZonedDateTime.class;
    } else if (triggerParameterType.equals(TriggerParameterType.STRING)) {
      return String.class;
    } else if (triggerParameterType.equals(TriggerParameterType.INTEGER)) {
      return Integer.class;
    } else if (triggerParameterType.equals(TriggerParameterType.NUMBER)) {
      return Double.class;
    } else if (triggerParameterType.equals(TriggerParameterType.BOOLEAN)) {
      return Boolean.class;
    }
    throw new IllegalArgumentException(triggerParameterType.getName() + " is not supported");
  }

  private MethodSpec generateGetPathTemplateMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PATH_TEMPLATE_METHOD)
      .addModifiers(Modifier.PROTECTED)
      .returns(String.class)
      .addAnnotation(Override.class);
    methodBuilder.addStatement("return $L", PATH_TEMPLATE_FIELD);
    return methodBuilder.build();
  }

  private MethodSpec generateGetRequestBuilderMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_REQUEST_BUILDER_METHOD)
      .addModifiers(Modifier.PROTECTED)
      .returns(RestRequestBuilder.class)
      .addAnnotation(Override.class)
      .addParameter(String.class, "path");
    // The HTTP method is upper-cased so it names an HttpConstants.Method constant, for example
    // "get" becomes Method.GET. "connection" appears unqualified in the emitted body, so it must
    // be visible in the generated class.
    methodBuilder.addStatement("return new $T(connection.getBaseUri(), path, $T.$L)",
      RestRequestBuilder.class, HttpConstants.Method.class, trigger.getOperation().getHttpMethod().toUpperCase());
    return methodBuilder.build();
  }

  private MethodSpec generateGetParameterBindingMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PARAMETER_BINDING_METHOD)
      .addModifiers(Modifier.PROTECTED)
      .returns(RequestParameterBinding.class)
      .addAnnotation(Override.class);
    methodBuilder.addStatement("$1T $2L = new $1T()", RequestParameterBinding.class, PARAMETER_BINDING_LOCAL_VARIABLE);
    // When the trigger has no binding list, the generated method returns an empty binding object.
    if (trigger.getParameterBindings() != null) {
      for (ParameterBinding binding : trigger.getParameterBindings()) {
        // Each binding emits a call such as parameterBinding.addQueryParamBinding("name",
        // "expression"), with both arguments written as string literals.
        methodBuilder.addStatement("$L.$L($S, $S)", PARAMETER_BINDING_LOCAL_VARIABLE, getParameterBindingAddMethodName(binding), binding.getName(),
          binding.getExpression());
      }
    }
    methodBuilder.addStatement("return $1L", PARAMETER_BINDING_LOCAL_VARIABLE);
    return methodBuilder.build();
  }

  private String getParameterBindingAddMethodName(ParameterBinding binding) {
    // The binding's type selects which add method the emitted statement calls; any type other than
    // QUERY, HEADER or URI throws and stops generation.
    switch (binding.getParameterType()) {
      case QUERY:
        return ADD_QUERY_BINDING_METHOD;
      case HEADER:
        return ADD_HEADER_BINDING_METHOD;
      case URI:
        return ADD_URI_BINDING_METHOD;
      default:
        throw new IllegalArgumentException("Parameter type not supported: " + binding.getParameterType());
    }
  }

  private MethodSpec generateGetParameterValuesMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PARAMETER_VALUES_METHOD)
      .addModifiers(Modifier.PROTECTED)
      .returns(getParameterValuesMultiMapType())
      .addAnnotation(Override.class);
    // Emits a declaration of a new MultiMap typed with the same parameterised type that the method
    // returns.
    methodBuilder.addStatement("final $T $L = new $T<>()", getParameterValuesMultiMapType(), PARAMETER_VALUES_LOCAL_VARIABLE, MultiMap.class);
    for (TriggerParameter parameter : trigger.getParameters()) {
      // The key is the parameter's external name, while the value reads the field named from its
      // internal name. For example, external "page-size" with internal "pageSize" emits
      // parameterValues.put("page-size", getTypedValueOrNull(pageSize)).
      methodBuilder.addStatement("$L.put($S, $L($L))", PARAMETER_VALUES_LOCAL_VARIABLE, parameter.getExternalName(), GET_TYPED_VALUE_OR_NULL_METHOD,
          JavaUtils.getJavaLowerCamelNameFromXml(parameter.getInternalName()));
    }
    methodBuilder.addStatement("return $L", PARAMETER_VALUES_LOCAL_VARIABLE);
    return methodBuilder.build();
  }

  private ParameterizedTypeName getParameterValuesMultiMapType() {
    // Builds the MultiMap type with String keys and wildcard TypedValue values; it is used both as
    // the method's return type and as the local variable's type.
    final ParameterizedTypeName wildcardTypedValueType =
            ParameterizedTypeName.get(ClassName.get(TypedValue.class), WildcardTypeName.subtypeOf(Object.class));
    return ParameterizedTypeName.get(ClassName.get(MultiMap.class), ClassName.get(String.class), wildcardTypedValueType);
  }

}
