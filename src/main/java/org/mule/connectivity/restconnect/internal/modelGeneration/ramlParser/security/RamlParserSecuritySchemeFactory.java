/*
 * Converts the security declarations of one RAML operation into the connector model's security
 * scheme objects. getOperationSecuritySchemes gathers the schemes referenced at API, resource and
 * method level and lets SecuritySchemeFactory pick the set that applies. Each picked scheme then
 * goes through createSecuritySchemes, which checks the scheme type and hands it to a dedicated
 * builder. Pass-through and custom schemes take query parameters and headers from describedBy,
 * OAuth 2.0 schemes read their settings, and JWT schemes are read from a structured annotation by
 * small path and property helpers that give null or an empty Optional for missing nodes. The class
 * holds no state, and every method is static.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.security;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;
import org.mule.connectivity.restconnect.internal.modelGeneration.JsonSchemaPool;
import org.mule.connectivity.restconnect.internal.modelGeneration.common.security.SecuritySchemeFactory;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils;
import org.raml.v2.api.model.v10.api.Api;
import org.raml.v2.api.model.v10.datamodel.TypeInstance;
import org.raml.v2.api.model.v10.datamodel.TypeInstanceProperty;
import org.raml.v2.api.model.v10.methods.Method;
import org.raml.v2.api.model.v10.resources.Resource;
import org.raml.v2.api.model.v10.security.SecurityScheme;
import org.raml.v2.api.model.v10.security.SecuritySchemePart;
import org.raml.v2.api.model.v10.system.types.Reference;

/**
 * Turns the RAML security schemes of an operation into APISecurityScheme model objects.
 */
public class RamlParserSecuritySchemeFactory {


  /**
   * Global and resource-level schemes are collected here and handed on, so the method-level
   * schemes can be resolved against them.
   */
  public static List<APISecurityScheme> getOperationSecuritySchemes(Api api, Method method, JsonSchemaPool jsonSchemaPool) throws Exception {
    // Each securedBy entry is unwrapped to its SecurityScheme, and a null entry stays null in the
    // list rather than being dropped, so that createSecuritySchemes can later turn it into an
    // UnsecuredScheme.
    List<SecurityScheme> globalSchemes = api.securedBy().stream()
            .map(x -> x != null ? x.securityScheme() : null).collect(Collectors.toList());

    // Only the securedBy list of the resource that owns this method is read for the resource
    // level.
    Resource endPoint = method.resource();
    List<SecurityScheme> endPointSchemes = endPoint.securedBy().stream()
            .map(x -> x != null ? x.securityScheme() : null).collect(Collectors.toList());

    // The method-level schemes are not read here; getMethodSecuritySchemes reads them itself and
    // combines them with the two lists built above.
    return getMethodSecuritySchemes(method, endPointSchemes, globalSchemes, jsonSchemaPool);
  }

  /**
   * Converts each source scheme and keeps only distinct results, in first-seen order.
   */
  private static List<APISecurityScheme> getAPISecuritySchemes(List<SecurityScheme> sourceSchemes,
                                                               JsonSchemaPool jsonSchemaPool) throws Exception
  {
    // A LinkedList keeps insertion order, so the result follows the order of the source list and,
    // within one OAuth 2.0 scheme, the order of its grants.
    List<APISecurityScheme> returnSchemes = new LinkedList<APISecurityScheme>();
    for (SecurityScheme scheme : sourceSchemes)
    {
      // An unsupported scheme type yields an empty list here and simply adds nothing to the
      // result.
      List<APISecurityScheme> generatedSchemes = createSecuritySchemes(scheme, jsonSchemaPool);
      for (APISecurityScheme generatedScheme : generatedSchemes)
      {
        //do not want repeated schemes
        if (returnSchemes.stream().noneMatch(x -> x.equals(generatedScheme)))
        {
          // A generated scheme is added only when no earlier result is equal to it under equals,
          // so the first occurrence wins and later equal ones are dropped.
          returnSchemes.add(generatedScheme);
        }
      }
    }

    //Note: This happens if none of the security schemes is supported
    if (!sourceSchemes.isEmpty() && returnSchemes.isEmpty())
    {
      // Thrown only when the input had at least one scheme and none of them converted, for example
      // a single scheme whose type matches no branch in createSecuritySchemes; an empty input
      // returns an empty list instead.
      throw new UnsupportedSecuritySchemeException("None of the specified security schemes ( " +
              listSchemes(sourceSchemes) + ") are supported.");
    }
    // The result can be shorter than the input when duplicates or unsupported schemes are dropped,
    // or longer when one OAuth 2.0 scheme lists both supported grants.
    return returnSchemes;
  }

