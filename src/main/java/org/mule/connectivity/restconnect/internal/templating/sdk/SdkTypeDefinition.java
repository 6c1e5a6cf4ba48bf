/*
 * Wraps a connector-model type definition and maps it to the Java types used in generated SDK
 * code. The operation-based constructor takes the operation's input or output metadata. For types
 * that map to InputStream and are not empty, it writes the type's schema into the resources
 * schemas folder and records the resulting resource path, plus the element name for XML schemas.
 * The getters derive the Java type, the parameter type and its JavaPoet TypeName, recursing into
 * array element types to build List type names.
 */
package org.mule.connectivity.restconnect.internal.templating.sdk;

import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorOperation;
import org.mule.connectivity.restconnect.internal.connectormodel.type.ArrayTypeDefinition;
import org.mule.connectivity.restconnect.internal.connectormodel.type.EmptyTypeDefinition;
import org.mule.connectivity.restconnect.internal.connectormodel.type.PrimitiveTypeDefinition;
import org.mule.connectivity.restconnect.internal.connectormodel.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.connectormodel.type.schema.XmlTypeSchema;
import org.mule.connectivity.restconnect.internal.util.FileGenerationUtils;

public class SdkTypeDefinition {

  /**
   * Used both as the directory name under the resources path and as the prefix of the recorded
   * resource path.
   */
  private static final String SCHEMAS_FOLDER = "schemas";

  private final TypeDefinition typeDefinition;
  /**
   * Stays null when built from a bare TypeDefinition or when no schema is generated;
   * SdkAbstractStaticTypeResolver treats a blank path as "no resolver".
   */
  private String schemaPath;
  private String elementName;

  public SdkTypeDefinition(TypeDefinition typeDefinition) {
    this.typeDefinition = typeDefinition;
  }

  public SdkTypeDefinition(SdkConnector sdkConnector, ConnectorOperation operation,
                           boolean input) {
    // The input flag selects input metadata when true and output metadata otherwise.
    this.typeDefinition = input ? operation.getInputMetadata() : operation.getOutputMetadata();

    Path resourcesDir = sdkConnector.getResourcesPath();
    if (typeRequiresSchemaGeneration()) {
      // The path is a slash, the folder, a slash, then the name returned by writeSchema; for a
      // returned "op-input.json" this gives "/schemas/op-input.json".
      this.schemaPath = "/" + SCHEMAS_FOLDER + "/"
          + FileGenerationUtils.writeSchema(this.typeDefinition.getTypeSchema(), operation,
                                            input,
                                            resourcesDir.resolve(SCHEMAS_FOLDER),
                                            sdkConnector.getTypeSchemaPaths());

      this.elementName = buildElementName(this.typeDefinition);
    }
  }

  private String buildElementName(TypeDefinition typeDefinition) {
    // Schemas that are not XML leave the element name null.
    if (typeDefinition.getTypeSchema() instanceof XmlTypeSchema) {
      return ((XmlTypeSchema) typeDefinition.getTypeSchema()).getElementName();
    }
    return null;
  }

  public String getSchemaPath() {
    return this.schemaPath;
  }

  public String getElementName() {
    return this.elementName;
  }

  public Type getJavaType() {
    // Every non-primitive type, including arrays and empty types, maps to InputStream.
    if (typeDefinition instanceof PrimitiveTypeDefinition) {
      return getJavaPrimitiveType((PrimitiveTypeDefinition) typeDefinition);
    } else {
      return InputStream.class;
    }
  }

  private boolean typeRequiresSchemaGeneration() {
    // A STRING primitive maps to String and gets no schema; a FILE primitive, an array or an
    // object maps to InputStream and does get one; an EmptyTypeDefinition is excluded.
    return getJavaType().equals(InputStream.class)
        && !(this.typeDefinition instanceof EmptyTypeDefinition);
  }

  public Type getParameterPrimitiveJavaType() {
    // Arrays are rejected here; getParameterTypeName handles them before it ever calls this
    // method.
    if (this.typeDefinition instanceof ArrayTypeDefinition) {
      throw new IllegalArgumentException("Type is not primitive. Should handle arrays in templating.");
    }

    // FILE primitives, which map to InputStream, and all non-primitive types fall through to the
    // String default below.
    if (this.typeDefinition instanceof PrimitiveTypeDefinition
        && !getJavaType().equals(InputStream.class)) {

      Type javaType = getJavaType();

      // dates sent as text
      if (javaType.equals(Date.class)) {
        return String.class;
      }

      return javaType;
    }

    // Default to String.
    return String.class;
  }

  public TypeName getParameterTypeName() {
    return getParameterTypeName(false);
  }

  private TypeName getParameterTypeName(boolean isInnerType) {
    if (this.typeDefinition instanceof ArrayTypeDefinition) {
      // The element wrapper uses the single-argument constructor, so no schema is written for the
      // element type.
      SdkTypeDefinition sdkTypeDefinition =
          new SdkTypeDefinition(((ArrayTypeDefinition) this.typeDefinition).getInnerType());
      return ParameterizedTypeName.get(ClassName.get(List.class),
                                       sdkTypeDefinition.getParameterTypeName(true));
    } else {
      Type parameterPrimitiveJavaType = getParameterPrimitiveJavaType();
      // A primitive boolean cannot be a type argument, so it is boxed; an array of BOOLEAN becomes
      // List<Boolean>, nested arrays become List<List<...>>, and Double and Integer are already
      // boxed.
      if (isInnerType && parameterPrimitiveJavaType.equals(boolean.class)) {
        return TypeName.get(Boolean.class);
      }
      return TypeName.get(parameterPrimitiveJavaType);
    }
  }

  public boolean isArrayType() {
    return this.typeDefinition instanceof ArrayTypeDefinition;
  }

  public boolean isEnum() {
    return this.typeDefinition.isEnum();
  }

  public List<String> getEnumValues() {
    return this.typeDefinition.getEnumValues();
  }

  private Type getJavaPrimitiveType(PrimitiveTypeDefinition primitiveTypeDefinition) {
    // Any primitive kind not listed here falls to the default and throws.
    switch (primitiveTypeDefinition.getPrimitiveType()) {
      case BOOLEAN:
        return boolean.class;
      case NUMBER:
        return Double.class;
      case INTEGER:
        return Integer.class;
      case DATE:
      case DATE_TIME:
      case DATE_ONLY:
      case DATE_TIME_ONLY:
      case TIME_ONLY:
        return Date.class;
      case FILE:
        return InputStream.class;
      case STRING:
        return String.class;
      default:
        throw new IllegalArgumentException("PrimitiveTypeDefinition not supported : "
            + primitiveTypeDefinition.getPrimitiveType());
    }
  }

}
