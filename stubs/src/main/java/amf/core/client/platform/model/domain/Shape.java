/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.core.client.platform.model.domain;

import amf.core.client.platform.model.StrField;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A type. The readers resolve every reference, so a shape is never a link.
 */
public abstract class Shape extends DomainElement {

  private StrField name = new StrField(null);
  private StrField description = new StrField(null);
  private StrField defaultValueStr = new StrField(null);
  private final List<StrField> values = new ArrayList<>();

  public Shape withName(String name) {
    this.name = new StrField(name);
    return this;
  }

  public Shape withDescription(String description) {
    this.description = new StrField(description);
    return this;
  }

  public Shape withDefaultValueStr(String defaultValue) {
    this.defaultValueStr = new StrField(defaultValue);
    return this;
  }

  public StrField name() {
    return name;
  }

  public StrField description() {
    return description;
  }

  public StrField defaultValueStr() {
    return defaultValueStr;
  }

  /**
   * The enumerated values.
   */
  public List<StrField> values() {
    return values;
  }

  public boolean isLink() {
    return false;
  }

  public Optional<DomainElement> linkTarget() {
    return Optional.empty();
  }
}
