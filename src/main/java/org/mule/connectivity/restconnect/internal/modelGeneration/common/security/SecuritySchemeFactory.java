/*
 * Picks the security schemes for an operation: the first non-empty list among operation, endpoint
 * and API-wide schemes wins.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.common.security;

import java.util.LinkedList;
import java.util.List;

public class SecuritySchemeFactory {

  /**
   * The chosen argument list itself is returned, or a new empty LinkedList when all three are
   * empty; no argument may be null.
   */
  public static <T> List<T> getSecuritySchemesForOperation(List<T> operationSchemes,
                                                           List<T> endPointSchemes,
                                                           List<T> globalSchemes) {

    if (!operationSchemes.isEmpty()) {
      return operationSchemes;
    } else if (!endPointSchemes.isEmpty()) {
      return endPointSchemes;
    } else if (!globalSchemes.isEmpty()) {
      return globalSchemes;
    } else {
      return new LinkedList<>();
    }
  }
}
