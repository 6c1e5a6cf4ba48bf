package org.mule.connectivity.exception;

/**
 * Unlike the generation errors, this extends Raml2ConnectorException; it is thrown when RAML
 * parsing or validation fails.
 */
public class InvalidRAMLSourceException extends Raml2ConnectorException
{
    public InvalidRAMLSourceException(String message)
    {
        super(message);
    }
}
