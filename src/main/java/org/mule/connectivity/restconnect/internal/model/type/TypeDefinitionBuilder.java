/*
 * Collects the settings of a TypeDefinition and builds it. The constructor fixes the media type,
 * the type source and the required, array and union flags. Description, default value, example,
 * display name and enum values are optional and set through with-methods that each return the same
 * builder, so calls can be chained. Anything left unset reaches the TypeDefinition as null.
 */
package org.mule.connectivity.restconnect.internal.model.type;

import java.util.List;

import javax.ws.rs.core.MediaType;

import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.TypeSource;

public class TypeDefinitionBuilder {

  private final MediaType mediaType;
  private final TypeSource source;
  private final boolean required;
  private final boolean arrayType;
  private final boolean unionType;
  private String description;
  private String defaultValue;
  private String example;
  private String annotatedDisplayName;
  private List<String> enumValues;

  public TypeDefinitionBuilder(MediaType mediaType, TypeSource source, boolean required, boolean arrayType,
                               boolean unionType) {
    this.mediaType = mediaType;
    this.source = source;
    this.required = required;
    this.arrayType = arrayType;
    this.unionType = unionType;
  }

  /**
   * A string type with no media type that is neither an array nor a union and has no optional
   * settings; only the required flag varies.
   */
  public static TypeDefinition buildSimpleStringType(boolean required) {
    return new TypeDefinitionBuilder(null, new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.STRING), required,
                                     false, false).build();
  }

  /**
   * An optional string header, such as the Accept header a connector sends with a fixed value.
   */
  public static TypeDefinition buildHeaderType() {
    return buildSimpleStringType(false);
  }

  public TypeDefinitionBuilder withDescription(String description) {
    this.description = description;
    return this;
  }

  public TypeDefinitionBuilder withDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
    return this;
  }

  public TypeDefinitionBuilder withExample(String example) {
    this.example = example;
    return this;
  }

  public TypeDefinitionBuilder withAnnotatedDisplayName(String annotatedDisplayName) {
    this.annotatedDisplayName = annotatedDisplayName;
    return this;
  }

  public TypeDefinitionBuilder withEnumValues(List<String> enumValues) {
    this.enumValues = enumValues;
    return this;
  }

  /**
   * Each call makes a new TypeDefinition from the current fields, so a builder can be changed and
   * built again.
   */
  public TypeDefinition build() {
    return new TypeDefinition(mediaType, source, required, arrayType, unionType, description, defaultValue, example,
                              annotatedDisplayName, enumValues);
  }
}
