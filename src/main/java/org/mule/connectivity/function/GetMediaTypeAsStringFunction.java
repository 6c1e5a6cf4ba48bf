/*
 * Guava function mapping a RAML type declaration to its name() string, for use in collection
 * transforms.
 */
package org.mule.connectivity.function;

import com.google.common.base.Function;

import javax.annotation.Nullable;

import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;

public class GetMediaTypeAsStringFunction implements Function<TypeDeclaration, String> {

    @Nullable
    @Override
    public String apply(@Nullable TypeDeclaration input) {
        return input.name();
    }
}
