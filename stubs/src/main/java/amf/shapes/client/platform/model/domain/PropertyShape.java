/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.shapes.client.platform.model.domain;

import amf.core.client.platform.model.domain.Shape;

/**
 * A property of an object type: its name and its type.
 */
public class PropertyShape extends Shape {

  private final Shape range;

  public PropertyShape(String name, Shape range) {
    this.range = range;
    withName(name);
  }

  public Shape range() {
    return range;
  }
}
