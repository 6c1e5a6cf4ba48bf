package org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.sdk;

import java.nio.file.Path;

import org.apache.velocity.VelocityContext;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;

/**
 * A parameter of an SDK operation: its Java name and type, and the name it travels under. It is
 * rendered inside its operation.
 */
public class Parameter extends ExtensionEntity {

  private final String name;
  private final TypeDefinition typeDefinition;
  private String externalName;

  public Parameter(String name, TypeDefinition typeDefinition, Path sourcesPath, Path resourcesPath,
                   VelocityContext velocityContext) {
    super(sourcesPath, resourcesPath, velocityContext);
    this.name = name;
    this.typeDefinition = typeDefinition;
    this.externalName = name;
  }

  public Parameter withExternalName(String externalName) {
    this.externalName = externalName;
    return this;
  }

  @Override
  public void generate() {}

  public String getName() {
    return name;
  }

  public String getExternalName() {
    return externalName;
  }

  public TypeDefinition getTypeDefinition() {
    return typeDefinition;
  }

  public boolean isRequired() {
    return typeDefinition.isRequired() && typeDefinition.getDefaultValue() == null;
  }

  public String getDefaultValue() {
    return typeDefinition.getDefaultValue();
  }

  public boolean isContent() {
    return false;
  }

  /**
   * Scalars map to their Java type; a file, or a value with a schema, is a stream or a text.
   */
  public String getJavaType() {
    if (!(typeDefinition.getSource() instanceof PrimitiveTypeSource)) {
      return "String";
    }
    switch (((PrimitiveTypeSource) typeDefinition.getSource()).getType()) {
      case BOOLEAN:
        return "Boolean";
      case INTEGER:
        return "Integer";
      case NUMBER:
        return "Double";
      case FILE:
        return "java.io.InputStream";
      default:
        return "String";
    }
  }
}
