package org.mule.connectivity.restconnect.exception;

/**
 * Unlike the generation errors, this extends Raml2ConnectorException; it is thrown when parsing or
 * validating a spec fails.
 */
public class InvalidSourceException extends Raml2ConnectorException
{
    public InvalidSourceException(String message)
    {
        super(message);
    }

    public InvalidSourceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
