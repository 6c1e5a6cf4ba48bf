/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.core.client.platform.model.domain;

import amf.core.client.platform.model.StrField;

/**
 * One annotation: its name, "library-alias.name" for an annotation of a RAML library, and its value.
 */
public class DomainExtension extends DomainElement {

  private final StrField name;
  private final DataNode extension;

  public DomainExtension(String name, DataNode extension) {
    this.name = new StrField(name);
    this.extension = extension;
  }

  public StrField name() {
    return name;
  }

  public DataNode extension() {
    return extension;
  }
}
