package org.mule.connectivity.restconnect.exception;

/**
 * A spec could not be turned into a model, or a model into a connector.
 */
public class GenerationException extends Exception {

  public GenerationException(String message) {
    super(message);
  }

  public GenerationException(String message, Throwable cause) {
    super(message, cause);
  }
}
