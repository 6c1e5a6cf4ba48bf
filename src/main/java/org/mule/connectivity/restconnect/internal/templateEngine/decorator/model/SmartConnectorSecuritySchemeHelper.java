/*
 * Picks the one security scheme a smart connector should use from a list, ranking schemes by a
 * fixed priority over their names. The single static method scans the list once per tier and
 * returns the first match, so within a tier the list order decides. A null or empty list yields a
 * new UnsecuredScheme.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.model;

import java.util.List;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2Scheme;
import org.mule.connectivity.restconnect.internal.model.security.UnsecuredScheme;

public class SmartConnectorSecuritySchemeHelper {

    public static APISecurityScheme getPrioritarySecurityScheme(List<APISecurityScheme> schemes) {
        if (schemes == null || schemes.size() == 0) {
            return new UnsecuredScheme();
        }
        for (APISecurityScheme scheme : schemes) {
            if (scheme.getSchemeName().equals("Basic Authentication")) {
                return scheme;
            }
        }
        // OAuth 2.0 schemes rank by grant: any scheme with client_credentials beats any with only
        // authorization_code. For example, [Digest, OAuth with authorization_code] returns the
        // OAuth scheme, and an OAuth scheme with neither grant is passed over by both tiers. The
        // cast relies on each scheme named "OAuth 2.0" being an OAuth2Scheme.
        for (APISecurityScheme scheme : schemes) {
            if (scheme.getSchemeName().equals("OAuth 2.0")) {
                for (String grant : ((OAuth2Scheme) scheme).getAuthorizationGrants()) {
                    if (grant.equals("client_credentials")) {
                        return scheme;
                    }
                }
            }
        }
        for (APISecurityScheme scheme : schemes) {
            if (scheme.getSchemeName().equals("OAuth 2.0")) {
                for (String grant : ((OAuth2Scheme) scheme).getAuthorizationGrants()) {
                    if (grant.equals("authorization_code")) {
                        return scheme;
                    }
                }
            }
        }

        for (APISecurityScheme scheme : schemes) {
            if (scheme.getSchemeName().equals("Pass Through")) {
                return scheme;
            }
        }
        for (APISecurityScheme scheme : schemes) {
            if (scheme.getSchemeName().equals("Digest Authentication")) {
                return scheme;
            }
        }

        for (APISecurityScheme scheme : schemes) {
            if (scheme.getSchemeName().equals("Custom Authentication")) {
                return scheme;
            }
        }
        for (APISecurityScheme scheme : schemes) {
            if (scheme.getSchemeName().equals("")) {
                return scheme;
            }
        }
        // No name matched any tier, so the first scheme in the list is returned.
        return schemes.get(0);
    }

}
