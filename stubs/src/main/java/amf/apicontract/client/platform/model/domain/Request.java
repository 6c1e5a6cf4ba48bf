/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform.model.domain;

import amf.core.client.platform.model.domain.DomainElement;

import java.util.ArrayList;
import java.util.List;

/**
 * What an operation takes: its URI, query and header parameters, and its bodies.
 */
public class Request extends DomainElement {

  private final List<Parameter> uriParameters = new ArrayList<>();
  private final List<Parameter> queryParameters = new ArrayList<>();
  private final List<Parameter> headers = new ArrayList<>();
  private final List<Payload> payloads = new ArrayList<>();

  public List<Parameter> uriParameters() {
    return uriParameters;
  }

  public List<Parameter> queryParameters() {
    return queryParameters;
  }

  public List<Parameter> headers() {
    return headers;
  }

  public List<Payload> payloads() {
    return payloads;
  }
}
