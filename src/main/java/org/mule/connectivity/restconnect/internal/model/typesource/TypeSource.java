/*
 * Contract for a type source that exposes its content as a single string.
 */
package org.mule.connectivity.restconnect.internal.model.typesource;

public interface TypeSource {
  String getValue();
}
