/*
 * A GenerationException subtype that carries only a message string.
 */
package org.mule.connectivity.restconnect.exception;

public class BuilderException extends GenerationException {
    public BuilderException(String message) {
        super(message);
    }
}
