/*
 * Generates a metadata resolver class for one type of an operation, or nothing when no resolver is
 * needed, which by default is when the type is an EmptyTypeDefinition. The constructor settles
 * everything in advance: the superclass, whether a resolver and a schema file are needed, the
 * class name, package and category name. When a schema file is needed, it also writes the schema
 * under the connector's resources "schemas" folder and keeps its path. applyTemplates then builds
 * a public class extending the chosen superclass, adds the getSchemaPath, getCategoryName,
 * getQName and getFormat overrides that the flags and subclass hooks select, and writes the class
 * into the package.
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
import org.mule.connectivity.restconnect.internal.connectormodel.type.EmptyTypeDefinition;
import org.mule.connectivity.restconnect.internal.connectormodel.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.templating.JavaTemplateEntity;
import org.mule.connectivity.restconnect.internal.util.FileGenerationUtils;
import org.mule.connectivity.restconnect.internal.util.JavaUtils;
import org.mule.connectivity.restconnect.internal.webapi.util.XmlUtils;
import org.mule.metadata.api.model.MetadataFormat;

public abstract class SdkAbstractStaticMetadataResolver extends JavaTemplateEntity {

  private static final String GET_SCHEMA_PATH_METHOD_NAME = "getSchemaPath";
  private static final String GET_CATEGORY_NAME_METHOD_NAME = "getCategoryName";
  private static final String GET_QNAME_METHOD_NAME = "getQName";
  private static final String GET_FORMAT_METHOD_NAME = "getFormat";

  /**
   * Both flags are computed once in the constructor; generation reads the stored values rather
   * than calling the hooks again.
   */
  private final boolean requiresMetadataResolver;
  private final boolean requiresToWriteSchema;

  private static final String SCHEMAS_FOLDER = "schemas";

  protected final TypeDefinition typeDefinition;
  /**
   * Each of these fields stays null unless a resolver is needed; schemaPath is also null unless a
   * schema file is written.
   */
  private String schemaPath;
  private String className;
  private String javaPackage;
  private String categoryName;
  protected Class<?> superclass;

  public SdkAbstractStaticMetadataResolver(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                           ConnectorOperation operation, TypeDefinition typeDefinition,
                                           FileGenerationUtils.SchemaNameType schemaNameType, String partName)
      throws TemplatingException {
    super(outputDir, connectorModel);
    this.typeDefinition = typeDefinition;

    // typeDefinition is assigned first because buildSuperclass and buildRequiresMetadataResolver
    // receive or read it.
    superclass = buildSuperclass(typeDefinition);
    requiresMetadataResolver = buildRequiresMetadataResolver();
    requiresToWriteSchema = requiresToWriteSchema();

    if (requiresMetadataResolver) {
      className = buildClassName(operation, partName);
      javaPackage = buildPackage(connectorModel);
      categoryName = buildCategoryName(operation);
      if (requiresToWriteSchema) {
        // The stored path is "/schemas/" followed by whatever writeSchema returns for this
        // operation, part and name type.
        final Path schemasFolder = sdkConnector.getResourcesPath().resolve(SCHEMAS_FOLDER);
        this.schemaPath = "/" + SCHEMAS_FOLDER + "/"
            + FileGenerationUtils.writeSchema(typeDefinition.getTypeSchema(), schemasFolder, operation, schemaNameType,
                                              partName, sdkConnector.getTypeSchemaPaths());
      }
    }
  }

  /**
   * Builds the super class for the MetadataResolver class.
   */
  protected abstract Class<?> buildSuperclass(TypeDefinition typeDefinition) throws TemplatingException;

  /**
   * The suffix goes last in the generated class name, after the operation name and the optional
   * part name.
   */
  protected abstract String getClassNameSuffix();

  private String buildClassName(ConnectorOperation operation, String partName) {
    // A null or blank partName adds nothing, so the name is the camel-cased operation name plus
    // the suffix.
    return JavaUtils.getJavaUpperCamelNameFromXml(operation.getInternalName())
        + (StringUtils.isNotBlank(partName)
            ? JavaUtils.getJavaUpperCamelNameFromXml(XmlUtils.getXmlName(partName)) : "")
        + getClassNameSuffix();
  }

  private static String buildCategoryName(ConnectorOperation operation) {
    // For example, an internal name of "get-users" gives "get-users-type-resolver".
    return operation.getInternalName() + "-type-resolver";
  }

  private String buildPackage(ConnectorModel connectorModel) {
    // For example, a base package of "com.example" gives "com.example.internal.metadata".
    return connectorModel.getBasePackage() + ".internal.metadata";
  }

  /**
   * Null when no resolver is needed, since the constructor then skips buildClassName.
   */
  public String getClassName() {
    return className;
  }

  public String getPackage() {
    return javaPackage;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // When no resolver is needed, no class is written and className and javaPackage remain null.
    if (requiresMetadataResolver) {
      generateMetadataResolverClass();
    }
  }

  private void generateMetadataResolverClass() throws TemplatingException {
    TypeSpec.Builder typeResolverClassBuilder = TypeSpec.classBuilder(this.className)
        .addModifiers(Modifier.PUBLIC)
        .superclass(superclass);

    // getSchemaPath is added only when a schema file was written, so the emitted literal is the
    // path set in the constructor.
    if (requiresToWriteSchema) {
      addGetSchemaPathMethod(typeResolverClassBuilder);
    }

    // getCategoryName is added by default; subclasses can turn it off by overriding
    // requiresCategoryNameMethod.
    if (requiresCategoryNameMethod()) {
      addGetCategoryNameMethod(typeResolverClassBuilder);
    }

    if (requiresQNameMethod()) {
      addGetQNameMethod(typeResolverClassBuilder);
    }

    if (requiresFormatMethod()) {
      addFormatMethod(typeResolverClassBuilder);
    }

    writeClassToFile(typeResolverClassBuilder.build(), this.javaPackage);
  }

  private void addFormatMethod(TypeSpec.Builder typeResolverClassBuilder) {
    CodeBlock methodBody = CodeBlock.builder()
        .addStatement("return new $1T($2S, $2S, $2S)", MetadataFormat.class,
                      typeDefinition.getMediaType().getType() + "/" + typeDefinition.getMediaType().getSubtype())
        .build();
    MethodSpec getFormatMethod = MethodSpec.methodBuilder(GET_FORMAT_METHOD_NAME)
        .returns(TypeName.get(MetadataFormat.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)
        .build();

    typeResolverClassBuilder.addMethod(getFormatMethod);
  }

  private void addGetSchemaPathMethod(TypeSpec.Builder typeResolverClassBuilder) {
    CodeBlock methodBody = CodeBlock.builder()
        .addStatement("return $S", schemaPath)
        .build();
    MethodSpec getSchemaPathMethod = MethodSpec.methodBuilder(GET_SCHEMA_PATH_METHOD_NAME)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)
        .build();
    typeResolverClassBuilder.addMethod(getSchemaPathMethod);
  }

  private void addGetCategoryNameMethod(TypeSpec.Builder typeResolverClassBuilder) {
    CodeBlock methodBody = CodeBlock.builder()
        .addStatement("return $S", categoryName)
        .build();
    MethodSpec getCategoryNameMethod = MethodSpec.methodBuilder(GET_CATEGORY_NAME_METHOD_NAME)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)
        .build();
    typeResolverClassBuilder.addMethod(getCategoryNameMethod);
  }

  private void addGetQNameMethod(TypeSpec.Builder typeResolverClassBuilder) {
    CodeBlock methodBody = CodeBlock.builder()
        .addStatement("return $S", getQName())
        .build();
    MethodSpec getQNameMethod = MethodSpec.methodBuilder(GET_QNAME_METHOD_NAME)
        .returns(TypeName.get(String.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)
        .build();
    typeResolverClassBuilder.addMethod(getQNameMethod);
  }

  /**
   * Defaults to true, so every generated resolver gets getCategoryName unless a subclass overrides
   * this.
   */
  protected boolean requiresCategoryNameMethod() {
    return true;
  }

  protected abstract boolean requiresQNameMethod();

  protected abstract boolean requiresFormatMethod();

  protected abstract String getQName();

  protected boolean buildRequiresMetadataResolver() {
    // By default a resolver is needed for any type except an EmptyTypeDefinition; subclasses may
    // override this rule.
    return !(typeDefinition instanceof EmptyTypeDefinition);
  }

  public boolean getRequiresMetadataResolver() {
    return requiresMetadataResolver;
  }

  protected abstract boolean requiresToWriteSchema();

}
