/*
 * Turns the security declared on an AMF web API, endpoint and operation into the connector's
 * APISecurityScheme models for one operation. getSchemesForOperation flattens the
 * SecurityRequirement entries at each of the three levels into plain SecurityScheme lists and
 * hands them to the shared SecuritySchemeFactory to pick the set that applies. Each picked scheme
 * is then mapped through createSecuritySchemes, which classifies its type string with
 * AMFSecuritySchemesNaming and calls one builder per kind. The results are de-duplicated. An empty
 * selection becomes a single UnsecuredScheme, while a non-empty selection that maps to nothing
 * raises UnsupportedSecuritySchemeException.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.amf.security;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.api.WebApi;
import amf.apicontract.client.platform.model.domain.security.ApiKeySettings;
import amf.apicontract.client.platform.model.domain.security.HttpSettings;
import amf.apicontract.client.platform.model.domain.security.OAuth2Flow;
import amf.apicontract.client.platform.model.domain.security.OAuth2Settings;
import amf.apicontract.client.platform.model.domain.security.ParametrizedSecurityScheme;
import amf.apicontract.client.platform.model.domain.security.SecurityRequirement;
import amf.apicontract.client.platform.model.domain.security.SecurityScheme;
import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.DomainElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.connectivity.restconnect.exception.GenerationException;
import org.mule.connectivity.restconnect.exception.UnsupportedSecuritySchemeException;
import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.model.security.BasicAuthScheme;
import org.mule.connectivity.restconnect.internal.model.security.CustomAuthenticationScheme;
import org.mule.connectivity.restconnect.internal.model.security.DigestAuthenticationScheme;
import org.mule.connectivity.restconnect.internal.model.security.JwtAuthenticationScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2AuthorizationCodeScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2ClientCredentialsScheme;
import org.mule.connectivity.restconnect.internal.model.security.PassThroughScheme;
import org.mule.connectivity.restconnect.internal.model.security.UnsecuredScheme;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinitionBuilder;
import org.mule.connectivity.restconnect.internal.modelGeneration.JsonSchemaPool;
import org.mule.connectivity.restconnect.internal.modelGeneration.amf.util.AMFParserUtil;
import org.mule.connectivity.restconnect.internal.modelGeneration.common.security.SecuritySchemeFactory;

public class AMFSecuritySchemeFactory {

  /**
   * Entry point for one operation: collects the schemes declared at API, endpoint and operation
   * level, keeping each level apart, so that the shared factory can decide which level applies.
   */
  public static List<APISecurityScheme> getSchemesForOperation(WebApi api,
                                                               EndPoint endPoint,
                                                               Operation operation,
                                                               JsonSchemaPool jsonSchemaPool)
      throws GenerationException {
    List<SecurityScheme> globalSchemes = api.security().stream()
        .flatMap(x -> getSchemes(x))
        .collect(Collectors.toList());

    List<SecurityScheme> endPointSchemes = endPoint.security().stream()
        .flatMap(x -> getSchemes(x))
        .collect(Collectors.toList());

    List<SecurityScheme> operationSchemes = operation.security().stream()
        .flatMap(x -> getSchemes(x))
        .collect(Collectors.toList());

    return getOperationSecuritySchemes(operationSchemes, endPointSchemes, globalSchemes, jsonSchemaPool);
  }

  /**
   * If the shared selection returns no schemes, the operation is modelled as unsecured rather than
   * as having no scheme at all, so callers always get a list with at least one element.
   */
  private static List<APISecurityScheme> getOperationSecuritySchemes(List<SecurityScheme> operationSchemes,
                                                                     List<SecurityScheme> endPointSchemes,
                                                                     List<SecurityScheme> globalSchemes,
                                                                     JsonSchemaPool jsonSchemaPool)
      throws GenerationException {
    List<SecurityScheme> securitySchemesForOperation = SecuritySchemeFactory
        .getSecuritySchemesForOperation(operationSchemes, endPointSchemes, globalSchemes);

    if (!securitySchemesForOperation.isEmpty()) {
      return getAPISecuritySchemes(securitySchemesForOperation, jsonSchemaPool);
    }

    List<APISecurityScheme> returnSchemes = new LinkedList<>();
    returnSchemes.add(new UnsecuredScheme());
    return returnSchemes;
  }

  /**
   * Builds models for every selected scheme and keeps only the first of any models that compare
   * equal, so two requirements naming the same scheme produce one entry. Schemes that map to
   * nothing are skipped silently unless every one of them does, in which case generation fails and
   * the message lists what was declared.
   */
  private static List<APISecurityScheme> getAPISecuritySchemes(List<SecurityScheme> sourceSchemes,
                                                               JsonSchemaPool jsonSchemaPool) throws GenerationException {
    List<APISecurityScheme> returnSchemes = new LinkedList<>();
    for (SecurityScheme scheme : sourceSchemes) {
      List<APISecurityScheme> generatedSchemes = createSecuritySchemes(scheme, jsonSchemaPool);
      for (APISecurityScheme generatedScheme : generatedSchemes) {
        if (returnSchemes.stream().noneMatch(x -> x.equals(generatedScheme))) {
          returnSchemes.add(generatedScheme);
        }
      }
    }

    // The sourceSchemes check keeps an empty input from throwing; the caller already turns an
    // empty selection into UnsecuredScheme before reaching here.
    if (!sourceSchemes.isEmpty() && returnSchemes.isEmpty()) {
      throw new UnsupportedSecuritySchemeException("None of the specified security schemes ( " + listSchemes(sourceSchemes)
          + ") are supported.");
    }

    return returnSchemes;
  }

  /**
   * Returns zero or one model per scheme. It is zero when the type matches no branch, for example
   * an OAuth 2.0 scheme with neither supported flow, or an OAuth 1.0 or http/bearer type, which
   * isCustom excludes.
   */
  private static List<APISecurityScheme> createSecuritySchemes(SecurityScheme scheme, JsonSchemaPool jsonSchemaPool)
      throws GenerationException {
    ArrayList<APISecurityScheme> apiSecuritySchemes = new ArrayList<>();
    // A null scheme, which getSchemes can pass through from ParametrizedSecurityScheme::scheme, or
    // a scheme without a type, counts as unsecured.
    if (scheme == null || !scheme.type().nonEmpty()) {
      apiSecuritySchemes.add(new UnsecuredScheme());
    } else {
      String schemeType = scheme.type().value();
      // Only HttpSettings carry an http scheme such as "basic". For other settings it stays null,
      // and the naming checks then compare against null and fail.
      String httpScheme = null;
      if (scheme.settings() instanceof HttpSettings) {
        httpScheme = ((HttpSettings) scheme.settings()).scheme().value();
      }

      // Order matters: isCustom is a catch-all that is true only when no other kind matches, so it
      // must stay last.
      if (AMFSecuritySchemesNaming.isBasicAuth(schemeType, httpScheme)) {
        apiSecuritySchemes.add(new BasicAuthScheme());
      } else if (AMFSecuritySchemesNaming.isPassThrough(schemeType)) {
        apiSecuritySchemes.add(buildPassThroughSecurityScheme(scheme, jsonSchemaPool));
      } else if (AMFSecuritySchemesNaming.isApiKey(schemeType)) {
          apiSecuritySchemes.add(buildApiKeySecurityScheme(scheme, jsonSchemaPool));
      } else if (AMFSecuritySchemesNaming.isOauth2(schemeType)) {
        // The cast assumes any OAuth2-typed scheme carries OAuth2Settings.
        OAuth2Settings oAuth2Settings = (OAuth2Settings) scheme.settings();
        // Takes the first flow that is either authorization code or client credentials, in
        // declaration order; other flow kinds are ignored.
        OAuth2Flow oAuth2Flow = oAuth2Settings.flows().stream()
            .filter(x -> AMFOauth2FlowsNaming.isAuthorizationCode(oAuth2Settings, x)
                || AMFOauth2FlowsNaming.isClientCredentials(oAuth2Settings, x))
            .findFirst().orElse(null);

        if (oAuth2Flow != null) {
          if (AMFOauth2FlowsNaming.isAuthorizationCode(oAuth2Settings, oAuth2Flow)) {
            apiSecuritySchemes.add(buildOAuth2AuthorizationCodeSecurityScheme(scheme, oAuth2Flow));
          } else if (AMFOauth2FlowsNaming.isClientCredentials(oAuth2Settings, oAuth2Flow)) {
            apiSecuritySchemes.add(buildOAuth2ClientCredentialsSecurityScheme(scheme, oAuth2Flow));
          }
        }
      } else if (AMFSecuritySchemesNaming.isDigestAuth(schemeType)) {
        apiSecuritySchemes.add(new DigestAuthenticationScheme());
      } else if (AMFSecuritySchemesNaming.isJwtAuth(schemeType)) {
        apiSecuritySchemes.add(buildJwtAuthenticationScheme(scheme, jsonSchemaPool));
      } else if (AMFSecuritySchemesNaming.isCustom(schemeType, httpScheme)) {
        apiSecuritySchemes.add(buildCustomAuthenticationScheme(scheme, jsonSchemaPool));
      }
    }

    return apiSecuritySchemes;
  }

  /**
   * Only SecurityRequirement elements contribute schemes; any other DomainElement contributes
   * none.
   */
  private static Stream<SecurityScheme> getSchemes(DomainElement domainElement) {
    if (domainElement instanceof SecurityRequirement) {
      SecurityRequirement securityRequirement = (SecurityRequirement) domainElement;
      return securityRequirement.schemes().stream().map(ParametrizedSecurityScheme::scheme);
    }

    return Stream.empty();
  }

  private static PassThroughScheme buildPassThroughSecurityScheme(SecurityScheme securityScheme, JsonSchemaPool jsonSchemaPool)
      throws GenerationException {
    List<Parameter> queryParameters = AMFParserUtil.getParameterList(securityScheme.queryParameters(), ParameterType.SECURITY, jsonSchemaPool);
    List<Parameter> headers = AMFParserUtil.getParameterList(securityScheme.headers(), ParameterType.SECURITY, jsonSchemaPool);

    return new PassThroughScheme(queryParameters, headers);
  }

  /**
   * An API key becomes a pass-through scheme: the declared query parameters and headers, plus one
   * extra required string parameter named by the key settings.
   */
  private static PassThroughScheme buildApiKeySecurityScheme(SecurityScheme securityScheme, JsonSchemaPool jsonSchemaPool)
      throws GenerationException {
    List<Parameter> queryParameters = AMFParserUtil.getParameterList(securityScheme.queryParameters(), ParameterType.SECURITY, jsonSchemaPool);
    List<Parameter> headers = AMFParserUtil.getParameterList(securityScheme.headers(), ParameterType.SECURITY, jsonSchemaPool);

    if (securityScheme.settings() instanceof ApiKeySettings) {
      String in = (((ApiKeySettings) securityScheme.settings()).in()).value();
      String name = ((ApiKeySettings) securityScheme.settings()).name().value();

      // Any location other than "query", case-insensitive, puts the key in a header, so "header",
      // "cookie" or an unknown value all become headers.
      if (in.equalsIgnoreCase("query")) {
        // Appends to the list returned by getParameterList for the declared parameters, so that
        // list must accept additions.
        queryParameters.add(new Parameter(name, ParameterType.SECURITY, TypeDefinitionBuilder.buildSimpleStringType(true)));
      } else {
        headers.add(new Parameter(name, ParameterType.SECURITY, TypeDefinitionBuilder.buildSimpleStringType(true)));
      }
    }

    return new PassThroughScheme(queryParameters, headers);
  }

  private static JwtAuthenticationScheme buildJwtAuthenticationScheme(SecurityScheme securityScheme,
                                                                      JsonSchemaPool jsonSchemaPool)
      throws GenerationException {
    List<Parameter> queryParameters = AMFParserUtil.getParameterList(securityScheme.queryParameters(), ParameterType.SECURITY, jsonSchemaPool);
    List<Parameter> headers = AMFParserUtil.getParameterList(securityScheme.headers(), ParameterType.SECURITY, jsonSchemaPool);

    // The body list is the query parameters followed by the headers; for example, query [a] and
    // headers [b] give body [a, b].
    List<Parameter> body = new LinkedList<>();
    body.addAll(queryParameters);
    body.addAll(headers);

    return new JwtAuthenticationScheme(headers, body, queryParameters);
  }

  private static CustomAuthenticationScheme buildCustomAuthenticationScheme(SecurityScheme securityScheme,
                                                                            JsonSchemaPool jsonSchemaPool)
      throws GenerationException {
    List<Parameter> queryParameters = AMFParserUtil.getParameterList(securityScheme.queryParameters(), ParameterType.SECURITY, jsonSchemaPool);
    List<Parameter> headers = AMFParserUtil.getParameterList(securityScheme.headers(), ParameterType.SECURITY, jsonSchemaPool);

    return new CustomAuthenticationScheme(queryParameters, headers);
  }

  /**
   * The grant is fixed to "authorization_code". Scopes are taken by name from the chosen flow, and
   * the renew-token expression comes from an annotation on the scheme.
   */
  private static OAuth2AuthorizationCodeScheme buildOAuth2AuthorizationCodeSecurityScheme(SecurityScheme securityScheme,
                                                                                           OAuth2Flow oAuth2Flow) {
    List<String> authorizationGrants = Collections.singletonList("authorization_code");
    List<String> scopes = oAuth2Flow.scopes().stream().map(s -> s.name().value()).collect(Collectors.toList());
    String renewTokenExpression = AMFParserUtil.getAnnotatedRenewTokenExpression(securityScheme);

    return new OAuth2AuthorizationCodeScheme(oAuth2Flow.authorizationUri().value(), oAuth2Flow.accessTokenUri().value(),
                                             authorizationGrants, scopes, renewTokenExpression);
  }

  /**
   * Same as the authorization-code builder, but with the grant fixed to "client_credentials".
   */
  private static OAuth2ClientCredentialsScheme buildOAuth2ClientCredentialsSecurityScheme(SecurityScheme securityScheme,
                                                                                          OAuth2Flow oAuth2Flow) {
    List<String> authorizationGrants = Collections.singletonList("client_credentials");
    List<String> scopes = oAuth2Flow.scopes().stream().map(s -> s.name().value()).collect(Collectors.toList());
    String renewTokenExpression = AMFParserUtil.getAnnotatedRenewTokenExpression(securityScheme);

    return new OAuth2ClientCredentialsScheme(oAuth2Flow.authorizationUri().value(), oAuth2Flow.accessTokenUri().value(),
                                             authorizationGrants, scopes, renewTokenExpression);
  }

  /**
   * Formats schemes for the unsupported-scheme error as "name:type. " per scheme. For "OAuth 2.0"
   * types that have settings, " :" and each grant preceded by a space are added before the period,
   * e.g. ":OAuth 2.0 : client_credentials. ".
   */
  private static String listSchemes(List<SecurityScheme> securitySchemes) {
    StringBuilder builder = new StringBuilder();
    for (SecurityScheme securityScheme : securitySchemes) {
      builder.append(securityScheme.name());
      builder.append(":");
      builder.append(securityScheme.type().value());
      if (securityScheme.type().value().equals("OAuth 2.0") && securityScheme.settings() != null) {
        // This cast is reached only for the exact type "OAuth 2.0", which is the same case
        // createSecuritySchemes treats as OAuth2Settings.
        OAuth2Settings settings = (OAuth2Settings) securityScheme.settings();
        builder.append(" :");
        if (settings.authorizationGrants() != null && settings.authorizationGrants().size() > 0) {
          for (StrField grant : settings.authorizationGrants()) {
            builder.append(" ");
            builder.append(grant.value());
          }
        }
      }
      builder.append(". ");
    }

    return builder.toString();
  }

}
