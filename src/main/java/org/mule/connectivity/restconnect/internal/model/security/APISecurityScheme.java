package org.mule.connectivity.restconnect.internal.model.security;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinitionBuilder;
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;

/**
 * A way an operation authenticates: the headers and query parameters it adds to each request, and
 * the parameters a user configures for it.
 */
public abstract class APISecurityScheme {

  // Scheme names, as the spec types them.
  public static final String BASIC = "Basic Authentication";
  public static final String OAUTH2 = "OAuth 2.0";
  public static final String PASS_THROUGH = "Pass Through";
  public static final String DIGEST_AUTHENTICATION = "Digest Authentication";
  public static final String CUSTOM_AUTHENTICATION = "Custom Authentication";
  public static final String UNSECURED = "";

  protected final List<Parameter> headers = new LinkedList<>();
  protected final List<Parameter> queryParameters = new LinkedList<>();
  protected List<Parameter> configParameters = new LinkedList<>();

  public APISecurityScheme() {
    initializeConfigParameters();
  }

  /**
   * A scheme whose credentials the user supplies as the given query parameters and headers: they
   * are its config parameters too.
   */
  protected APISecurityScheme(List<Parameter> queryParameters, List<Parameter> headers) {
    this();
    this.queryParameters.addAll(queryParameters);
    this.headers.addAll(headers);
    configParameters.addAll(queryParameters);
    configParameters.addAll(headers);
  }

  public abstract String getSchemeName();

  /**
   * Fills the parameters a user configures; called on construction.
   */
  public abstract void initializeConfigParameters();

  /**
   * Called by equals for a scheme of the same class and name.
   */
  protected abstract boolean equalProperties(APISecurityScheme scheme);

  /**
   * A string parameter of a scheme. A generated one is filled by the connector itself, so it is
   * never required from the user; restricted values become the type's enum.
   */
  public static Parameter getSecuritySchemeParameter(String name, String displayName,
                                                     PrimitiveTypeSource.PrimitiveType type, String description,
                                                     String defaultValue, String example, boolean required,
                                                     boolean password, boolean generated, String[] restrictedValues) {
    Parameter parameter = new Parameter(name, ParameterType.SECURITY,
                                        new TypeDefinitionBuilder(null, new PrimitiveTypeSource(type),
                                                                  required && !generated, false, false)
                                                                      .withDescription(description)
                                                                      .withDefaultValue(defaultValue)
                                                                      .withExample(example)
                                                                      .withAnnotatedDisplayName(displayName)
                                                                      .withEnumValues(restrictedValues == null
                                                                          || restrictedValues.length == 0 ? null
                                                                              : Arrays.asList(restrictedValues))
                                                                      .build());
    parameter.setPassword(password);
    return parameter;
  }

  public static Parameter getSecuritySchemeParameter(String name, String displayName,
                                                     PrimitiveTypeSource.PrimitiveType type, String description,
                                                     String defaultValue, String example, boolean required,
                                                     boolean password, String[] restrictedValues) {
    return getSecuritySchemeParameter(name, displayName, type, description, defaultValue, example, required, password,
                                      false, restrictedValues);
  }

  public List<Parameter> getHeaders() {
    return headers;
  }

  public List<Parameter> getQueryParameters() {
    return queryParameters;
  }

  public List<Parameter> getConfigParameters() {
    return configParameters;
  }

  public boolean hasHeaders() {
    return !headers.isEmpty();
  }

  public boolean hasQueryParameters() {
    return !queryParameters.isEmpty();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    return o != null && o.getClass().equals(getClass())
        && ((APISecurityScheme) o).getSchemeName().equals(getSchemeName())
        && equalProperties((APISecurityScheme) o);
  }

  @Override
  public int hashCode() {
    return getClass().hashCode() * 31 + getSchemeName().hashCode();
  }

  /**
   * The user name and password that the user configures.
   */
  protected void addUsernameAndPassword() {
    configParameters.add(getSecuritySchemeParameter("username", "Username", PrimitiveTypeSource.PrimitiveType.STRING,
                                                    "The user name.", null, null, true, false, null));
    configParameters.add(getSecuritySchemeParameter("password", "Password", PrimitiveTypeSource.PrimitiveType.STRING,
                                                    "The password.", null, null, true, true, null));
  }

  /**
   * Whether both schemes have headers and query parameters of the same names, in the same order.
   */
  protected boolean sameParameters(APISecurityScheme scheme) {
    return names(queryParameters).equals(names(scheme.queryParameters)) && names(headers).equals(names(scheme.headers));
  }

  private static List<String> names(List<Parameter> parameters) {
    List<String> names = new LinkedList<>();
    parameters.forEach(parameter -> names.add(parameter.getExternalName()));
    return names;
  }
}
