/*
 * Guava predicate that accepts a RAML 1.0 annotation reference only when its annotation is named
 * operationName.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.predicate;

import com.google.common.base.Predicate;

import javax.annotation.Nullable;

import org.raml.v2.api.model.v10.declarations.AnnotationRef;

public class OperationNamePredicate implements Predicate<AnnotationRef> {
  @Override
  public boolean apply(@Nullable AnnotationRef input) {
    // A null reference yields false, and the match is exact and case-sensitive.
    return (input != null) && "operationName".equals(input.annotation().name());
  }
}
