/*
 * A GenerationException subtype that carries only a message, raised when a media type is not
 * supported.
 */
package org.mule.connectivity.restconnect.exception;

public class UnsupportedMediaTypeException extends GenerationException{

    public UnsupportedMediaTypeException(String message) {
        super(message);
    }
    
}
