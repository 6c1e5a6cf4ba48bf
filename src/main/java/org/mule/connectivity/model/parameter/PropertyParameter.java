/*
 * Wraps a RAML type declaration as a parameter with a name, required flag, trimmed description and
 * type definition. The constructor derives the type first. Declarations that MetadataModelFactory
 * reports as RAML-defined become JSON schema definitions, falling back to a simple primitive type
 * if schema generation throws. All other declarations map directly to a primitive type. The name
 * getters convert the declared name to Java camel case or XML forms on each call.
 */
package org.mule.connectivity.model.parameter;

import com.google.common.base.Function;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.model.metadata.MetadataModelFactory;
import org.mule.connectivity.model.metadata.definition.JsonTypeDefinition;
import org.mule.connectivity.model.metadata.definition.SimpleTypeDefinition;
import org.mule.connectivity.model.metadata.definition.TypeDefinition;
import org.mule.connectivity.util.ParserUtils;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.internal.utils.Inflector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyParameter {

  private static final Logger logger = LoggerFactory.getLogger(PropertyParameter.class);

  private final TypeDefinition type;
  private final String name;
  private final boolean required;
  private final String description;

  /**
   * Adapter for Guava transforms, turning each TypeDeclaration of a collection into a
   * PropertyParameter.
   */
  public static final class ParameterTransformFunction implements Function<TypeDeclaration, PropertyParameter> {

    @Override
    @Nullable
    public PropertyParameter apply(@Nullable TypeDeclaration input) {
      return new PropertyParameter(input);
    }
  }

  public PropertyParameter(TypeDeclaration input) {
    this.type = buildType(input);
    this.name = input.name();
    this.required = input.required();
    // A missing or blank description is stored as null rather than an empty string.
    this.description = input.description() == null ? null : StringUtils.trimToNull(input.description().value());
  }

  private TypeDefinition buildType(TypeDeclaration input) {

    if (MetadataModelFactory.typeIsDefinedWithRAML(input)) {
      return safelyGetTypeDefinitionFromRAMLType(input);
    }

    return new SimpleTypeDefinition(SimpleTypeDefinition.PrimitiveType.fromString(input.type()));
  }

  private TypeDefinition safelyGetTypeDefinitionFromRAMLType(TypeDeclaration input) {
    try {
      return new JsonTypeDefinition(input.name(), input.toJsonSchema());
    } catch (RuntimeException e) {
      logger.warn("Couldn't generate a type definition for " + input.name());
      return new SimpleTypeDefinition(SimpleTypeDefinition.PrimitiveType.fromString(input.type()));
    }
  }

  public String getName() {
    return name;
  }

  public String getJavaName() {
    return Inflector.lowercamelcase(name);
  }

  public String getJavaClassName() {
    return Inflector.uppercamelcase(name);
  }

  public String getXmlName() {
    return ParserUtils.getXmlName(name);
  }

  public TypeDefinition getType() {
    return type;
  }

  public String getDescription() {
    return description;
  }

  public boolean isRequired() {
    return required;
  }
}
