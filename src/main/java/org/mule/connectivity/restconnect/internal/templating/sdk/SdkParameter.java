/*
 * Wraps one connector-model parameter and turns it into JavaPoet pieces for generated SDK code: an
 * annotated method parameter, an annotated field (plain or OAuth), and a source expression that
 * renders the value as a String. An enum-typed parameter also gets its own generated enum class.
 * Its name is fixed at construction against a map from the connector, so parameters with equal
 * value lists share one class. Java types come from the type definition: arrays become List of the
 * inner type, and streams and dates become String. applyTemplates must run for the enum file to be
 * written; the generated members only refer to it by name.
 */
package org.mule.connectivity.restconnect.internal.templating.sdk;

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
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.exception.TemplatingException;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorModel;
import org.mule.connectivity.restconnect.internal.connectormodel.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.connectormodel.type.ArrayTypeDefinition;
import org.mule.connectivity.restconnect.internal.connectormodel.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.templating.JavaTemplateEntity;
import org.mule.connectivity.restconnect.internal.util.JavaUtils;
import org.mule.connectivity.restconnect.internal.webapi.util.XmlUtils;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.OAuthParameter;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.util.NameUtils;

public class SdkParameter extends JavaTemplateEntity {

    private final Parameter parameter;
    private final TypeDefinition typeDefinition;
    /**
     * Stays null for non-enum parameters; only read on enum paths.
     */
    private final String enumClassName;
    private final String enumClassPackage;

    public SdkParameter(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector, String parentJavaName, Parameter parameter) {
        super(outputDir, connectorModel);
        this.parameter = parameter;
        this.typeDefinition = parameter.getTypeDefinition();
        // buildEnumName receives this before construction ends and reads typeDefinition and
        // getJavaName, so parameter and typeDefinition must be assigned first, as the two lines
        // above do.
        this.enumClassName = this.typeDefinition.isEnum() ? buildEnumName(sdkConnector.getEnumValuesName(), parentJavaName, this) : null;
        // Enum classes go under the base package plus ".api.metadata", e.g. base "a.b" gives
        // "a.b.api.metadata".
        this.enumClassPackage = connectorModel.getBasePackage() + ".api.metadata";
    }

    public String getExternalName() {
        return parameter.getExternalName();
    }

    public String getJavaName() {
        // Array parameters get a plural name. A result that is a reserved word gains a "j" prefix,
        // so "class" becomes "jclass" and the generated code still compiles.
        String javaName = JavaUtils.getJavaLowerCamelNameFromXml(parameter.getInternalName());
        if (isArrayType()) {
            javaName = NameUtils.pluralize(javaName);
        }
        if (JavaUtils.isReservedJavaWord(javaName)) {
            return "j" + javaName;
        }
        return javaName;
    }

    public String getDisplayName() {
        return parameter.getDisplayName();
    }

    public String getDescription() {
        return parameter.getDescription();
    }

    public boolean isArrayType() {
        return (typeDefinition instanceof ArrayTypeDefinition);
    }

    private TypeName getTypeName() {
        // Enum parameters use the generated enum class; everything else is mapped from the type
        // definition.
        return parameter.getTypeDefinition().isEnum()
                ? ClassName.get(enumClassPackage, enumClassName)
                : getParameterTypeName(typeDefinition, false);
    }

    /**
     * Recurses through nested arrays, so an array of arrays of strings becomes List<List<String>>.
     * isInnerType marks a generic argument, where a primitive boolean must be boxed to Boolean
     * because type arguments cannot be primitive.
     */
    private static TypeName getParameterTypeName(TypeDefinition typeDefinition, boolean isInnerType) {
        if (typeDefinition instanceof ArrayTypeDefinition) {
            TypeDefinition innerType = ((ArrayTypeDefinition) typeDefinition).getInnerType();
            return ParameterizedTypeName.get(ClassName.get(List.class), getParameterTypeName(innerType, true));
        }

        Type parameterPrimitiveJavaType = getParameterPrimitiveJavaType(typeDefinition);

        if (isInnerType && parameterPrimitiveJavaType.equals(boolean.class)) {
            return TypeName.get(Boolean.class);
        }

        return TypeName.get(parameterPrimitiveJavaType);
    }

    /**
     * Only called for non-array types; getParameterPrimitiveJavaType's caller handles arrays
     * before reaching here, so the exception marks a misuse.
     */
    private static Type getParameterPrimitiveJavaType(TypeDefinition typeDefinition) {
        if (typeDefinition instanceof ArrayTypeDefinition) {
            throw new IllegalArgumentException("Type is not primitive. Should handle arrays in templating.");
        }
        Type javaType = SdkTypeDefinitionUtils.getJavaType(typeDefinition);
        // Stream and date values are exposed to users as plain strings in the generated signature.
        if (javaType.equals(InputStream.class)) {
            return String.class;
        }
        if (javaType.equals(Date.class)) {
            return String.class;
        }
        return javaType;
    }