  /**
   * When SecuritySchemeFactory returns no schemes, the operation gets a single UnsecuredScheme.
   */
  private static List<APISecurityScheme> getMethodSecuritySchemes(Method method,
                                                                  List<SecurityScheme> endPointSchemes,
                                                                  List<SecurityScheme> globalSchemes,
                                                                  JsonSchemaPool jsonSchemaPool) throws Exception {
    // Same unwrapping as at API and resource level, so an explicit null entry survives as null.
    List<SecurityScheme> methodSchemes = method.securedBy().stream()
            .map(x -> x != null ? x.securityScheme() : null).collect(Collectors.toList());

    // Precedence among method, resource and global schemes is decided entirely by
    // SecuritySchemeFactory; this class only converts the list it returns.
    List<SecurityScheme> securitySchemesForOperation = SecuritySchemeFactory.getSecuritySchemesForOperation(methodSchemes, endPointSchemes, globalSchemes);

    if (!securitySchemesForOperation.isEmpty()) {
      // A non-empty selection either converts to at least one model or ends in
      // UnsupportedSecuritySchemeException from getAPISecuritySchemes.
      return getAPISecuritySchemes(securitySchemesForOperation, jsonSchemaPool);
    }

    // Because of this fallback, this method never hands its caller an empty list.
    List<APISecurityScheme> returnSchemes = new LinkedList<APISecurityScheme>();
    returnSchemes.add(new UnsecuredScheme());
    return returnSchemes;
  }


  /**
   * Returns zero, one or several schemes; OAuth 2.0 yields one per supported grant, so one source
   * scheme may become two models.
   */
  private static List<APISecurityScheme> createSecuritySchemes(SecurityScheme securityScheme,
                                              JsonSchemaPool jsonSchemaPool) throws Exception
  {
    // The list is filled by at most one branch below, except for OAuth 2.0, which may add one
    // entry per supported grant.
    LinkedList<APISecurityScheme> apiSecuritySchemes = new LinkedList<>();
    // A null scheme stands for an explicit "null" in securedBy and maps to an unsecured scheme.
    if (securityScheme == null)
    {
      apiSecuritySchemes.add(new UnsecuredScheme());
      return apiSecuritySchemes;
    }
    // The naming checks below run in a fixed order and the first match wins, so later branches are
    // never tried for a type that an earlier check accepts.
    String schemeType = securityScheme.type();
    if (RamlParserSecuritySchemesNaming.isBasicAuth(schemeType))
    {
      // Basic and digest schemes carry no settings of their own, so they are built with no
      // arguments.
      apiSecuritySchemes.add(new BasicAuthScheme());
    }
    else if (RamlParserSecuritySchemesNaming.isPassThrough(schemeType))
    {
      // Pass-through and custom schemes are built the same way from describedBy; only the
      // resulting model class differs.
      apiSecuritySchemes.add(buildPassThroughSecurityScheme(securityScheme, jsonSchemaPool));
    }
    else if (RamlParserSecuritySchemesNaming.isOauth2(schemeType))
    {
      // Grants other than authorization_code and client_credentials are skipped silently.
      for (String grant : securityScheme.settings().authorizationGrants())
      {
        // Example: grants [authorization_code, implicit, client_credentials] give two models,
        // authorization code first, then client credentials; a scheme listing only implicit gives
        // an empty list, which getAPISecuritySchemes treats as unsupported.
        if (RamlParserOauth2FlowsNaming.isAuthorizationCode(grant))
        {
          apiSecuritySchemes.add(buildOAuth2AuthorizationCodeSecurityScheme(securityScheme));
        }
        else if (RamlParserOauth2FlowsNaming.isClientCredentials(grant))
        {
          apiSecuritySchemes.add(buildOAuth2ClientCredentialsSecurityScheme(securityScheme));
        }
      }
    }
    else if (RamlParserSecuritySchemesNaming.isDigestAuth(schemeType))
    {
      apiSecuritySchemes.add(new DigestAuthenticationScheme());
    }
    else if (RamlParserSecuritySchemesNaming.isJwtAuth(schemeType)) {
      // JWT is the only branch that reads a structured annotation rather than describedBy
      // parameters or settings.
      apiSecuritySchemes.add(buildJwtAuthenticationScheme(securityScheme, jsonSchemaPool));
    }
    else if (RamlParserSecuritySchemesNaming.isCustom(schemeType))
    {
      apiSecuritySchemes.add(buildCustomAuthenticationSecurityScheme(securityScheme, jsonSchemaPool));
    }
    // Empty when the type matches none of the branches.
    return apiSecuritySchemes;
  }

