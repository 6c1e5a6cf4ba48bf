package org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.sdk;

import java.nio.file.Path;

import org.apache.velocity.VelocityContext;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;
import org.mule.connectivity.restconnect.internal.util.FileGenerationUtils;

/**
 * The body of an SDK operation: a stream, whose schema, when it has one, is written to the schema
 * folder for the operation's input metadata.
 */
public class Content extends Parameter {

  private final String schemaFile;

  public Content(String name, TypeDefinition typeDefinition, Path sourcesPath, Path resourcesPath, Path schemaPath,
                 VelocityContext velocityContext) {
    super(name, typeDefinition, sourcesPath, resourcesPath, velocityContext);
    this.schemaFile = typeDefinition.getSource() instanceof PrimitiveTypeSource ? null
        : FileGenerationUtils.writeSchema(typeDefinition.getSource(), name + "-content-schema", schemaPath);
  }

  @Override
  public boolean isContent() {
    return true;
  }

  @Override
  public String getJavaType() {
    return "java.io.InputStream";
  }

  public String getSchemaFile() {
    return schemaFile;
  }

  @Override
  public boolean isRequired() {
    return false;
  }
}
