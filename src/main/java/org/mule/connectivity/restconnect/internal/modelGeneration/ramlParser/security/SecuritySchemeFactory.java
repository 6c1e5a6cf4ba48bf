/*
 * Translates the security schemes declared in a RAML 1.0 API into the generator's
 * APISecurityScheme model for a single operation. getOperationSecuritySchemes collects the
 * API-level and resource-level schemes. getMethodSecuritySchemes then picks the most specific
 * non-empty level (method, then resource, then API) and passes it to getAPISecuritySchemes. That
 * method expands each RAML scheme through createSecuritySchemes and drops duplicates. A null
 * securedBy entry becomes an UnsecuredScheme, while OAuth 1.0 and OAuth 2.0 without a supported
 * grant yield nothing; a non-empty level that yields nothing raises
 * UnsupportedSecuritySchemeException, and an operation with no declared schemes is treated as
 * unsecured.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.security;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.connectivity.restconnect.exception.UnsupportedSecuritySchemeException;
import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.model.security.BasicAuthScheme;
import org.mule.connectivity.restconnect.internal.model.security.CustomAuthenticationScheme;
import org.mule.connectivity.restconnect.internal.model.security.DigestAuthenticationScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2AuthorizationCodeScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2ClientCredentialsScheme;
import org.mule.connectivity.restconnect.internal.model.security.PassThroughScheme;
import org.mule.connectivity.restconnect.internal.model.security.UnsecuredScheme;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils;
import org.raml.v2.api.model.v10.api.Api;
import org.raml.v2.api.model.v10.methods.Method;
import org.raml.v2.api.model.v10.resources.Resource;
import org.raml.v2.api.model.v10.security.SecurityScheme;
import org.raml.v2.api.model.v10.security.SecuritySchemePart;

public class SecuritySchemeFactory {

    /**
     * Both outer levels are resolved up front even when the method declares its own schemes;
     * getMethodSecuritySchemes only falls back to them when the method's list is empty.
     */
    public static List<APISecurityScheme> getOperationSecuritySchemes(Api api, Method method) throws UnsupportedSecuritySchemeException {
        // Null entries are kept rather than filtered out, because in RAML a null in securedBy
        // marks unsecured access as allowed, and createSecuritySchemes turns it into an
        // UnsecuredScheme.
        List<SecurityScheme> globalSchemes = api.securedBy().stream().map(x -> x == null ? null : x.securityScheme()).collect(Collectors.toList());
        Resource endPoint = method.resource();
        List<SecurityScheme> endPointSchemes = endPoint.securedBy().stream().map(x -> x == null ? null : x.securityScheme()).collect(Collectors.toList());
        return getMethodSecuritySchemes(method, endPointSchemes, globalSchemes);
    }

    /**
     * Each source scheme may expand to zero, one or two model schemes; they are gathered in
     * first-seen order, and any that equals one already collected is skipped.
     */
    private static List<APISecurityScheme> getAPISecuritySchemes(List<SecurityScheme> sourceSchemes) throws UnsupportedSecuritySchemeException {
        List<APISecurityScheme> returnSchemes = new LinkedList<>();
        for (SecurityScheme scheme : sourceSchemes) {
            List<APISecurityScheme> generatedSchemes = createSecuritySchemes(scheme);
            for (APISecurityScheme generatedScheme : generatedSchemes) {
                if (returnSchemes.stream().noneMatch(x -> x.equals(generatedScheme))) {
                    returnSchemes.add(generatedScheme);
                }
            }
        }
        // Example: securedBy [oauth_1_0] yields no model schemes and throws here, while [null]
        // yields an UnsecuredScheme and does not. Since a null entry always produces a result,
        // reaching the throw means every entry is non-null, so listSchemes can safely call type()
        // on each.
        if (!sourceSchemes.isEmpty() && returnSchemes.isEmpty()) {
            throw new UnsupportedSecuritySchemeException("None of the specified security schemes ( " + listSchemes(sourceSchemes) + ") are supported.");
        }
        return returnSchemes;
    }

    private static List<APISecurityScheme> getMethodSecuritySchemes(Method method, List<SecurityScheme> endPointSchemes, List<SecurityScheme> globalSchemes) throws UnsupportedSecuritySchemeException {
        List<SecurityScheme> methodSchemes = method.securedBy().stream().map(x -> x == null ? null : x.securityScheme()).collect(Collectors.toList());
        // Levels are not merged: a method-level declaration fully overrides the resource's, which
        // overrides the API's, so a method secured by basic ignores a global OAuth 2.0 scheme.
        if (!methodSchemes.isEmpty()) {
            return getAPISecuritySchemes(methodSchemes);
        }
        if (!endPointSchemes.isEmpty()) {
            return getAPISecuritySchemes(endPointSchemes);
        }
        if (!globalSchemes.isEmpty()) {
            return getAPISecuritySchemes(globalSchemes);
        }
        // With this default, the method either returns a non-empty list or throws, since any
        // non-empty level either yields schemes or raises the exception.
        List<APISecurityScheme> returnSchemes = new LinkedList<>();
        returnSchemes.add(new UnsecuredScheme());
        return returnSchemes;
    }

    private static List<APISecurityScheme> createSecuritySchemes(SecurityScheme securityScheme) {
        LinkedList<APISecurityScheme> apiSecuritySchemes = new LinkedList<>();

        if (securityScheme == null) {
            apiSecuritySchemes.add(new UnsecuredScheme());
            return apiSecuritySchemes;
        }

        // The cases match RAML's built-in type names exactly; any other type, including custom x-
        // types, falls to default and is modelled from its describedBy section.
        switch (securityScheme.type()) {
            case "Basic Authentication":
                apiSecuritySchemes.add(new BasicAuthScheme());
                break;
            case "Digest Authentication":
                apiSecuritySchemes.add(new DigestAuthenticationScheme());
                break;
            case "Pass Through":
                apiSecuritySchemes.add(buildPassThroughSecurityScheme(securityScheme));
                break;
            case "OAuth 1.0":
                // OAuth 1.0 is not supported.
                break;
            case "OAuth 2.0":
                // One OAuth 2.0 scheme can yield two model schemes, one per supported grant; other
                // grants are ignored, so a scheme listing only, say, implicit yields nothing here.
                for (String grant : securityScheme.settings().authorizationGrants()) {
                    if (grant.equals("authorization_code")) {
                        apiSecuritySchemes.add(buildOAuth2AuthorizationCodeSecurityScheme(securityScheme));
                    } else if (grant.equals("client_credentials")) {
                        apiSecuritySchemes.add(buildOAuth2ClientCredentialsSecurityScheme(securityScheme));
                    }
                }
                break;
            default:
                apiSecuritySchemes.add(buildCustomAuthenticationSecurityScheme(securityScheme));
        }
        return apiSecuritySchemes;
    }

    /**
     * Pass-through and custom schemes are built the same way from describedBy query parameters and
     * headers; they differ only in the resulting class.
     */
    private static PassThroughScheme buildPassThroughSecurityScheme(SecurityScheme securityScheme) {
        SecuritySchemePart describedBy = securityScheme.describedBy();
        List<Parameter> queryParameters = RamlParserUtils.getParameterList(describedBy.queryParameters());
        List<Parameter> headers = RamlParserUtils.getParameterList(describedBy.headers());
        return new PassThroughScheme(queryParameters, headers);
    }

    private static APISecurityScheme buildCustomAuthenticationSecurityScheme(SecurityScheme securityScheme) {
        SecuritySchemePart describedBy = securityScheme.describedBy();
        List<Parameter> queryParameters = RamlParserUtils.getParameterList(describedBy.queryParameters());
        List<Parameter> headers = RamlParserUtils.getParameterList(describedBy.headers());
        return new CustomAuthenticationScheme(queryParameters, headers);
    }

    /**
     * Each OAuth 2.0 model scheme records only its own grant, not every grant in the RAML
     * settings, while the URIs and scopes are taken from the shared settings.
     */
    private static OAuth2AuthorizationCodeScheme buildOAuth2AuthorizationCodeSecurityScheme(SecurityScheme securityScheme) {
        String authorizationUri = RamlParserUtils.getValueFromAnnotableString(securityScheme.settings().authorizationUri());
        String accessTokenUri = RamlParserUtils.getValueFromAnnotableString(securityScheme.settings().accessTokenUri());
        List<String> authorizationGrants = Arrays.asList(new String[]{"authorization_code"});
        List<String> scopes = securityScheme.settings().scopes();
        return new OAuth2AuthorizationCodeScheme(authorizationUri, accessTokenUri, authorizationGrants, scopes);
    }

    private static OAuth2ClientCredentialsScheme buildOAuth2ClientCredentialsSecurityScheme(SecurityScheme securityScheme) {
        String authorizationUri = RamlParserUtils.getValueFromAnnotableString(securityScheme.settings().authorizationUri());
        String accessTokenUri = RamlParserUtils.getValueFromAnnotableString(securityScheme.settings().accessTokenUri());
        List<String> authorizationGrants = Arrays.asList(new String[]{"client_credentials"});
        List<String> scopes = securityScheme.settings().scopes();
        return new OAuth2ClientCredentialsScheme(authorizationUri, accessTokenUri, authorizationGrants, scopes);
    }

    /**
     * Builds the error-message text as "type<name>" items ended by ". ", and OAuth 2.0 items also
     * list their grants; e.g. OAuth 1.0 named oauth_1_0 renders as "OAuth 1.0<oauth_1_0>. ".
     */
    private static String listSchemes(List<SecurityScheme> securitySchemes) {
        StringBuilder builder = new StringBuilder();
        for (SecurityScheme securityScheme : securitySchemes) {
            builder.append(securityScheme.type());
            builder.append("<");
            builder.append(securityScheme.name());
            builder.append(">");
            if (securityScheme.type().equals("OAuth 2.0")) {
                builder.append(" :");
                for (String grant : securityScheme.settings().authorizationGrants()) {
                    builder.append(" ");
                    builder.append(grant);
                }
            }
            builder.append(". ");
        }
        return builder.toString();
    }
}
