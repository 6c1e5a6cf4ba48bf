package org.mule.connectivity.restconnect.internal.modelGeneration.amf;

import amf.core.client.platform.model.domain.Shape;
import amf.shapes.client.platform.model.domain.FileShape;
import amf.shapes.client.platform.model.domain.ScalarShape;

import java.util.HashMap;
import java.util.Map;

import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;

/**
 * Consolidate conversion of {@link amf.shapes.client.platform.model.domain.ScalarShape ScalarShape} and
 * {@link amf.shapes.client.platform.model.domain.FileShape FileShape} to {@link PrimitiveTypeSource PrimitiveTypeSource}
 */
public class PrimitiveMetadataModelFactory {
  /**
   * Only static members are used, so instances are never created.
   */
  private PrimitiveMetadataModelFactory() {}

  /**
   * Keys are full data type IRIs, matched as exact, case-sensitive strings. The map is filled once
   * during class initialisation and only read afterwards.
   */
  private static final Map<String, PrimitiveTypeSource.PrimitiveType> scalarTypeMappings = new HashMap<>();
  static {
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#boolean", PrimitiveTypeSource.PrimitiveType.BOOLEAN);

    // Number is a superset of Integer and Float
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#float", PrimitiveTypeSource.PrimitiveType.NUMBER);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#double", PrimitiveTypeSource.PrimitiveType.NUMBER);
    // AMF's own number type is in the shapes vocabulary, not XML Schema, so it needs its own key.
    scalarTypeMappings.put("http://a.ml/vocabularies/shapes#number", PrimitiveTypeSource.PrimitiveType.NUMBER);

    // Integer is a superset of Byte and Short
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#integer", PrimitiveTypeSource.PrimitiveType.INTEGER);
    // Width and sign are dropped, so int, long and all unsigned and sign-restricted integer types share
    // INTEGER.
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#int", PrimitiveTypeSource.PrimitiveType.INTEGER);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#long", PrimitiveTypeSource.PrimitiveType.INTEGER);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#byte", PrimitiveTypeSource.PrimitiveType.INTEGER);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#short", PrimitiveTypeSource.PrimitiveType.INTEGER);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#unsignedByte", PrimitiveTypeSource.PrimitiveType.INTEGER);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#unsignedInt", PrimitiveTypeSource.PrimitiveType.INTEGER);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#unsignedLong", PrimitiveTypeSource.PrimitiveType.INTEGER);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#unsignedShort", PrimitiveTypeSource.PrimitiveType.INTEGER);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#nonNegativeInteger", PrimitiveTypeSource.PrimitiveType.INTEGER);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#positiveInteger", PrimitiveTypeSource.PrimitiveType.INTEGER);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#nonPositiveInteger", PrimitiveTypeSource.PrimitiveType.INTEGER);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#negativeInteger", PrimitiveTypeSource.PrimitiveType.INTEGER);

    // String is the place to catch a lot of things
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#string", PrimitiveTypeSource.PrimitiveType.STRING);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#base64Binary", PrimitiveTypeSource.PrimitiveType.STRING);
      // OR SHOULD WE ADD A BASE64 BINARY TYPE
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#hexBinary", PrimitiveTypeSource.PrimitiveType.STRING);
      // OR SHOULD WE ADD A BINARY TYPE
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#token", PrimitiveTypeSource.PrimitiveType.STRING);

    // A few date related types
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#dateTime", PrimitiveTypeSource.PrimitiveType.DATE_TIME);
    // dateTimeOnly has no XML Schema counterpart and uses the shapes namespace, so the key must
    // keep that prefix.
    scalarTypeMappings.put("http://a.ml/vocabularies/shapes#dateTimeOnly", PrimitiveTypeSource.PrimitiveType.DATE_TIME_ONLY);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#date", PrimitiveTypeSource.PrimitiveType.DATE_ONLY);
    scalarTypeMappings.put("http://www.w3.org/2001/XMLSchema#time", PrimitiveTypeSource.PrimitiveType.TIME_ONLY);
  }

  /**
   * Create a {@link PrimitiveTypeSource PrimitiveTypeSource} from an
   * {@link amf.shapes.client.platform.model.domain.ScalarShape ScalarShape} or
   * {@link amf.shapes.client.platform.model.domain.FileShape FileShape} model
   * @param shape a {@link amf.shapes.client.platform.model.domain.ScalarShape ScalarShape} or
   * {@link amf.shapes.client.platform.model.domain.FileShape FileShape}
   * @return the corresponding {@link PrimitiveTypeSource PrimitiveTypeSource}
   */
  public static PrimitiveTypeSource createPrimitiveMetadataModel(final Shape shape) {
    PrimitiveTypeSource.PrimitiveType primitiveType = null;

    if (shape instanceof ScalarShape) {
      // A data type missing from the map gives a null primitive type, not an exception.
      primitiveType = scalarTypeMappings.get(((ScalarShape) shape).dataType().value());
    } else if (shape instanceof FileShape) {
      primitiveType = PrimitiveTypeSource.PrimitiveType.FILE;
    }

    // Shapes that are neither scalar nor file also reach here with a null type.
    return new PrimitiveTypeSource(primitiveType);
  }
}
