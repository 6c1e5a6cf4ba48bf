/*
 * Signals that code generation found two operations sharing one name; the message asks for the
 * operationName annotation to disambiguate.
 */
package org.mule.connectivity.exception;

public class DuplicateOperationException extends GenerationException
{

    public DuplicateOperationException(String operationName)
    {
        super(String.format("Found two operations with the same name: %s. Please use the operationName annotation " +
                "to assign a different one to avoid ambiguity.", operationName));
    }
}
