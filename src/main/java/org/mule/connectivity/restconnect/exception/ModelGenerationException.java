package org.mule.connectivity.restconnect.exception;

/**
 * The spec parsed, but its content cannot form a valid model.
 */
public class ModelGenerationException extends GenerationException {

  public ModelGenerationException(String message) {
    super(message);
  }
}
