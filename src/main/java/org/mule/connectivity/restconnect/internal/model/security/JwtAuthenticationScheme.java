/*
 * Security scheme whose constructor copies three lists into the inherited fields: JWT headers go
 * to the headers, JWT body parameters to the config parameters, and access-token request
 * parameters to the query parameters. Config initialization does nothing, so those copies stay as
 * given.
 */
package org.mule.connectivity.restconnect.internal.model.security;

import java.util.List;

import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;

public class JwtAuthenticationScheme extends APISecurityScheme {

  public JwtAuthenticationScheme(List<Parameter> jwtHeaders, List<Parameter> jwtBody,
      List<Parameter> accessTokenRequestParameters) {
    headers.addAll(jwtHeaders);
    configParameters.addAll(jwtBody);
    queryParameters.addAll(accessTokenRequestParameters);
  }

  @Override
  public String getSchemeName() {
    return "Jwt";
  }

  @Override
  public void initializeConfigParameters() {

  }

  @Override
  protected boolean equalProperties(APISecurityScheme scheme) {
    return false;
  }
}
