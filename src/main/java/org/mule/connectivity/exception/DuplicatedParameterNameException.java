/*
 * Signals that one parameter name occurs twice in an operation, building its message from that
 * name, the operation's canonical name and the operation's URI.
 */
package org.mule.connectivity.exception;

import org.mule.connectivity.model.operation.Operation;

public class DuplicatedParameterNameException extends GenerationException
{
    public DuplicatedParameterNameException(String parameterName, Operation operation)
    {
        super(parameterName + " parameter is duplicated in " + operation.getCanonicalName() + " operation (" + operation.getUri() + ")");
    }
}
