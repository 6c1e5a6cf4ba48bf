package org.mule.connectivity.exception;

/**
 * A message-only GenerationException that RestConnectAPIModel lets escape while building the
 * security schemes.
 */
public class UnsupportedSecuritySchemeException extends GenerationException
{

    public UnsupportedSecuritySchemeException(String message)
    {
        super(message);
    }
}