  /**
   * Query parameters and headers declared in describedBy become the parameters a caller must send
   * with each request.
   */
  private static PassThroughScheme buildPassThroughSecurityScheme(SecurityScheme securityScheme,
                                                                  JsonSchemaPool jsonSchemaPool) throws Exception
  {
    SecuritySchemePart describedBy = securityScheme.describedBy();
    // RamlParserUtils does the conversion, using the JSON schema pool for any schema-typed
    // declarations.
    List<Parameter> queryParameters = RamlParserUtils.getParameterList(describedBy.queryParameters(), ParameterType.QUERY, jsonSchemaPool);
    List<Parameter> headers = RamlParserUtils.getParameterList(describedBy.headers(), ParameterType.HEADER, jsonSchemaPool);
    return new PassThroughScheme(queryParameters, headers);
  }


  /**
   * Reads the annotation as a tree: headers alg, typ, cty and custom; claims iss, sub, aud, jti,
   * exp, iat, nbf and custom; then body.parameters and url. Every lookup tolerates missing nodes,
   * so an annotation holding only a url produces empty header and claim lists and a single request
   * parameter.
   */
  private static JwtAuthenticationScheme buildJwtAuthenticationScheme(final SecurityScheme securityScheme,
                                                                      final JsonSchemaPool jsonSchemaPool) throws Exception
  {
    // Only the first annotation of describedBy is read, and get() throws if describedBy has no
    // annotations.
    final TypeInstance root = securityScheme.describedBy().annotations().stream()
            .map(Reference::structuredValue)
            .findFirst()
            .get();

    // Header order is fixed by the sequence of statements below.
    List<Parameter> headers = new ArrayList<>();
    // Each standard header or claim is added only when its path exists in the annotation, and in a
    // fixed order: alg, typ, cty, then any custom entries.
    Optional.ofNullable(get(root, "body.jwt.headers.alg"))
            .map(alg -> parse(alg, "alg", "Encryption Algorithm", "Algorithm used to sign and encrypt the JWT tokens."))
            .ifPresent(headers::add);
    // typ and cty follow the same pattern as alg: the node is looked up by full path and turned
    // into a string parameter by parse.
    Optional.ofNullable(get(root, "body.jwt.headers.typ"))
            .map(typ -> parse(typ, "typ", "Token Media Type",
                              "Header Parameter defined by JWT applications to declare the media type of this complete JWT."))
            .ifPresent(headers::add);
    Optional.ofNullable(get(root, "body.jwt.headers.cty"))
            .map(cty -> parse(cty, "cty", "Token Content Type",
                              "Header Parameter defined by JWT applications to convey structural information about the token."))
            .ifPresent(headers::add);
    // Custom headers come from a "custom" array under body.jwt.headers; a missing headers section
    // gives an empty Optional rather than an error.
    getProperty(get(root, "body.jwt.headers"), "custom")
            .map(TypeInstanceProperty::values)
            .ifPresent(customHeaders -> customHeaders.stream()
                    .map(RamlParserSecuritySchemeFactory::getCustomParameter)
                    .forEach(headers::add));

    // Claims are collected in the order iss, sub, aud, jti, exp, iat, nbf, with custom claims
    // appended last.
    List<Parameter> claims = new ArrayList<>();
    // Holds the body.parameters entries first and the url parameter last.
    List<Parameter> accessTokenRequestParameters = new ArrayList<>();
    // Each lookup walks the path from root again; get returns null for a missing segment, which
    // ofNullable turns into an empty Optional.
    Optional.ofNullable(get(root, "body.jwt.claims.iss"))
            .map(iss -> parse(iss, "iss", "Issuer", "The \"iss\" (issuer) claim identifies the principal that issued the JWT.  The processing of this claim is generally application specific. The \"iss\" value is a case-sensitive string containing a StringOrURI value."))
            .ifPresent(claims::add);
    Optional.ofNullable(get(root, "body.jwt.claims.sub"))
            .map(aud -> parse(aud, "sub", "Subject", "The \"sub\" (subject) claim identifies the principal that is the subject of the JWT."))
            .ifPresent(claims::add);
    Optional.ofNullable(get(root, "body.jwt.claims.aud"))
            .map(aud -> parse(aud, "aud", "Audience", "The \"aud\" (audience) claim identifies the recipients that the JWT is intended for.  Each principal intended to process the JWT MUST identify itself with a value in the audience claim.  If the principal processing the claim does not identify itself with a value in the \"aud\" claim when this claim is present, then the JWT MUST be rejected."))
            .ifPresent(claims::add);
    Optional.ofNullable(get(root, "body.jwt.claims.jti"))
            .map(jti -> parse(jti, "jti", "JWT ID", "The \"jti\" (JWT ID) claim provides a unique identifier for the JWT. The identifier value MUST be assigned in a manner that ensures that there is a negligible probability that the same value will be accidentally assigned to a different data object."))
            .ifPresent(claims::add);
    Optional.ofNullable(get(root, "body.jwt.claims.exp"))
            .map(exp -> parse(exp, "exp", "Expiration Time", "The \"exp\" (expiration time) claim identifies the expiration time on or after which the JWT MUST NOT be accepted for processing."))
            .ifPresent(claims::add);
    Optional.ofNullable(get(root, "body.jwt.claims.iat"))
            .map(iat -> parse(iat, "iat", "Issued At", "The \"iat\" (issued at) claim identifies the time at which the JWT was issued.  This claim can be used to determine the age of the JWT.  Its value MUST be a number containing a NumericDate value."))
            .ifPresent(claims::add);
    Optional.ofNullable(get(root, "body.jwt.claims.nbf"))
            .map(nbf -> parse(nbf, "nbf", "Not Before", "The \"nbf\" (not before) claim identifies the time before which the JWT MUST NOT be accepted for processing.  The processing of the \"nbf\" claim requires that the current date/time MUST be after or equal to the not-before date/time listed in the \"nbf\" claim."))
            .ifPresent(claims::add);
    // Custom claims are built by getCustomParameter, so their name, display name and description
    // come from the annotation entry rather than from fixed text.
    getProperty(get(root, "body.jwt.claims"), "custom")
            .map(TypeInstanceProperty::values)
            .ifPresent(customClaims -> customClaims.stream()
                    .map(RamlParserSecuritySchemeFactory::getCustomParameter)
                    .forEach(claims::add));

    // Entries under body.parameters become extra access-token request parameters, not claims.
    getProperty(get(root, "body"), "parameters")
            .map(TypeInstanceProperty::values)
            .ifPresent(customClaims -> customClaims.stream()
                    .map(RamlParserSecuritySchemeFactory::getCustomParameter)
                    .forEach(accessTokenRequestParameters::add));
    // The token URL becomes a parameter whose only allowed value is the annotated url.
    Optional.ofNullable(get(root, "url"))
            .map(url -> APISecurityScheme.getSecuritySchemeParameter("url",
                                                                     "URL",
                                                                     PrimitiveTypeSource.PrimitiveType.STRING,
                                                                     "Access Token retrieval URL.",
                                                                     null,
                                                                     null,
                                                                     false,
                                                                     false,
                                                                     false,
                                                                     new String[] {url.value().toString()}))
            .ifPresent(accessTokenRequestParameters::add);

    // The lists are passed as headers, claims and then access-token request parameters.
    return new JwtAuthenticationScheme(headers,claims, accessTokenRequestParameters);
  }

