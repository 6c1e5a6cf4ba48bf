package org.mule.connectivity.restconnect.internal.model.parameter;

import static org.apache.commons.lang3.StringUtils.isNotBlank;

import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;

/**
 * A named value of a request. The external name is the one on the wire; the internal name is the
 * one the connector shows: the annotated parameter name when there is one, and, once the name is
 * marked as duplicated, suffixed with the parameter type so that "id" in the query and "ID" in a
 * header stay apart.
 */
public class Parameter {

  private final String externalName;
  private final ParameterType parameterType;
  private final TypeDefinition typeDefinition;
  private boolean duplicatedName;
  private boolean password;
  private String fixedValue;

  public Parameter(String externalName, ParameterType parameterType, TypeDefinition typeDefinition) {
    this.externalName = externalName;
    this.parameterType = parameterType;
    this.typeDefinition = typeDefinition;
  }

  public String getExternalName() {
    return externalName;
  }

  public String getInternalName() {
    String annotatedName = typeDefinition == null ? null : typeDefinition.getAnnotatedDisplayName();
    String name = isNotBlank(annotatedName) ? annotatedName : externalName;
    return duplicatedName ? name + "-" + parameterType.name().toLowerCase() : name;
  }

  public ParameterType getParameterType() {
    return parameterType;
  }

  public TypeDefinition getTypeDefinition() {
    return typeDefinition;
  }

  public void setDuplicatedName(boolean duplicatedName) {
    this.duplicatedName = duplicatedName;
  }

  public boolean isPassword() {
    return password;
  }

  public void setPassword(boolean password) {
    this.password = password;
  }

  public String getFixedValue() {
    return fixedValue;
  }

  public void setFixedValue(String fixedValue) {
    this.fixedValue = fixedValue;
  }
}
