/*
 * Turns the security declarations of an AMF-parsed API into the connector's security scheme models
 * for one operation. getSchemesForOperation resolves the schemes declared on the API, the endpoint
 * and the operation, following links to their targets. getOperationSecuritySchemes picks the most
 * specific level that is non-empty, and getAPISecuritySchemes maps that level's schemes by type
 * into models, dropping equal duplicates. An OAuth 2.0 scheme yields one model per supported
 * grant, OAuth 1.0 yields none, and any unrecognised type becomes a custom scheme carrying its
 * query parameters and headers. With nothing declared anywhere the result is one unsecured scheme,
 * and with declarations that map to nothing an UnsupportedSecuritySchemeException names them.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.amf.security;

import amf.client.model.StrField;
import amf.client.model.domain.EndPoint;
import amf.client.model.domain.OAuth2Settings;
import amf.client.model.domain.Operation;
import amf.client.model.domain.ParametrizedSecurityScheme;
import amf.client.model.domain.SecurityScheme;
import amf.client.model.domain.WebApi;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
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
import org.mule.connectivity.restconnect.internal.modelGeneration.amf.util.AMFParserUtil;

public class SecuritySchemeFactory {

  /**
   * All three levels are resolved before the choice is made, so an operation with its own schemes
   * still has its API and endpoint declarations resolved.
   */
  public static List<APISecurityScheme> getSchemesForOperation(WebApi api, EndPoint endPoint, Operation operation)
      throws UnsupportedSecuritySchemeException {
    List<SecurityScheme> globalSchemes =
        api.security().stream().map(x -> getScheme(x)).collect(Collectors.toList());
    List<SecurityScheme> endPointSchemes =
        endPoint.security().stream().map(x -> getScheme(x)).collect(Collectors.toList());
    List<SecurityScheme> operationSchemes =
        operation.security().stream().map(x -> getScheme((ParametrizedSecurityScheme) x)).collect(Collectors.toList());

    List<APISecurityScheme> operationSecuritySchemes =
        getOperationSecuritySchemes(operationSchemes, endPointSchemes, globalSchemes);
    return operationSecuritySchemes;
  }

  private static List<APISecurityScheme> getOperationSecuritySchemes(List<SecurityScheme> operationSchemes,
                                                                     List<SecurityScheme> endPointSchemes,
                                                                     List<SecurityScheme> globalSchemes)
      throws UnsupportedSecuritySchemeException {
    // Levels are not merged: the first non-empty level replaces the others. For example, if the
    // API declares Basic and the operation declares OAuth 2.0, only the OAuth 2.0 models are
    // returned.
    if (!operationSchemes.isEmpty()) {
      return getAPISecuritySchemes(operationSchemes);
    } else if (!endPointSchemes.isEmpty()) {
      return getAPISecuritySchemes(endPointSchemes);
    } else if (!globalSchemes.isEmpty()) {
      return getAPISecuritySchemes(globalSchemes);
    } else {
      // No level declares anything, so the operation is treated as unsecured.
      List<APISecurityScheme> returnSchemes = new LinkedList<>();
      returnSchemes.add(new UnsecuredScheme());
      return returnSchemes;
    }
  }

  /**
   * Maps each source scheme to zero or more models, in source order.
   */
  private static List<APISecurityScheme> getAPISecuritySchemes(List<SecurityScheme> sourceSchemes)
      throws UnsupportedSecuritySchemeException {
    List<APISecurityScheme> returnSchemes = new LinkedList<>();
    for (SecurityScheme scheme : sourceSchemes) {
      List<APISecurityScheme> generatedSchemes = createSecuritySchemes(scheme);
      for (APISecurityScheme generatedScheme : generatedSchemes) {
        // Duplicates are judged by the models' equals, so the first occurrence is kept and later
        // equal models are skipped.
        if (returnSchemes.stream().noneMatch(x -> x.equals(generatedScheme))) {
          returnSchemes.add(generatedScheme);
        }
      }
    }
    // This only fires when schemes were declared but every one mapped to an empty list. Examples
    // are only OAuth 1.0, or OAuth 2.0 with no authorization_code or client_credentials grant.
    if (!sourceSchemes.isEmpty() && returnSchemes.isEmpty()) {
      throw new UnsupportedSecuritySchemeException(
          "None of the specified security schemes ( " + listSchemes(sourceSchemes) + ") are supported.");
    }
    return returnSchemes;
  }

  private static List<APISecurityScheme> createSecuritySchemes(SecurityScheme scheme) {
    ArrayList<APISecurityScheme> apiSecuritySchemes = new ArrayList<>();
    // A scheme without a type value maps to an unsecured model rather than a custom one.
    if (!scheme.type().nonEmpty()) {
      apiSecuritySchemes.add(new UnsecuredScheme());
      return apiSecuritySchemes;
    }
    switch (scheme.type().value()) {
      case "Basic Authentication":
        apiSecuritySchemes.add(new BasicAuthScheme());
        return apiSecuritySchemes;
      case "Digest Authentication":
        apiSecuritySchemes.add(new DigestAuthenticationScheme());
        return apiSecuritySchemes;
      // Returns an empty list, so the scheme adds nothing and may trigger the exception in
      // getAPISecuritySchemes.
      case "OAuth 1.0":
        // OAuth 1.0 is not supported
        return apiSecuritySchemes;
      case "OAuth 2.0":
        // The settings are cast to OAuth2Settings on the assumption that an OAuth 2.0 scheme
        // carries OAuth 2.0 settings.
        OAuth2Settings oAuth2Settings = (OAuth2Settings) (scheme.settings());
        // Each supported grant adds its own model, and other grant strings are skipped. For
        // example, grants [authorization_code, implicit, client_credentials] give two models.
        for (StrField grant : oAuth2Settings.authorizationGrants()) {
          String stringGrant = grant.value();
          if (stringGrant.equals("authorization_code")) {
            apiSecuritySchemes.add(buildOAuth2AuthorizationCodeSecurityScheme(oAuth2Settings));
          } else if (stringGrant.equals("client_credentials")) {
            apiSecuritySchemes.add(buildOAuth2ClientCredentialsSecurityScheme(oAuth2Settings));
          }
        }
        return apiSecuritySchemes;
      case "Pass Through":
        apiSecuritySchemes.add(buildPassThroughSecurityScheme(scheme));
        return apiSecuritySchemes;
      // Any type string not matched above becomes a custom scheme built from the scheme's query
      // parameters and headers.
      default:
        apiSecuritySchemes.add(buildCustomAuthenticationScheme(scheme));
        return apiSecuritySchemes;
    }
  }

  /**
   * For a linked scheme the link target is used, so type, settings and parameters come from the
   * referenced declaration.
   */
  private static SecurityScheme getScheme(ParametrizedSecurityScheme securityScheme) {
    return securityScheme.scheme().isLink() && securityScheme.scheme().linkTarget() != null
        ? (SecurityScheme) securityScheme.scheme().linkTarget().get()
        : securityScheme.scheme();
  }

  /**
   * Builds the same parameter lists as the custom scheme; only the resulting model class differs.
   */
  private static PassThroughScheme buildPassThroughSecurityScheme(SecurityScheme securityScheme) {
    List<Parameter> queryParameters = AMFParserUtil.getParameterList(securityScheme.queryParameters());
    List<Parameter> headers = AMFParserUtil.getParameterList(securityScheme.headers());
    return new PassThroughScheme(queryParameters, headers);
  }

  private static CustomAuthenticationScheme buildCustomAuthenticationScheme(SecurityScheme securityScheme) {
    List<Parameter> queryParameters = AMFParserUtil.getParameterList(securityScheme.queryParameters());
    List<Parameter> headers = AMFParserUtil.getParameterList(securityScheme.headers());
    return new CustomAuthenticationScheme(queryParameters, headers);
  }

  /**
   * The grant list is fixed to the single grant this model represents, whatever other grants the
   * settings declare. Scopes are reduced to their names.
   */
  private static OAuth2AuthorizationCodeScheme buildOAuth2AuthorizationCodeSecurityScheme(OAuth2Settings settings) {
    String authorizationUri = settings.authorizationUri().value();
    String accessTokenUri = settings.accessTokenUri().value();
    List<String> authorizationGrants = Arrays.asList(new String[] {"authorization_code"});
    List<String> scopes = settings.scopes().stream().map(s -> s.name().value()).collect(Collectors.toList());
    return new OAuth2AuthorizationCodeScheme(authorizationUri, accessTokenUri, authorizationGrants, scopes);
  }

  private static OAuth2ClientCredentialsScheme buildOAuth2ClientCredentialsSecurityScheme(OAuth2Settings settings) {
    String authorizationUri = settings.authorizationUri().value();
    String accessTokenUri = settings.accessTokenUri().value();
    List<String> authorizationGrants = Arrays.asList(new String[] {"client_credentials"});
    List<String> scopes = settings.scopes().stream().map(s -> s.name().value()).collect(Collectors.toList());
    return new OAuth2ClientCredentialsScheme(authorizationUri, accessTokenUri, authorizationGrants, scopes);
  }

  /**
   * Builds the text for the unsupported-schemes message. Each scheme adds its name, a colon and
   * its type, then ". ". For OAuth 2.0 with settings, " :" and each grant preceded by a space come
   * before the ". ".
   */
  private static String listSchemes(List<SecurityScheme> securitySchemes) {
    StringBuilder builder = new StringBuilder();
    for (SecurityScheme securityScheme : securitySchemes) {
      builder.append(securityScheme.name());
      builder.append(":");
      builder.append(securityScheme.type().value());
      if ("OAuth 2.0".equals(securityScheme.type().value()) && securityScheme.settings() != null) {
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