  /**
   * Builds a string parameter for a standard JWT field; defaultValue, required, generated and
   * restrictedValues are read from the annotation, with required and generated defaulting to
   * false.
   */
  private static Parameter parse(final TypeInstance instance,
                                 final String name,
                                 final String displayName,
                                 final String description) {
    // Example: an alg node with restrictedValues [HS256, RS256] and required true gives a required
    // string parameter named alg whose allowed values are those two strings; with no
    // restrictedValues the array is empty.
    return APISecurityScheme.getSecuritySchemeParameter(name,
                                                        displayName,
                                                        PrimitiveTypeSource.PrimitiveType.STRING,
                                                        description,
                                                        getStringValue(instance, "defaultValue", null),
                                                        null,
                                                        getBooleanValue(instance, "required", Boolean.FALSE),
                                                        false,
                                                        getBooleanValue(instance, "generated", Boolean.FALSE),
                                                        getProperty(instance, "restrictedValues").map(TypeInstanceProperty::values)
                                                                                                 .map(restrictedValueInstances -> restrictedValueInstances.stream()
                                                                                                         .map(TypeInstance::value)
                                                                                                         .map(String.class::cast)
                                                                                                         .collect(Collectors.toList())
                                                                                                         .toArray(new String[0]))
                                                                                                 .orElse(new String[0]));
  }

