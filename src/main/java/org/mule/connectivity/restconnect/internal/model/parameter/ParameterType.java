package org.mule.connectivity.restconnect.internal.model.parameter;

/**
 * Where a parameter travels in the request; SECURITY marks the parameters of a security scheme.
 */
public enum ParameterType {
  URI, QUERY, HEADER, PART, SECURITY
}
