package org.mule.connectivity.restconnect.internal.model.security;

import java.util.List;

import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;

/**
 * The user supplies the credentials as the headers and query parameters the spec describes, and
 * they are passed through to each request.
 */
public class PassThroughScheme extends APISecurityScheme {

  public PassThroughScheme(List<Parameter> queryParameters, List<Parameter> headers) {
    super(queryParameters, headers);
  }

  @Override
  public String getSchemeName() {
    return PASS_THROUGH;
  }

  @Override
  public void initializeConfigParameters() {}

  @Override
  protected boolean equalProperties(APISecurityScheme scheme) {
    return sameParameters(scheme);
  }
}
