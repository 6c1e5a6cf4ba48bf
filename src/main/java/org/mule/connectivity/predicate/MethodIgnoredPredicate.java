/*
 * Guava predicate that matches annotation references named ignored, for filtering a method's
 * annotations; null input never matches.
 */
package org.mule.connectivity.predicate;

import com.google.common.base.Predicate;

import javax.annotation.Nullable;

import org.raml.v2.api.model.v10.declarations.AnnotationRef;

public class MethodIgnoredPredicate implements Predicate<AnnotationRef> {
    private static final String IGNORE_ANNOTATION = "ignored";

    @Override
    public boolean apply(@Nullable AnnotationRef input) {
        if (input == null) {
            return false;
        } else {
            // Only the annotation's declared name is compared, case-sensitively; its values are
            // not read.
            return IGNORE_ANNOTATION.equals(input.annotation().name());
        }
    }
}
