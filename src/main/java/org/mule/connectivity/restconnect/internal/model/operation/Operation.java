/*
 * A mutable data holder for one API operation, filled through setters and read by the code that
 * generates connectors. The four parameter lists and the security scheme list start empty rather
 * than null, but the setters replace them wholesale, so a null passed in stays null. Part
 * parameters are not stored: they are derived on each call from the input metadata when its source
 * is multipart. The combined parameters list is kept separately and is not rebuilt here from the
 * other lists.
 */
package org.mule.connectivity.restconnect.internal.model.operation;

import java.util.LinkedList;
import java.util.List;

import org.mule.connectivity.restconnect.internal.model.HTTPMethod;
import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.model.typesource.MultipartTypeSource;

/**
 * One operation of the API: a method on a path, with its parameters, bodies and security. Built by
 * OperationBuilder.
 */
public class Operation {

  private String friendlyName;
  private String annotatedDisplayName;
  private String canonicalName;
  private String description;
  private String uri;
  private String httpMethod;
  private List<Parameter> uriParameters = new LinkedList<>();
  private List<Parameter> queryParameters = new LinkedList<>();
  private List<Parameter> headers = new LinkedList<>();
  private List<Parameter> parameters = new LinkedList<>();
  private TypeDefinition inputMetadata;
  private TypeDefinition outputMetadata;
  private List<APISecurityScheme> securitySchemes = new LinkedList<>();
  private boolean userSelectedSecuritySchemes;

  public String getFriendlyName() {
    return friendlyName;
  }

  public void setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
  }

  public String getAnnotatedDisplayName() {
    return annotatedDisplayName;
  }

  public void setAnnotatedDisplayName(String annotatedDisplayName) {
    this.annotatedDisplayName = annotatedDisplayName;
  }

  public String getCanonicalName() {
    return canonicalName;
  }

  public void setCanonicalName(String canonicalName) {
    this.canonicalName = canonicalName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  /**
   * The verb in upper case, e.g. "GET".
   */
  public String getHttpMethod() {
    return httpMethod;
  }

  /**
   * Stores the enum constant's name, so the getter returns the constant exactly as declared; a
   * null argument throws NullPointerException.
   */
  public void setHttpMethod(HTTPMethod httpMethod) {
    this.httpMethod = httpMethod.name();
  }

  public List<Parameter> getUriParameters() {
    return uriParameters;
  }

  public void setUriParameters(List<Parameter> uriParameters) {
    this.uriParameters = uriParameters;
  }

  public List<Parameter> getQueryParameters() {
    return queryParameters;
  }

  public void setQueryParameters(List<Parameter> queryParameters) {
    this.queryParameters = queryParameters;
  }

  public List<Parameter> getHeaders() {
    return headers;
  }

  public void setHeaders(List<Parameter> headers) {
    this.headers = headers;
  }

  /**
   * The parts of a multipart input; empty for any other input.
   */
  public List<Parameter> getPartParameters() {
    // Both checks are needed: an operation may have no input at all, and only a multipart source
    // has parts.
    if (inputMetadata != null && inputMetadata.getSource() instanceof MultipartTypeSource) {
      return ((MultipartTypeSource) inputMetadata.getSource()).getParts();
    }
    // A new empty list on every call, so adding to it does not change the operation.
    return new LinkedList<>();
  }

  /**
   * Query, URI, header and part parameters together, in that order.
   */
  public List<Parameter> getParameters() {
    return parameters;
  }

  /**
   * Stored as given; this class neither derives it from the separate lists nor keeps it in step
   * when they change.
   */
  public void setParameters(List<Parameter> parameters) {
    this.parameters = parameters;
  }

  public TypeDefinition getInputMetadata() {
    return inputMetadata;
  }

  public void setInputMetadata(TypeDefinition inputMetadata) {
    this.inputMetadata = inputMetadata;
  }

  public TypeDefinition getOutputMetadata() {
    return outputMetadata;
  }

  public void setOutputMetadata(TypeDefinition outputMetadata) {
    this.outputMetadata = outputMetadata;
  }

  public List<APISecurityScheme> getSecuritySchemes() {
    return securitySchemes;
  }

  /**
   * Replaces the whole list, so the initial empty list only serves until this is called.
   */
  public void setSecuritySchemes(List<APISecurityScheme> securitySchemes) {
    this.securitySchemes = securitySchemes;
  }

  public boolean isUserSelectedSecuritySchemes() {
    return userSelectedSecuritySchemes;
  }

  public void setUserSelectedSecuritySchemes(boolean userSelectedSecuritySchemes) {
    this.userSelectedSecuritySchemes = userSelectedSecuritySchemes;
  }
}