  /**
   * The display name falls back to the name when no displayName is given.
   */
  private static Parameter getCustomParameter(final TypeInstance instance) {
    // If the entry has no name property, name is null, and so is the display name, since it falls
    // back to name.
    String name = getStringValue(instance, "name", null);
    // Unlike parse, no generated flag is read for custom entries, and each restricted value is
    // cast to String, so a non-string value throws ClassCastException.
    return APISecurityScheme.getSecuritySchemeParameter(name,
                                                        getStringValue(instance, "displayName", name),
                                                        PrimitiveTypeSource.PrimitiveType.STRING,
                                                        getStringValue(instance, "description", null),
                                                        getStringValue(instance, "defaultValue", null),
                                                        null,
                                                        getBooleanValue(instance, "required", Boolean.FALSE),
                                                        false,
                                                        getProperty(instance, "restrictedValues").map(TypeInstanceProperty::values)
                                                                                                 .map(restrictedValueInstances -> restrictedValueInstances.stream()
                                                                                                         .map(TypeInstance::value)
                                                                                                         .map(String.class::cast)
                                                                                                         .collect(Collectors.toList())
                                                                                                         .toArray(new String[0]))
                                                                                                 .orElse(new String[0]));
  }

  /**
   * Typed wrapper over getValue; option is returned when the key is absent.
   */
  private static String getStringValue(final TypeInstance instance, final String key, final String option) {
    return getValue(instance, String.class, key, option);
  }

  /**
   * Typed wrapper over getValue; callers pass Boolean.FALSE, so a missing flag reads as false.
   */
  private static Boolean getBooleanValue(final TypeInstance instance,final String key, final Boolean option) {
    return getValue(instance, Boolean.class, key, option);
  }
  /**
   * Returns the option when the key is absent; a present value of another type throws
   * ClassCastException from the cast.
   */
  private static <T> T getValue(final TypeInstance instance,final Class<T> type,final String key, final T option) {
    // The chain goes from the named property to its value instance, then to the raw value, then
    // casts it; for example required: true yields Boolean.TRUE, while a missing required property
    // yields option.
    return getProperty(instance, key)
            .map(TypeInstanceProperty::value)
            .map(TypeInstance::value)
            .map(type::cast)
            .orElse(option);
  }

  /**
   * Walks a dot-separated path, so "body.jwt.headers.alg" descends through four nested properties.
   */
  private static TypeInstance get(final TypeInstance instance, final String key) {
    // The list is built fresh for each call because the recursive overload removes elements from
    // it.
    return get(instance, Stream.of(key.split("\\.")).collect(Collectors.toList()));

  }
  /**
   * Returns null as soon as any segment is missing; an empty path returns the instance itself.
   */
  private static TypeInstance get(final TypeInstance instance, final List<String> path) {
    // Base case of the walk; for "body.jwt.headers.alg" the list shrinks from four segments to
    // none, and the node reached at that point is returned.
    if (path.isEmpty()) {
      return instance;
    }
    // Removing the head consumes the path as it recurses, so the list passed in must be mutable
    // and is emptied.
    return getProperty(instance, path.remove(0))
            .map(TypeInstanceProperty::value)
            .map(property -> get(property, path))
            .orElse(null);
  }

  /**
   * Serves both single steps of the path walk and direct lookups of fields such as custom,
   * parameters or restrictedValues.
   */
  private static Optional<TypeInstanceProperty> getProperty(final TypeInstance instance, final String propertyName) {
    // a missing parent section has no properties
    if (instance == null) {
      return Optional.empty();
    }
    // Names are compared case-sensitively, and only the first property with a matching name is
    // used.
    return instance.properties().stream()
            .filter(property -> property.name().equals(propertyName))
            .findFirst();
  }

