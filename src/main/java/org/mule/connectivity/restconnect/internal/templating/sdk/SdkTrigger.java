/*
 * Generates, with JavaPoet, the Java source of one polling source class for one trigger of a
 * connector model, as a subclass of RestPollingSource. applyTemplates calls generateTriggerClass,
 * which builds a constructor and six overriding methods, then adds static string constants and one
 * annotated field per trigger parameter, and writes the class into the source package. The
 * generated method bodies refer to those constants and fields only by name. So the names used when
 * declaring them and when referencing them must stay in step. Parameter field names are derived
 * the same way in getParameter and generateGetParameterValuesMethod for this reason.
 */
package org.mule.connectivity.restconnect.internal.templating.sdk;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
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
   * Emitted with $L, so it is not quoted: a blank trigger value gives a constant initialized to
   * Java null rather than to the text "null".
   */
  private static final String NULL = "null";

  /**
   * Each name is used both to declare a static constant in the generated class and to reference it
   * from generated code, so a rename here changes both sides together.
   */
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
   * Local variable names used inside generated method bodies; the three add names are methods
   * invoked on the generated RequestParameterBinding.
   */
  private static final String PARAMETER_BINDING_LOCAL_VARIABLE = "parameterBinding";
  private static final String ADD_URI_BINDING_METHOD = "addUriParamBinding";
  private static final String ADD_QUERY_BINDING_METHOD = "addQueryParamBinding";
  private static final String ADD_HEADER_BINDING_METHOD = "addHeaderBinding";

  private static final String PARAMETER_VALUES_LOCAL_VARIABLE = "parameterValues";

  /**
   * This generator declares no method of this name, so the generated getParameterValues body
   * relies on it being reachable from the generated class.
   */
  private static final String GET_TYPED_VALUE_OR_NULL_METHOD = "getTypedValueOrNull";

  /**
   * Inserted unquoted after DataType in generated code, so each must name a static member of
   * DataType.
   */
  private static final String XML_STRING_DATA_TYPE = "XML_STRING";
  private static final String JSON_STRING_DATA_TYPE = "JSON_STRING";
  private static final String TEXT_STRING_DATA_TYPE = "TEXT_STRING";

  /**
   * Supplies the operation, parameters, bindings and expressions that every generated member is
   * built from.
   */
  private final Trigger trigger;

  public SdkTrigger(final Path outputDir, final ConnectorModel connectorModel, final Trigger trigger) {
    super(outputDir, connectorModel);
    this.trigger = trigger;
  }

  /**
   * For a base package of org.example this yields org.example.internal.source.
   */
  public String getPackage() {
    return connectorModel.getBasePackage() + ".internal" + ".source";
  }

  public String getJavaClassName() {
    return JavaUtils.getJavaUpperCamelNameFromXml(trigger.getInternalName()) + "Trigger";
  }

  /**
   * Only the constructor and methods are passed to the builder chain; constants and parameter
   * fields are added afterwards before the class is built and written.
   */
  private void generateTriggerClass() throws TemplatingException {
    final TypeSpec.Builder triggerClassBuilder = TypeSpec.classBuilder(getJavaClassName())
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
    final MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_REQUEST_BODY_DATA_TYPE_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(DataType.class)
        .addAnnotation(Override.class);

    // Produces, for example, "return DataType.JSON_STRING" in the generated method.
    methodBuilder.addStatement("return $T.$L", DataType.class, getRequestBodyDataType());

    return methodBuilder.build();
  }

  /**
   * Order matters because isCompatible treats wildcards as matching: application/json gives
   * JSON_STRING, text/plain gives TEXT_STRING, and a wildcard type is caught by the first JSON
   * check. Missing metadata, a missing media type, or something like application/pdf also fall
   * back to JSON_STRING.
   */
  private String getRequestBodyDataType() {
    final TypeDefinition inputMetadata = trigger.getOperation().getInputMetadata();
    if (inputMetadata != null && inputMetadata.getMediaType() != null) {
      if (inputMetadata.getMediaType().isCompatible(MediaType.APPLICATION_JSON_TYPE)) {
        return JSON_STRING_DATA_TYPE;
      } else if (inputMetadata.getMediaType().isCompatible(MediaType.APPLICATION_XML_TYPE)) {
        return XML_STRING_DATA_TYPE;
      } else if (inputMetadata.getMediaType().isCompatible(MediaType.TEXT_PLAIN_TYPE)) {
        return TEXT_STRING_DATA_TYPE;
      } else {
        return JSON_STRING_DATA_TYPE;
      }
    } else {
      return JSON_STRING_DATA_TYPE;
    }

  }

  /**
   * One private field per trigger parameter, in list order; an empty parameter list adds no
   * fields.
   */
  private void addParameters(TypeSpec.Builder triggerClassBuilder) {
    for (TriggerParameter parameter : trigger.getParameters()) {
      triggerClassBuilder.addField(getParameter(parameter));
    }
  }

  /**
   * The field type comes from getJavaType, which throws IllegalArgumentException for an
   * unsupported parameter type and so aborts generation of the whole class.
   */
  private FieldSpec getParameter(TriggerParameter parameter) {
    final FieldSpec.Builder fieldBuilder = FieldSpec
        .builder(getJavaType(parameter.getParameterType()),
                 JavaUtils.getJavaLowerCamelNameFromXml(parameter.getInternalName()), Modifier.PRIVATE)
        .addAnnotation(Parameter.class)
        .addAnnotation(getAnnotationWithValue(DisplayName.class, parameter.getDisplayName()));
    // Blank or null descriptions produce no @Summary, rather than an empty one.
    if (StringUtils.isNotBlank(parameter.getDescription())) {
      fieldBuilder
          .addAnnotation(getAnnotationWithValue(Summary.class, parameter.getDescription()));
    }
    // Required parameters carry only @Parameter, while the rest also get @Optional.
    if (!parameter.isRequired()) {
      fieldBuilder.addAnnotation(Optional.class);
    }

    return fieldBuilder.build();
  }

  private AnnotationSpec getAnnotationWithValue(Class<?> annotationClass, String value) {
    // $S emits the value as an escaped Java string literal, so quotes or backslashes in display
    // names survive.
    return AnnotationSpec.builder(annotationClass).addMember("value", "$S", value).build();
  }

  /**
   * The path template is emitted as a constant too, but only getPathTemplate reads it; the other
   * four feed the generated constructor.
   */
  private void addClassConstants(TypeSpec.Builder triggerClassBuilder) {
    triggerClassBuilder
        .addField(getConstantStringField(PATH_TEMPLATE_FIELD, trigger.getOperation().getPath()))
        .addField(getConstantStringField(ITEMS_EXPRESSION_FIELD, trigger.getItemsExpression()))
        .addField(getConstantStringField(WATERMARK_EXPRESSION_FIELD, trigger.getWatermarkExpression()))
        .addField(getConstantStringField(IDENTITY_EXPRESSION_FIELD, trigger.getIdentityExpression()))
        .addField(getConstantStringField(REQUEST_BODY_EXPRESSION_FIELD, trigger.getRequestBodyExpression()));
  }

  /**
   * Any blank value, including null or whitespace, becomes a null constant instead of an empty
   * string.
   */
  private FieldSpec getConstantStringField(String fieldName, String value) {
    final FieldSpec.Builder fieldSpecBuilder = FieldSpec
        .builder(String.class, fieldName, Modifier.PRIVATE, Modifier.STATIC, Modifier.FINAL);
    if (StringUtils.isNotBlank(value)) {
      fieldSpecBuilder.initializer("$S", value);
    } else {
      fieldSpecBuilder.initializer("$L", NULL);
    }
    return fieldSpecBuilder.build();
  }


  private MethodSpec generateConstructor() {
    final MethodSpec.Builder constructorBuilder = MethodSpec.constructorBuilder()
        .addModifiers(Modifier.PUBLIC);
    // The four constants are passed to the superclass constructor in this fixed order: items,
    // watermark, identity, request body.
    constructorBuilder.addStatement("super($L, $L, $L, $L)", ITEMS_EXPRESSION_FIELD, WATERMARK_EXPRESSION_FIELD,
                                    IDENTITY_EXPRESSION_FIELD, REQUEST_BODY_EXPRESSION_FIELD);

    return constructorBuilder.build();
  }

  private MethodSpec generateWatermarkDataTypeMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(WATERMARK_DATA_TYPE_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(DataType.class)
        .addAnnotation(Override.class);

    // For a ZONED_DATE_TIME watermark this emits "return DataType.fromType(ZonedDateTime.class)".
    methodBuilder.addStatement("return $T.fromType($T.class)", DataType.class,
                               getJavaType(trigger.getWatermarkType()));

    return methodBuilder.build();
  }

  /**
   * Maps the six supported trigger types to boxed or java.time classes, with NUMBER becoming
   * Double and INTEGER becoming Integer.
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
    } else {
      // Unchecked, so it propagates out of applyTemplates rather than being reported as a
      // TemplatingException.
      throw new IllegalArgumentException(triggerParameterType.getName() + " is not supported");
    }
  }

  private MethodSpec generateGetPathTemplateMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PATH_TEMPLATE_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(String.class)
        .addAnnotation(Override.class);

    methodBuilder.addStatement("return $L", PATH_TEMPLATE_FIELD);

    return methodBuilder.build();
  }

  private MethodSpec generateGetRequestBuilderMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_REQUEST_BUILDER_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(RestRequestBuilder.class)
        .addAnnotation(Override.class)
        .addParameter(String.class, "path");

    // The HTTP method is uppercased to match an enum constant name, so "get" becomes
    // HttpConstants.Method.GET. The name connection is not declared by this generator, so the
    // generated body depends on it resolving inside the generated class.
    methodBuilder
        .addStatement("return new $T(connection.getBaseUri(), path, $T.$L)", RestRequestBuilder.class, HttpConstants.Method.class,
                      trigger.getOperation().getHttpMethod().toUpperCase());

    return methodBuilder.build();
  }

  private MethodSpec generateGetParameterBindingMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PARAMETER_BINDING_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(RequestParameterBinding.class)
        .addAnnotation(Override.class);

    methodBuilder.addStatement("$1T $2L = new $1T()", RequestParameterBinding.class,
                               PARAMETER_BINDING_LOCAL_VARIABLE);
    // A null bindings list still yields a valid, empty binding object.
    if (trigger.getParameterBindings() != null) {
      for (ParameterBinding binding : trigger.getParameterBindings()) {
        // Both name and expression are emitted as string literals. For example, a QUERY binding
        // named since produces parameterBinding.addQueryParamBinding("since", "<expression>").
        methodBuilder.addStatement("$L.$L($S, $S)", PARAMETER_BINDING_LOCAL_VARIABLE,
                                   getParameterBindingAddMethodName(binding),
                                   binding.getName(),
                                   binding.getExpression());
      }
    }

    methodBuilder.addStatement("return $1L", PARAMETER_BINDING_LOCAL_VARIABLE);

    return methodBuilder.build();
  }

  private String getParameterBindingAddMethodName(ParameterBinding binding) {
    switch (binding.getParameterType()) {
      case QUERY:
        return ADD_QUERY_BINDING_METHOD;
      case HEADER:
        return ADD_HEADER_BINDING_METHOD;
      case URI:
        return ADD_URI_BINDING_METHOD;
      default:
        // Reached only for a binding type other than the three mapped ones; the exception aborts
        // generation.
        throw new IllegalArgumentException("Parameter type not supported: " + binding.getParameterType());
    }
  }

  /**
   * Each parameter is keyed by its external name, which is the name used in the request. Its value
   * is read from the field whose name was derived exactly as in getParameter, so both must keep
   * using getJavaLowerCamelNameFromXml.
   */
  private MethodSpec generateGetParameterValuesMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PARAMETER_VALUES_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(getParameterValuesMultiMapType())
        .addAnnotation(Override.class);

    // The variable is declared with the full parameterized type but instantiated with the diamond
    // operator on the raw MultiMap class.
    methodBuilder.addStatement("final $T $L = new $T<>()", getParameterValuesMultiMapType(),
                               PARAMETER_VALUES_LOCAL_VARIABLE, MultiMap.class);

    for (TriggerParameter parameter : trigger.getParameters()) {
      methodBuilder
          .addStatement("$L.put($S, $L($L))", PARAMETER_VALUES_LOCAL_VARIABLE, parameter.getExternalName(),
                        GET_TYPED_VALUE_OR_NULL_METHOD, JavaUtils.getJavaLowerCamelNameFromXml(parameter.getInternalName()));
    }

    methodBuilder.addStatement("return $L", PARAMETER_VALUES_LOCAL_VARIABLE);

    return methodBuilder.build();
  }

  /**
   * Builds MultiMap<String, TypedValue<?>>, used both as the return type and as the local variable
   * type.
   */
  private ParameterizedTypeName getParameterValuesMultiMapType() {
    final ParameterizedTypeName wildcardTypedValueType =
        ParameterizedTypeName.get(ClassName.get(TypedValue.class), WildcardTypeName.subtypeOf(Object.class));

    return ParameterizedTypeName.get(ClassName.get(MultiMap.class), ClassName.get(String.class), wildcardTypedValueType);
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateTriggerClass();
  }
}
