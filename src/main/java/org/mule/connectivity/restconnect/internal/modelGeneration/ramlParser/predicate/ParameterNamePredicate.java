/*
 * Guava predicate that accepts a RAML 1.0 annotation reference only when its annotation is named
 * parameterName.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.predicate;

import com.google.common.base.Predicate;

import javax.annotation.Nullable;

import org.raml.v2.api.model.v10.declarations.AnnotationRef;

public class ParameterNamePredicate implements Predicate<AnnotationRef> {
  @Override
  public boolean apply(@Nullable AnnotationRef input) {
    // The null check runs first, and a null annotation name yields false.
    return (input != null) && "parameterName".equals(input.annotation().name());
  }
}
