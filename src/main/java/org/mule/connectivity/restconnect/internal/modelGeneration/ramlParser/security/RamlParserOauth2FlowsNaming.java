/*
 * Recognises the OAuth 2 flow names authorization_code and client_credentials, ignoring letter
 * case; null or any other name gives false.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.security;

public class RamlParserOauth2FlowsNaming {

    public static boolean isAuthorizationCode(String flow) {
        return "authorization_code".equalsIgnoreCase(flow);
    }

    public static boolean isClientCredentials(String flow) {
        return "client_credentials".equalsIgnoreCase(flow);
    }
}
