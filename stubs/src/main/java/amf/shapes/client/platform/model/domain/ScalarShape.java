/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.shapes.client.platform.model.domain;

import amf.core.client.platform.model.StrField;

/**
 * A scalar type; its data type is an XML Schema IRI, or one of the shapes vocabulary
 * (http://a.ml/vocabularies/shapes#number, #dateTimeOnly).
 */
public class ScalarShape extends AnyShape {

  private final StrField dataType;

  public ScalarShape(String dataType) {
    this.dataType = new StrField(dataType);
  }

  public StrField dataType() {
    return dataType;
  }
}
