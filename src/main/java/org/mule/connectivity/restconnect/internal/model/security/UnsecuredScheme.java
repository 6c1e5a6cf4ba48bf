/*
 * Security scheme for operations without authentication. Config initialization resets its
 * parameters to a new empty list, and it counts as equal to any other instance of this class.
 */
package org.mule.connectivity.restconnect.internal.model.security;

import java.util.LinkedList;

public class UnsecuredScheme extends APISecurityScheme {

  @Override
  public String getSchemeName() {
    return "";
  }

  @Override
  public void initializeConfigParameters() {
    configParameters = new LinkedList<>();
  }

  @Override
  protected boolean equalProperties(APISecurityScheme scheme) {
    return scheme instanceof UnsecuredScheme;
  }
}
