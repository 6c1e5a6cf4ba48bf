/*
 * Unchecked exception thrown by Raml2Connector.getAPI when the RAML has validation errors or is
 * version 0.8.
 */
package org.mule.connectivity.exception;

public class Raml2ConnectorException extends RuntimeException {

    public Raml2ConnectorException() {
        super();
    }

    public Raml2ConnectorException(String message) {
        super(message);
    }

    public Raml2ConnectorException(Throwable cause) {
        super(cause);
    }

    public Raml2ConnectorException(String message, Throwable cause) {
        super(message, cause);
    }
}
