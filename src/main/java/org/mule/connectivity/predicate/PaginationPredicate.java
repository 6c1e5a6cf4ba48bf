/*
 * Guava predicate matching annotation references named paginated; PaginationParameter filters
 * method annotations with it to find pagination settings, and null input does not match.
 */
package org.mule.connectivity.predicate;

import com.google.common.base.Predicate;

import javax.annotation.Nullable;

import org.raml.v2.api.model.v10.declarations.AnnotationRef;

public class PaginationPredicate implements Predicate<AnnotationRef> {
    public static final String PAGINATED_ANNOTATION = "paginated";

    @Override
    public boolean apply(@Nullable AnnotationRef input) {
        if (input == null) {
            return false;
        } else {
            // The comparison is exact and case-sensitive, on the annotation's name only.
            return PAGINATED_ANNOTATION.equals(input.annotation().name());
        }
    }
}
