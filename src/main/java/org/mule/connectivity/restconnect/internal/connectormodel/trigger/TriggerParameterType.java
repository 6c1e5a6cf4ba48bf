/*
 * Lists the value types a trigger parameter may declare, each paired with the spelling used in
 * descriptors, and maps such spellings back to constants.
 */
package org.mule.connectivity.restconnect.internal.connectormodel.trigger;

/**
 * Defines the types of parameter a trigger can have.
 */
public enum TriggerParameterType {
  STRING("string"),
  INTEGER("integer"),
  NUMBER("number"),
  BOOLEAN("boolean"),
  LOCAL_DATE_TIME("localDateTime"),
  ZONED_DATE_TIME("zonedDateTime");

  /**
   * Descriptor spelling of the type, which forName compares against.
   */
  private String name;

  TriggerParameterType(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Compares case-insensitively in declaration order, so "LocalDateTime" or "LOCALDATETIME" both
   * give LOCAL_DATE_TIME. Any unmatched name throws IllegalArgumentException, and a null name
   * throws NullPointerException from equalsIgnoreCase.
   */
  public static TriggerParameterType forName(String name) {
    if (name.equalsIgnoreCase(STRING.getName())) {
      return STRING;
    }
    if (name.equalsIgnoreCase(INTEGER.getName())) {
      return INTEGER;
    }
    if (name.equalsIgnoreCase(NUMBER.getName())) {
      return NUMBER;
    }
    if (name.equalsIgnoreCase(BOOLEAN.getName())) {
      return BOOLEAN;
    }
    if (name.equalsIgnoreCase(LOCAL_DATE_TIME.getName())) {
      return LOCAL_DATE_TIME;
    }
    if (name.equalsIgnoreCase(ZONED_DATE_TIME.getName())) {
      return ZONED_DATE_TIME;
    }
    throw new IllegalArgumentException(name + " is not a valid trigger parameter type.");
  }
}
