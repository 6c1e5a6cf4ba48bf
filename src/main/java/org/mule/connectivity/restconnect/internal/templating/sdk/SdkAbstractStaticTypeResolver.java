/*
 * Generates, with JavaPoet, the source of one static metadata resolver class for a connector
 * operation, but only when the operation's type has a schema and a non-blank schema path. The
 * constructor decides requiresTypeResolver first and, only when it is true, computes the class
 * name, package, schema path, category name and superclass. applyTemplates then builds a public
 * class that extends that superclass, adds overriding getters that return those strings as
 * literals, and writes it under the computed package. Subclasses supply the superclass, the
 * class-name suffix and the QName value, decide whether getQName is emitted, and may drop the
 * category-name getter.
 */
package org.mule.connectivity.restconnect.internal.templating.sdk;

import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.exception.TemplatingException;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorModel;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorOperation;
import org.mule.connectivity.restconnect.internal.connectormodel.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.templating.JavaTemplateEntity;
import org.mule.connectivity.restconnect.internal.util.JavaUtils;

public abstract class SdkAbstractStaticTypeResolver extends JavaTemplateEntity {

    private static final String GET_SCHEMA_PATH_METHOD_NAME = "getSchemaPath";
    private static final String GET_CATEGORY_NAME_METHOD_NAME = "getCategoryName";
    private static final String GET_QNAME_METHOD_NAME = "getQName";

    /**
     * Final flag that gates everything else; when it is false, className, javaPackage, schemaPath,
     * categoryName and superclass all stay null, so getClassName and getPackage return null.
     */
    protected final boolean requiresTypeResolver;

    private String className;
    private String javaPackage;
    private String schemaPath;
    private String categoryName;
    protected Class<?> superclass;

    public SdkAbstractStaticTypeResolver(Path outputDir, ConnectorModel connectorModel,
                                         ConnectorOperation operation, TypeDefinition typeDefinition,
                                         SdkTypeDefinition sdkTypeDefinition) {
        super(outputDir, connectorModel);
        // Must run before the block below, because the remaining fields are only computed, and
        // only meaningful, when a resolver will be generated.
        this.requiresTypeResolver = buildRequiresTypeResolver(typeDefinition, sdkTypeDefinition);

        if (this.requiresTypeResolver) {
            // buildClassName, buildCategoryName and buildSuperclass call subclass overrides from
            // inside this super constructor, before any subclass field initializers have run, so
            // those overrides must not read subclass instance fields.
            this.className = buildClassName(operation);
            this.javaPackage = buildPackage(connectorModel);
            // Non-blank here, because buildRequiresTypeResolver has already checked it.
            this.schemaPath = sdkTypeDefinition.getSchemaPath();
            this.categoryName = buildCategoryName(operation);
            this.superclass = buildSuperclass(typeDefinition);
        }

    }

    protected abstract Class<?> buildSuperclass(TypeDefinition typeDefinition);

    private boolean buildRequiresTypeResolver(TypeDefinition typeDefinition,
                                              SdkTypeDefinition sdkTypeDefinition) {
        // Both conditions are needed: a schema with a null or whitespace-only path, or a path with
        // no schema, gives false and no class.
        return typeDefinition.getTypeSchema() != null
            && StringUtils.isNotBlank(sdkTypeDefinition.getSchemaPath());
    }

    protected abstract String getClassNameSuffix();

    private String buildClassName(ConnectorOperation operation) {
        // The converted internal name followed by the subclass suffix, so each operation and
        // suffix pair yields its own class name.
        return JavaUtils.getJavaUpperCamelNameFromXml(operation.getInternalName())
            + getClassNameSuffix();
    }

    private String buildCategoryName(ConnectorOperation operation) {
        // Uses the raw internal name, not the camel-case form; for example "get-user" becomes
        // "get-user-type-resolver".
        return operation.getInternalName() + getCategorySuffix();
    }

    /**
     * Default suffix; subclasses may override it to tell their categories apart.
     */
    protected String getCategorySuffix() {
        return "-type-resolver";
    }

    private String buildPackage(ConnectorModel connectorModel) {
        // For base package "org.example" this gives "org.example.internal.operation.metadata".
        return connectorModel.getBasePackage() + ".internal.operation.metadata";
    }

    public String getClassName() {
        return className;
    }

    public boolean getRequiresTypeResolver() {
        return requiresTypeResolver;
    }

    public String getPackage() {
        return javaPackage;
    }

    @Override
    public void applyTemplates() throws TemplatingException {
        // The check keeps generation from touching the fields that stay null when no resolver is
        // needed; in that case no file is written.
        if (requiresTypeResolver) {
            generateTypeResolverClass();
        }
    }

    private void generateTypeResolverClass() throws TemplatingException {
        TypeSpec.Builder typeResolverClassBuilder = TypeSpec
            .classBuilder(this.className)
            .addModifiers(Modifier.PUBLIC)
            .superclass(this.superclass);
        // Always emitted, and marked @Override, so the chosen superclass must declare
        // getSchemaPath or the generated code will not compile.
        addGetSchemaPathMethod(typeResolverClassBuilder);
        if (requiresCategoryNameMethod()) {
            addGetCategoryNameMethod(typeResolverClassBuilder);
        }
        if (requiresQNameMethod()) {
            addGetQNameMethod(typeResolverClassBuilder);
        }
        // The finished type is handed to the inherited writer with the package computed in the
        // constructor.
        writeClassToFile(typeResolverClassBuilder.build(), this.javaPackage);
    }

    private void addGetSchemaPathMethod(TypeSpec.Builder typeResolverClassBuilder) {
        // $S makes JavaPoet emit the value as a quoted, escaped Java string literal.
        CodeBlock methodBody = CodeBlock.builder()
            .addStatement("return $S", this.schemaPath)
            .build();

        MethodSpec getSchemaPathMethod =
            MethodSpec.methodBuilder(GET_SCHEMA_PATH_METHOD_NAME)
                .returns(TypeName.get(String.class))
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class)
                .addCode(methodBody)
                .build();

        typeResolverClassBuilder.addMethod(getSchemaPathMethod);
    }

    private void addGetCategoryNameMethod(TypeSpec.Builder typeResolverClassBuilder) {
        CodeBlock methodBody = CodeBlock.builder()
            .addStatement("return $S", this.categoryName)
            .build();

        MethodSpec getCategoryNameMethod =
            MethodSpec.methodBuilder(GET_CATEGORY_NAME_METHOD_NAME)
                .returns(TypeName.get(String.class))
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class)
                .addCode(methodBody)
                .build();

        typeResolverClassBuilder.addMethod(getCategoryNameMethod);
    }

    private void addGetQNameMethod(TypeSpec.Builder typeResolverClassBuilder) {
        // getQName is called at generation time, and its result is baked into the generated class
        // as a constant literal.
        CodeBlock methodBody = CodeBlock.builder()
            .addStatement("return $S", this.getQName())
            .build();

        MethodSpec getQNameMethod =
            MethodSpec.methodBuilder(GET_QNAME_METHOD_NAME)
                .returns(TypeName.get(String.class))
                .addModifiers(Modifier.PUBLIC)
                .addAnnotation(Override.class)
                .addCode(methodBody)
                .build();

        typeResolverClassBuilder.addMethod(getQNameMethod);
    }

    /**
     * Defaults to true; subclasses override it to leave getCategoryName out.
     */
    protected boolean requiresCategoryNameMethod() {
        return true;
    }

    /**
     * When this returns false, getQName is never called during generation.
     */
    abstract protected boolean requiresQNameMethod();

    abstract protected String getQName();

}
