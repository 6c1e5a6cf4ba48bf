/*
 * Unchecked exception for connector generation failures, with the four standard constructors
 * taking a message, a cause, both, or neither.
 */
package org.mule.connectivity.restconnect.exception;

public class Raml2ConnectorException extends RuntimeException {

  public Raml2ConnectorException() {
    super();
  }

  public Raml2ConnectorException(String message) {
    super(message);
  }

  public Raml2ConnectorException(Throwable ex) {
    super(ex);
  }

  public Raml2ConnectorException(String message, Throwable ex) {
    super(message, ex);
  }
}
