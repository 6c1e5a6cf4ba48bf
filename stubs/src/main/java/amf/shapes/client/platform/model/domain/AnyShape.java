/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.shapes.client.platform.model.domain;

import amf.core.client.platform.model.domain.Shape;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A type of any kind; its JSON schema is rendered by the library that read the spec, on demand.
 */
public class AnyShape extends Shape {

  private final List<Example> examples = new ArrayList<>();
  private Supplier<String> jsonSchema = () -> "{}";

  public AnyShape withJsonSchema(Supplier<String> jsonSchema) {
    this.jsonSchema = jsonSchema;
    return this;
  }

  public List<Example> examples() {
    return examples;
  }

  public String toJsonSchema() {
    return jsonSchema.get();
  }
}
