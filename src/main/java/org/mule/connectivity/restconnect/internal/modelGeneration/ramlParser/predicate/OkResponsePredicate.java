/*
 * Accepts RAML responses whose status code string starts with "2", so "200" and "204" pass and
 * "404" does not.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.predicate;

import com.google.common.base.Predicate;

import javax.annotation.Nullable;

import org.raml.v2.api.model.v10.bodies.Response;

public class OkResponsePredicate implements Predicate<Response> {
    @Override
    public boolean apply(@Nullable Response entry) {
        return entry.code().value().startsWith("2");
    }
}
