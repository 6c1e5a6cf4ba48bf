/*
 * Creates one Parameter from a name and type definition at construction, lets a fixed value be set
 * through chaining, and then hands that Parameter back.
 */
package org.mule.connectivity.restconnect.internal.model.parameter;

import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;

public class ParameterBuilder {

    private Parameter parameter;

    public ParameterBuilder(String name, TypeDefinition typeDefinition) {
        this.parameter = new Parameter(name, typeDefinition);
    }

    public ParameterBuilder withFixedValue(String fixedValue) {
        this.parameter.setFixedValue(fixedValue);
        return this;
    }

    /**
     * Returns the same instance on each call, not a copy.
     */
    public Parameter build() {
        return this.parameter;
    }
}
