/*
 * Holds one trigger parameter's external name, display name, type, description and required flag,
 * fixed at construction. The internal name is not passed in; it is derived from the external name
 * when the object is built.
 */
package org.mule.connectivity.restconnect.internal.connectormodel.trigger;

import java.util.LinkedList;

import org.mule.connectivity.restconnect.internal.connectormodel.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.util.NamingUtil;

public class TriggerParameter {

  private final String externalName;
  private final String internalName;
  private final String displayName;
  private final TriggerParameterType parameterType;
  private final String description;
  private final boolean required;

  public TriggerParameter(String externalName,
                          String displayName,
                          TriggerParameterType parameterType,
                          String description,
                          boolean required) {
    this.externalName = externalName;
    // A fresh empty list is passed each time, so the derived name does not depend on any other
    // parameter of the same trigger, only on the external name and the TRIGGER kind.
    this.internalName = NamingUtil.buildParameterInternalName(externalName, new LinkedList<>(), ParameterType.TRIGGER);
    this.parameterType = parameterType;
    this.displayName = displayName;
    this.description = description;
    this.required = required;
  }

  public String getExternalName() {
    return externalName;
  }

  public String getInternalName() {
    return internalName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public TriggerParameterType getParameterType() {
    return parameterType;
  }

  public String getDescription() {
    return description;
  }

  public boolean isRequired() {
    return required;
  }
}
