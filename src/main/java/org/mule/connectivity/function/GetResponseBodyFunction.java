/*
 * Guava function mapping a RAML response to its body declarations, so responses can be flattened
 * into bodies with transformAndConcat.
 */
package org.mule.connectivity.function;

import com.google.common.base.Function;

import java.util.Collection;

import javax.annotation.Nullable;

import org.raml.v2.api.model.v10.bodies.Response;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;

public class GetResponseBodyFunction implements Function<Response, Collection<TypeDeclaration>> {

    @Nullable
    @Override
    public Collection<TypeDeclaration> apply(@Nullable Response response) {
        return response.body();
    }
}
