/*
 * Maps a RAML 1.0 type declaration to the primitive kind used by the connector model, with one
 * instanceof test per primitive declaration type.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser;

import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;
import org.raml.v2.api.model.v10.datamodel.BooleanTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTimeOnlyTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTimeTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.FileTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.IntegerTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.NumberTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.StringTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TimeOnlyTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;

public class PrimitiveMetadataModelFactory {

  private PrimitiveMetadataModelFactory() {}

  /**
   * The tests run in a fixed order and the first match wins. Integer is tested before Number, so
   * if an integer declaration is also a number declaration it maps to INTEGER rather than NUMBER.
   * Objects, arrays, unions, any other non-primitive declaration, and null all reach the
   * IllegalArgumentException, so callers should pass only declarations already known to be
   * primitive.
   */
  public static PrimitiveTypeSource createPrimitiveMetadataModel(TypeDeclaration typeDeclaration) {
    if (typeDeclaration instanceof BooleanTypeDeclaration) {
      return new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.BOOLEAN);
    } else if (typeDeclaration instanceof DateTimeOnlyTypeDeclaration) {
      return new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.DATE_TIME_ONLY);
    } else if (typeDeclaration instanceof DateTimeTypeDeclaration) {
      return new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.DATE_TIME);
    } else if (typeDeclaration instanceof DateTypeDeclaration) {
      return new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.DATE);
    } else if (typeDeclaration instanceof FileTypeDeclaration) {
      return new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.FILE);
    } else if (typeDeclaration instanceof IntegerTypeDeclaration) {
      return new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.INTEGER);
    } else if (typeDeclaration instanceof NumberTypeDeclaration) {
      return new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.NUMBER);
    } else if (typeDeclaration instanceof StringTypeDeclaration) {
      return new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.STRING);
    } else if (typeDeclaration instanceof TimeOnlyTypeDeclaration) {
      return new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.TIME_ONLY);
    }
    throw new IllegalArgumentException("Type declaration isn't from a primitive type.");
  }
}
