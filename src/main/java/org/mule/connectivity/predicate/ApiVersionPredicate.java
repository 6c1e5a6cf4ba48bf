/*
 * Guava predicate that accepts a RAML annotation reference only when its annotation's name equals
 * "version".
 */
package org.mule.connectivity.predicate;

import com.google.common.base.Predicate;

import javax.annotation.Nullable;

import org.raml.v2.api.model.v10.declarations.AnnotationRef;

public class ApiVersionPredicate implements Predicate<AnnotationRef>
{

    public static final String API_VERSION_ANNOTATION = "version";

    @Override
    public boolean apply(@Nullable AnnotationRef input)
    {
        // A null reference yields false instead of failing, matching the Nullable parameter.
        if(input == null)
        {
            return false;
        }
        return API_VERSION_ANNOTATION.equals(input.annotation().name());
    }
}