    @Override
    public void applyTemplates() throws TemplatingException {
        // Only enum parameters produce a file of their own; other parameters contribute through
        // the generate methods instead.
        if (this.typeDefinition.isEnum()) {
            generateEnumClass();
        }
    }

    /**
     * Builds a public enum with a private value field, a constructor that stores it (enum
     * constructors are implicitly private) and getValue returning it. Each constant's Java name is
     * derived from its value, and the raw value is passed as the constructor argument so getValue
     * returns the original string.
     */
    private void generateEnumClass() throws TemplatingException {
        MethodSpec enumConstructor = MethodSpec.constructorBuilder()
                .addParameter(String.class, "value")
                .addCode(CodeBlock.builder()
                        .addStatement("this.value = value")
                        .build())
                .build();

        MethodSpec valueGetterMethod = MethodSpec.methodBuilder("getValue")
                .addModifiers(Modifier.PUBLIC)
                .returns(String.class)
                .addCode(CodeBlock.builder()
                        .addStatement("return value")
                        .build())
                .build();

        TypeSpec.Builder enumClassBuilder = TypeSpec.enumBuilder(enumClassName)
                .addModifiers(Modifier.PUBLIC)
                .addField(String.class, "value", Modifier.PRIVATE)
                .addMethod(enumConstructor)
                .addMethod(valueGetterMethod);

        for (String enumConstant : parameter.getTypeDefinition().getEnumValues()) {
            enumClassBuilder.addEnumConstant(
                    JavaUtils.getJavaConstantNameFromXml(XmlUtils.getXmlName(enumConstant)),
                    TypeSpec.anonymousClassBuilder("$S", enumConstant )
                            .build()
            );
        }

        JavaFile.Builder javaFileBuilder = JavaFile.builder(enumClassPackage, enumClassBuilder.build())
                .skipJavaLangImports(true);
        writeClassToFile(javaFileBuilder.build());
    }

    private static String buildEnumName(Map<List<String>, String> enumValuesName, String parentJavaName, SdkParameter sdkParameter) {
        // Linear search for a key list equal to this parameter's values. List.equals is
        // order-sensitive, so the same values in another order get a separate enum.
        List<String> enumValuesKey = enumValuesName.keySet().stream()
                .filter(x -> x.equals(sdkParameter.typeDefinition.getEnumValues()))
                .findFirst()
                .orElse(null);
        if (enumValuesKey != null) {
            return enumValuesName.get(enumValuesKey); // return existing name
        }

        // A parameter named status yields StatusEnum.
        String parameterNameBasedEnumName = StringUtils.capitalize(sdkParameter.getJavaName()) + "Enum";
        if (!enumValuesName.containsValue(parameterNameBasedEnumName)) { // if name is unique we add it to our known names
            enumValuesName.put(sdkParameter.typeDefinition.getEnumValues(), parameterNameBasedEnumName);
            return parameterNameBasedEnumName;
        }
        // if name is already taken we make it unique by combining it with operation name
        String operationNameBasedEnumName = parentJavaName + parameterNameBasedEnumName;
        enumValuesName.put(sdkParameter.typeDefinition.getEnumValues(), operationNameBasedEnumName);

        return operationNameBasedEnumName;
    }

    public ParameterSpec.Builder generateParameterParameter() {
        // Type and name come from getTypeName and getJavaName, so they match the field and the
        // enum class generated for this parameter.
        ParameterSpec.Builder paramSpecBuilder =
                ParameterSpec.builder(getTypeName(), getJavaName());

        AnnotationSpec optionalAnnotation = getOptionalAnnotation();
        if (optionalAnnotation != null) {
            paramSpecBuilder.addAnnotation(optionalAnnotation);
        }
        // Optional array parameters are also marked NullSafe; generateParameterField adds no such
        // annotation.
        AnnotationSpec nullSafeAnnotation = getNullSafeAnnotation();
        if (nullSafeAnnotation != null) {
            paramSpecBuilder.addAnnotation(nullSafeAnnotation);
        }
        paramSpecBuilder.addAnnotation(getDisplayNameAnnotation());
        AnnotationSpec summaryAnnotation = getSummaryAnnotation();
        if (summaryAnnotation != null) {
            paramSpecBuilder.addAnnotation(summaryAnnotation);
        }

        return paramSpecBuilder;
    }

    public FieldSpec.Builder generateParameterField() {
        // Plain fields carry the SDK Parameter annotation, fully qualified because the imported
        // Parameter is the connector-model class.
        AnnotationSpec parameterAnnotation = AnnotationSpec.builder(org.mule.runtime.extension.api.annotation.param.Parameter.class).build();
        return generateParameterField(parameterAnnotation);
    }

    public FieldSpec.Builder generateOAuthParameterField() {
        // OAuth fields map to the request by the parameter's external name through requestAlias.
        AnnotationSpec parameterAnnotation = AnnotationSpec.builder(OAuthParameter.class)
                .addMember("requestAlias", "$S", parameter.getExternalName()).build();
        return generateParameterField(parameterAnnotation);
    }

