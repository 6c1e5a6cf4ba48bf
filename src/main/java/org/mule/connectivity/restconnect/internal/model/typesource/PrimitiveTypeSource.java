package org.mule.connectivity.restconnect.internal.model.typesource;

/**
 * A scalar type; it has no schema, so its value is the type's name.
 */
public class PrimitiveTypeSource implements TypeSource {

  public enum PrimitiveType {
    BOOLEAN, DATE, DATE_ONLY, DATE_TIME, DATE_TIME_ONLY, FILE, INTEGER, NUMBER, STRING, TIME_ONLY
  }

  private final PrimitiveType type;

  public PrimitiveTypeSource(PrimitiveType type) {
    this.type = type;
  }

  public PrimitiveType getType() {
    return type;
  }

  @Override
  public String getValue() {
    return type == null ? null : type.name();
  }
}
