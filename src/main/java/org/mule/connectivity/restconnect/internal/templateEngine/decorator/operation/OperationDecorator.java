/*
 * Wraps a model Operation so templates can read its names, HTTP method, URI, input and output
 * metadata and parameter lists. Every getter forwards straight to the wrapped operation, and
 * subclasses add the rendering for their connector kind. The model decorator is kept only as extra
 * state for subclasses that need it.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.operation;

import java.util.List;

import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.ModelDecorator;

/**
 * Base of the connector kinds' views of an operation, with the model they belong to when they
 * need it.
 */
public abstract class OperationDecorator {

  protected final Operation operation;
  /**
   * Null when the one-argument constructor is used, so a subclass that reads it must handle its
   * absence.
   */
  protected final ModelDecorator modelDecorator;

  public OperationDecorator(Operation operation, ModelDecorator modelDecorator) {
    this.operation = operation;
    this.modelDecorator = modelDecorator;
  }

  /**
   * Delegates with no model, for decorators that need only the operation itself.
   */
  public OperationDecorator(Operation operation) {
    this(operation, null);
  }

  public String getCanonicalName() {
    return operation.getCanonicalName();
  }

  public String getFriendlyName() {
    return operation.getFriendlyName();
  }

  public String getAnnotatedDisplayName() {
    return operation.getAnnotatedDisplayName();
  }

  public String getDescription() {
    return operation.getDescription();
  }

  public String getHttpMethod() {
    return operation.getHttpMethod();
  }

  public String getUri() {
    return operation.getUri();
  }

  public TypeDefinition getInputMetadata() {
    return operation.getInputMetadata();
  }

  public TypeDefinition getOutputMetadata() {
    return operation.getOutputMetadata();
  }

  /**
   * Each parameter getter returns whatever the operation returns, with nothing filtered or
   * converted, so templates see the model's own Parameter type.
   */
  public List<Parameter> getParameters() {
    return operation.getParameters();
  }

  public List<Parameter> getUriParameters() {
    return operation.getUriParameters();
  }

  public List<Parameter> getQueryParameters() {
    return operation.getQueryParameters();
  }

  public List<Parameter> getHeaders() {
    return operation.getHeaders();
  }

  public List<Parameter> getPartParameters() {
    return operation.getPartParameters();
  }
}
