/*
 * String constants naming the RAML OAuth 2 grant types, written in snake case as RAML specs spell
 * them.
 */
package org.mule.connectivity.restconnect.internal.model.security.naming;

public class RAMLOauth2Flows {

  public static final String IMPLICIT = "implicit";
  public static final String PASSWORD = "password";
  public static final String AUTHORIZATION_CODE = "authorization_code";
  public static final String CLIENT_CREDENTIALS = "client_credentials";
}
