/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.shapes.client.platform.model.domain;

import amf.core.client.platform.model.domain.Shape;

import java.util.List;

public class UnionShape extends AnyShape {

  private final List<Shape> anyOf;

  public UnionShape(List<Shape> anyOf) {
    this.anyOf = anyOf;
  }

  public List<Shape> anyOf() {
    return anyOf;
  }
}
