package org.mule.connectivity.restconnect.internal.util;

import java.util.List;

import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.operation.SmartConnectorOperationDecorator;

public class DataWeaveUtils {

  private DataWeaveUtils() {}

  /**
   * A DataWeave object of the parameters, keyed by their names on the wire: a fixed value is a
   * string, any other value is read from the variable of the operation parameter, named as the
   * smart connector names it (with the name prefix, when there is one). For example
   * {"limit": vars.'limit', "Accept": "application/json"}.
   */
  public static String getParametersDW(List<Parameter> parameters, String namePrefix) {
    StringBuilder builder = new StringBuilder("{");
    for (Parameter parameter : parameters) {
      if (builder.length() > 1) {
        builder.append(", ");
      }
      builder.append(quote(parameter.getExternalName())).append(": ");
      if (parameter.getFixedValue() != null) {
        builder.append(quote(parameter.getFixedValue()));
      } else {
        builder.append("vars.'").append(SmartConnectorOperationDecorator
            .buildDecoratedParameter(parameter, namePrefix == null ? "" : namePrefix).getInternalName()).append("'");
      }
    }
    return builder.append("}").toString();
  }

  private static String quote(String value) {
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
