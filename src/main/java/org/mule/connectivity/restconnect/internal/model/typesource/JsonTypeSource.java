/*
 * Immutable TypeSource that holds a JSON schema string and returns it unchanged from getValue.
 */
package org.mule.connectivity.restconnect.internal.model.typesource;

public class JsonTypeSource implements TypeSource {

  private final String value;

  public JsonTypeSource(String schema) {
    this.value = schema;
  }

  @Override
  public String getValue() {
    return this.value;
  }

}