  /**
   * Built exactly like the pass-through scheme; only the model class differs.
   */
  private static APISecurityScheme buildCustomAuthenticationSecurityScheme(SecurityScheme securityScheme,
                                                                           JsonSchemaPool jsonSchemaPool) throws Exception
  {
    SecuritySchemePart describedBy = securityScheme.describedBy();
    List<Parameter> queryParameters = RamlParserUtils.getParameterList(describedBy.queryParameters(), ParameterType.QUERY, jsonSchemaPool);
    List<Parameter> headers = RamlParserUtils.getParameterList(describedBy.headers(), ParameterType.HEADER, jsonSchemaPool);
    return new CustomAuthenticationScheme(queryParameters, headers);
  }

  /**
   * Every model built here has authorization_code as its only grant, whatever else the source
   * scheme lists.
   */
  private static OAuth2AuthorizationCodeScheme buildOAuth2AuthorizationCodeSecurityScheme(SecurityScheme securityScheme)
  {
    // Both URIs are read from the scheme settings as plain strings through RamlParserUtils.
    String authorizationUri = (RamlParserUtils.getValueFromAnnotableString(securityScheme.settings().authorizationUri()));
    String accessTokenUri = (RamlParserUtils.getValueFromAnnotableString(securityScheme.settings().accessTokenUri()));
    // Each OAuth 2.0 model carries exactly one grant, even when the source scheme lists several.
    List<String> authorizationGrants = Arrays.asList(new String[] {"authorization_code"});
    // Scopes are taken unchanged from the scheme settings.
    List<String> scopes = securityScheme.settings().scopes();
    // The renew-token expression is read from the scheme by RamlParserUtils and passed on as is.
    String renewTokenExpression = RamlParserUtils.getAnnotatedRenewTokenExpression(securityScheme);
    return new OAuth2AuthorizationCodeScheme(authorizationUri, accessTokenUri, authorizationGrants, scopes, renewTokenExpression);
  }

  /**
   * Mirrors the authorization-code builder except for the grant value and the model class.
   */
  private static OAuth2ClientCredentialsScheme buildOAuth2ClientCredentialsSecurityScheme(SecurityScheme securityScheme)
  {
    String authorizationUri = (RamlParserUtils.getValueFromAnnotableString(securityScheme.settings().authorizationUri()));
    String accessTokenUri = (RamlParserUtils.getValueFromAnnotableString(securityScheme.settings().accessTokenUri()));
    List<String> authorizationGrants = Arrays.asList(new String[] {"client_credentials"});
    List<String> scopes = securityScheme.settings().scopes();
    String renewTokenExpression = RamlParserUtils.getAnnotatedRenewTokenExpression(securityScheme);
    return new OAuth2ClientCredentialsScheme(authorizationUri, accessTokenUri, authorizationGrants, scopes, renewTokenExpression);
  }

  /**
   * Builds the error text as "type<name>. " per scheme, with OAuth 2.0 grants listed after " :".
   */
  private static String listSchemes(List<SecurityScheme> securitySchemes)
  {
    // Example: a Digest scheme named d followed by an OAuth 2.0 scheme named o with grants
    // implicit and password gives "Digest<d>. OAuth 2.0<o> : implicit password. ".
    StringBuilder builder = new StringBuilder();
    for (SecurityScheme securityScheme : securitySchemes)
    {
      // A null scheme in the list would throw a NullPointerException here.
      builder.append(securityScheme.type());
      builder.append("<");
      builder.append(securityScheme.name());
      builder.append(">");
      // This comparison is case-sensitive, unlike RamlParserSecuritySchemesNaming.isOauth2.
      if (securityScheme.type().equals("OAuth 2.0"))
      {
        // Grants are listed with no filtering, so supported and unsupported grants both appear.
        builder.append(" :");
        for (String grant : securityScheme.settings().authorizationGrants())
        {
          builder.append(" ");
          builder.append(grant);
        }
      }
      // Each entry ends with a period and a space, so the finished text has a trailing space
      // before the closing parenthesis of the error message.
      builder.append(". ");
    }
    return builder.toString();
  }

}