    private FieldSpec.Builder generateParameterField(AnnotationSpec parameterAnnotation) {
        FieldSpec.Builder fieldSpecBuilder =
                FieldSpec.builder(getTypeName(), getJavaName())
                        .addAnnotation(parameterAnnotation)
                        .addAnnotation(getDisplayNameAnnotation());

        AnnotationSpec optionalAnnotation = getOptionalAnnotation();
        if (optionalAnnotation != null) {
            fieldSpecBuilder.addAnnotation(optionalAnnotation);
        }
        AnnotationSpec summaryAnnotation = getSummaryAnnotation();
        if (summaryAnnotation != null) {
            fieldSpecBuilder.addAnnotation(summaryAnnotation);
        }

        return fieldSpecBuilder;
    }

    private AnnotationSpec getNullSafeAnnotation() {
        if (!parameter.isRequired() && isArrayType()) {
            return AnnotationSpec.builder(NullSafe.class).build();
        }
        return null;
    }

    private AnnotationSpec getOptionalAnnotation() {
        // A parameter is Optional when not required or when it has a non-blank default, so a
        // required parameter with a default is still Optional.
        if (!parameter.isRequired() || StringUtils.isNotBlank(parameter.getDefaultValue())) {
            AnnotationSpec.Builder optionalBuilder = AnnotationSpec.builder(Optional.class);
            if (StringUtils.isNotBlank(parameter.getDefaultValue())) {
                if (parameter.getTypeDefinition().isEnum()) {
                    // Enum defaults are converted the same way as the constants in
                    // generateEnumClass, so the default names an existing constant rather than the
                    // raw value.
                    optionalBuilder.addMember("defaultValue", "$S", JavaUtils.getJavaConstantNameFromXml(XmlUtils.getXmlName(parameter.getDefaultValue())));
                } else {
                    optionalBuilder.addMember("defaultValue", "$S", parameter.getDefaultValue());
                }
            }
            return optionalBuilder.build();
        }
        return null;
    }

    private AnnotationSpec getDisplayNameAnnotation() {
        return AnnotationSpec.builder(DisplayName.class)
                .addMember("value", "$S", parameter.getDisplayName()).build();
    }

    private AnnotationSpec getSummaryAnnotation() {
        AnnotationSpec summaryAnnotation = null;
        // Summary is only added for a non-blank description, and the text is abbreviated first.
        if (StringUtils.isNotBlank(parameter.getDescription())) {
            summaryAnnotation = AnnotationSpec.builder(Summary.class)
                    .addMember("value", "$S", JavaUtils.abbreviateText(parameter.getDescription())).build();
        }
        return summaryAnnotation;
    }

    /**
     * Returns Java source, not a value. An optional enum named status gives "status != null ?
     * status.getValue() : null"; a required String named name gives just "name".
     */
    public String getStringValueGetter() {
        return getStringValueGetter(typeDefinition, getJavaName(), parameter.isRequired());
    }

    public String getStringValueGetter(String varName) {
        return getStringValueGetter(typeDefinition, varName, parameter.isRequired());
    }

    public String getInnerTypeStringValueGetter(String varName) {
        // Casts without checking, so it is only for array parameters. Elements are treated as
        // required, so no null guard is placed around each element.
        return getStringValueGetter(((ArrayTypeDefinition) typeDefinition).getInnerType(), varName, true);
    }

    private static String getStringValueGetter(TypeDefinition typeDefinition, String varName, boolean required) {
        StringBuilder stringBuilder = new StringBuilder();

        Type javaType = SdkTypeDefinitionUtils.getJavaType(typeDefinition);
        // Opens a ternary guard so that a null input yields null instead of "null" or a
        // NullPointerException.
        if (requiresNullCheck(required, typeDefinition.isEnum(), javaType)) {
            stringBuilder.append(varName).append(" != null ? ");
        }

        // Enums render their original value through the generated getValue, strings pass through,
        // and other types go through String.valueOf.
        if (typeDefinition.isEnum()) {
            stringBuilder.append(varName).append(".getValue()");
        } else if (javaType.equals(String.class)) {
            stringBuilder.append(varName);
        } else {
            stringBuilder.append("String.valueOf(").append(varName).append(")");
        }

        // Uses the same condition as the opening guard so the ternary is always closed when it was
        // opened.
        if (requiresNullCheck(required, typeDefinition.isEnum(), javaType)) {
            stringBuilder.append(" : null");
        }

        return stringBuilder.toString();
    }

    /**
     * Required values never get a guard. Optional enums always do. Otherwise, primitive boolean
     * cannot be null and a String passes through unchanged, so only other types need a guard.
     */
    private static boolean requiresNullCheck(boolean required, boolean isEnum, Type javaType) {
        return !required && ( isEnum || !(javaType.equals(boolean.class) || javaType.equals(String.class)) );
    }
}
