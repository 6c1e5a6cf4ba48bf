/*
 * Type source holding a schema string exactly as given, returned unchanged by getValue().
 */
package org.mule.connectivity.model.parameter;

public class JsonTypeSource implements TypeSource
{
    private final String value;

    public JsonTypeSource(String schema)
    {
        this.value = schema;
    }

    @Override
    public String getValue()
    {
        return value;
    }
}
