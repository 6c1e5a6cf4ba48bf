/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform.model.domain.security;

import amf.apicontract.client.platform.model.domain.Parameter;
import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A declared scheme. Its type is the RAML type ("Basic Authentication", "OAuth 2.0", ...) or the
 * OAS one ("http", "apiKey", "oauth2", ...).
 */
public class SecurityScheme extends DomainElement {

  private final StrField name;
  private final StrField type;
  private final Settings settings;
  private final List<Parameter> queryParameters = new ArrayList<>();
  private final List<Parameter> headers = new ArrayList<>();

  public SecurityScheme(String name, String type, Settings settings) {
    this.name = new StrField(name);
    this.type = new StrField(type);
    this.settings = settings;
  }

  public StrField name() {
    return name;
  }

  public StrField type() {
    return type;
  }

  /**
   * Null when the scheme has none.
   */
  public Settings settings() {
    return settings;
  }

  public List<Parameter> queryParameters() {
    return queryParameters;
  }

  public List<Parameter> headers() {
    return headers;
  }
}
