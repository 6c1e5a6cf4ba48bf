/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.core.client.platform.model.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the parsed model; its annotations (RAML) or extensions (OAS) are its custom domain
 * properties.
 */
public abstract class DomainElement {

  private final List<DomainExtension> customDomainProperties = new ArrayList<>();

  public List<DomainExtension> customDomainProperties() {
    return customDomainProperties;
  }
}
