/*
 * Fluent builder that fills one Operation through chained setters and finishes it in build().
 * build() merges the query, URI, header and part parameter lists into one flat list. Before
 * merging, it marks parameters whose external names clash without regard to case, then rejects the
 * operation if any two parameters share an internal name. The builder holds a single Operation
 * instance, so build() hands out that same object and a second call works on it again.
 */
package org.mule.connectivity.restconnect.internal.model.operation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.mule.connectivity.restconnect.exception.DuplicatedParameterNameException;
import org.mule.connectivity.restconnect.exception.InvalidSourceException;
import org.mule.connectivity.restconnect.internal.model.HTTPMethod;
import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;

public class OperationBuilder {

  /**
   * Created once in the constructor; each with-method writes straight into it, so values are set
   * in call order and a later call overwrites an earlier one.
   */
  private Operation operation;

  public OperationBuilder() {
    operation = new Operation();
  }

  public OperationBuilder withFriendlyName(String friendlyName) {
    operation.setFriendlyName(friendlyName);
    return this;
  }

  public OperationBuilder withAnnotatedDisplayName(String annotatedDisplayName) {
    operation.setAnnotatedDisplayName(annotatedDisplayName);
    return this;
  }

  public OperationBuilder withCanonicalName(String canonicalName) {
    operation.setCanonicalName(canonicalName);
    return this;
  }

  public OperationBuilder withDescription(String description) {
    operation.setDescription(description);
    return this;
  }

  public OperationBuilder withUri(String uri) {
    operation.setUri(uri);
    return this;
  }

  public OperationBuilder withHttpMethod(HTTPMethod method) {
    operation.setHttpMethod(method);
    return this;
  }

  public OperationBuilder withUriParams(List<Parameter> uriParams) {
    operation.setUriParameters(uriParams);
    return this;
  }

  public OperationBuilder withQueryParams(List<Parameter> queryParams) {
    operation.setQueryParameters(queryParams);
    return this;
  }

  public OperationBuilder withHeaders(List<Parameter> headers) {
    operation.setHeaders(headers);
    return this;
  }

  public OperationBuilder withInputMetadata(TypeDefinition inputMetadata) {
    operation.setInputMetadata(inputMetadata);
    return this;
  }

  public OperationBuilder withOutputMetadata(TypeDefinition outputMetadata) {
    operation.setOutputMetadata(outputMetadata);
    return this;
  }

  public OperationBuilder withSecuritySchemes(List<APISecurityScheme> securitySchemes) {
    operation.setSecuritySchemes(securitySchemes);
    return this;
  }

  public OperationBuilder withUserSelectedSecuritySchemes(boolean userSelectedSecuritySchemes) {
    operation.setUserSelectedSecuritySchemes(userSelectedSecuritySchemes);
    return this;
  }

  /**
   * Marking and checking run before the merge, so a clash aborts the build before the operation
   * gets a parameter list.
   */
  private List<Parameter> buildParameters() throws InvalidSourceException {
    disambiguateAndValidateUniqueParameterNames(
        operation.getQueryParameters(),
        operation.getUriParameters(),
        operation.getHeaders(),
        operation.getPartParameters());
    // The merged order is query, URI, header, then part parameters, the same order the lists are
    // passed to the name check.
    List<Parameter> allParams = new LinkedList<>();
    allParams.addAll(operation.getQueryParameters());
    allParams.addAll(operation.getUriParameters());
    allParams.addAll(operation.getHeaders());
    allParams.addAll(operation.getPartParameters());
    return allParams;
  }

  /**
   * Marking comes first, so the uniqueness check sees parameters whose duplicated-name flag is
   * already set.
   */
  @SafeVarargs
  protected final void disambiguateAndValidateUniqueParameterNames(List<Parameter>... parameterSources)
      throws InvalidSourceException {
    disambiguateParameters(parameterSources);
    validateParameters(parameterSources);
  }

  /**
   * Compares internal names by exact string equality across all the sources. The first repeat
   * throws InvalidSourceException, wrapping a DuplicatedParameterNameException that names the
   * repeated external name and the operation's canonical name and URI.
   */
  private void validateParameters(List<Parameter>[] parameterSources) {
    List<String> keys = new ArrayList<>();
    for (List<Parameter> parameterSource : parameterSources) {
      for (Parameter param : parameterSource) {
        if (keys.stream().anyMatch(str -> str.equals(param.getInternalName()))) {
          throw new InvalidSourceException("Invalid spec: Duplicated parameter names", new DuplicatedParameterNameException(
              param.getExternalName(), operation.getCanonicalName(), operation.getUri()));
        } else {
          keys.add(param.getInternalName());
        }
      }
    }
  }

  /**
   * Each parameter is compared with every parameter before it in the flattened list. For a query
   * parameter "id" and a header "ID", equalsIgnoreCase matches, so both get flagged. With three
   * same-named parameters, all three end up flagged.
   */
  private void disambiguateParameters(List<Parameter>[] parameterSources) {
    List<Parameter> existingParameters = new ArrayList<>();
    List<Parameter> allParams = new LinkedList<>();
    for (List<Parameter> parameterSource : parameterSources) {
      allParams.addAll(parameterSource);
    }
    for (Parameter parameter : allParams) {
      for (Parameter existingParam : existingParameters) {
        if (existingParam.getExternalName().equalsIgnoreCase(parameter.getExternalName())) {
          parameter.setDuplicatedName(true);
          existingParam.setDuplicatedName(true);
        }
      }
      existingParameters.add(parameter);
    }
  }

  /**
   * Generates an instance of Operation
   * 
   * @return the real instance of Operation
   */
  public Operation build() throws InvalidSourceException {
    // Both checks run here, so build() throws InvalidSourceException when two parameters still
    // share an internal name.
    operation.setParameters(buildParameters());
    return operation;
  }

}
