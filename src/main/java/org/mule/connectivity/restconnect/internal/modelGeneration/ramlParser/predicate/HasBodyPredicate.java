/*
 * Accepts a RAML response only if its body list is non-null and non-empty, meaning the response
 * declares at least one body.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.predicate;

import com.google.common.base.Predicate;

import javax.annotation.Nullable;

import org.raml.v2.api.model.v10.bodies.Response;

public class HasBodyPredicate implements Predicate<Response> {
    @Override
    public boolean apply(@Nullable Response entry) {
        return entry.body() != null && !entry.body().isEmpty();
    }
}
