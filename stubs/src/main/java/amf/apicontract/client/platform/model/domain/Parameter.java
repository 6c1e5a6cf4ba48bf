/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform.model.domain;

import amf.core.client.platform.model.BoolField;
import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import amf.core.client.platform.model.domain.Shape;

public class Parameter extends DomainElement {

  private final StrField parameterName;
  private final BoolField required;
  private final StrField description;
  private final Shape schema;

  public Parameter(String parameterName, boolean required, String description, Shape schema) {
    this.parameterName = new StrField(parameterName);
    this.required = new BoolField(required);
    this.description = new StrField(description);
    this.schema = schema;
  }

  public StrField parameterName() {
    return parameterName;
  }

  public StrField name() {
    return parameterName;
  }

  public BoolField required() {
    return required;
  }

  public StrField description() {
    return description;
  }

  public Shape schema() {
    return schema;
  }
}
