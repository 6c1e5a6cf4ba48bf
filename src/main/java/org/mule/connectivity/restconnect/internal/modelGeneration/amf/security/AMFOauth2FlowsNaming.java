/*
 * Decides whether an AMF OAuth 2.0 flow is an authorization code grant or a client credentials
 * grant. Each public check passes its RAML, OAS 2 and OAS 3 names to one shared comparison. That
 * comparison prefers the flow's own name and falls back to the grants declared in the settings.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.amf.security;

import amf.apicontract.client.platform.model.domain.security.OAuth2Flow;
import amf.apicontract.client.platform.model.domain.security.OAuth2Settings;

import java.util.Arrays;

import org.mule.connectivity.restconnect.internal.model.security.naming.OAS2Oauth2Flows;
import org.mule.connectivity.restconnect.internal.model.security.naming.OAS3Oauth2Flows;
import org.mule.connectivity.restconnect.internal.model.security.naming.RAMLOauth2Flows;

/**
 * Tells the grant of an OAuth 2.0 flow by its name in any of the specs, case ignored; a flow
 * without a name takes the grants of its settings.
 */
public class AMFOauth2FlowsNaming {

  public static boolean isAuthorizationCode(OAuth2Settings settings, OAuth2Flow flow) {
    return isFlow(settings, flow, RAMLOauth2Flows.AUTHORIZATION_CODE, OAS2Oauth2Flows.ACCESS_CODE,
                  OAS3Oauth2Flows.AUTHORIZATION_CODE);
  }

  public static boolean isClientCredentials(OAuth2Settings settings, OAuth2Flow flow) {
    return isFlow(settings, flow, RAMLOauth2Flows.CLIENT_CREDENTIALS, OAS2Oauth2Flows.APPLICATION,
                  OAS3Oauth2Flows.CLIENT_CREDENTIALS);
  }

  private static boolean isFlow(OAuth2Settings settings, OAuth2Flow flow, String... names) {
    // An explicit flow name decides on its own, and the settings' grants are read only when the
    // flow has no name. So a flow named "implicit" gives false even if the settings also list
    // authorization_code.
    if (flow.flow().nonEmpty()) {
      return Arrays.stream(names).anyMatch(name -> name.equalsIgnoreCase(flow.flow().value()));
    }
    return settings.authorizationGrants().stream()
        .anyMatch(grant -> Arrays.stream(names).anyMatch(name -> name.equalsIgnoreCase(grant.value())));
  }
}
