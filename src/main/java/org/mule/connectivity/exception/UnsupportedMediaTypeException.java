/*
 * A GenerationException that carries only a caller-supplied message, which is passed unchanged to
 * its parent.
 */
package org.mule.connectivity.exception;

public class UnsupportedMediaTypeException extends GenerationException
{

    public UnsupportedMediaTypeException(String message)
    {
        super(message);
    }
}
