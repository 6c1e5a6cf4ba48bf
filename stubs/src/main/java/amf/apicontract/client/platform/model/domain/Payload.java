/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform.model.domain;

import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;
import amf.core.client.platform.model.domain.Shape;

/**
 * A body of one media type.
 */
public class Payload extends DomainElement {

  private final StrField mediaType;
  private final Shape schema;

  public Payload(String mediaType, Shape schema) {
    this.mediaType = new StrField(mediaType);
    this.schema = schema;
  }

  public StrField mediaType() {
    return mediaType;
  }

  public Shape schema() {
    return schema;
  }
}
