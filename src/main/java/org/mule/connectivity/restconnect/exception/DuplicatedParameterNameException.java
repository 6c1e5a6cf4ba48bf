/*
 * Exception for a parameter name repeated within one operation; its message names the parameter,
 * the operation and the operation's URI.
 */
package org.mule.connectivity.restconnect.exception;

public class DuplicatedParameterNameException extends ModelGenerationException {
  public DuplicatedParameterNameException(String parameterName, String operationName, String OperationUri) {
    super(parameterName + " parameter is duplicated in " + operationName+ " operation (" + OperationUri + ")");
  }
}
