package org.mule.connectivity.restconnect.exception;

/**
 * A message-only GenerationException, raised when none of an operation's security schemes is
 * supported.
 */
public class UnsupportedSecuritySchemeException extends GenerationException
{

    public UnsupportedSecuritySchemeException(String message)
    {
        super(message);
    }
}
