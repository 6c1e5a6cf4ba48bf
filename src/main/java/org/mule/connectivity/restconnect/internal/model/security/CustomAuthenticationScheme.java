package org.mule.connectivity.restconnect.internal.model.security;

import java.util.List;

import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;

/**
 * A scheme of a type the generator does not know: as with Pass Through, its described headers and
 * query parameters are what the user supplies.
 */
public class CustomAuthenticationScheme extends APISecurityScheme {

  public CustomAuthenticationScheme(List<Parameter> queryParameters, List<Parameter> headers) {
    super(queryParameters, headers);
  }

  @Override
  public String getSchemeName() {
    return CUSTOM_AUTHENTICATION;
  }

  @Override
  public void initializeConfigParameters() {}

  @Override
  protected boolean equalProperties(APISecurityScheme scheme) {
    return sameParameters(scheme);
  }
}
