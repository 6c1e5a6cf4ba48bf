/*
 * A GenerationException that carries only a caller-supplied message, which is passed unchanged to
 * the parent.
 */
package org.mule.connectivity.exception;

public class BuilderException extends GenerationException
{

    public BuilderException(String message)
    {
        super(message);
    }
}
