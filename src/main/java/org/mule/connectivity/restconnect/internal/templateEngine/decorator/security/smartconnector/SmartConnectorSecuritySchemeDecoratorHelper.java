package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.operation.SmartConnectorOperationDecorator;

public class SmartConnectorSecuritySchemeDecoratorHelper {

  private SmartConnectorSecuritySchemeDecoratorHelper() {}

  /**
   * The parameters as a request sends them, under the given kind. Their values are the scheme's
   * config properties of the same name (with the scheme's prefix), so the fixed value of each is
   * the DataWeave expression that reads its property, e.g. vars.'property_pass-through-api-key'.
   */
  public static List<Parameter> buildPrefixedParameters(List<Parameter> parameters, String prefix,
                                                        ParameterType parameterType) {
    return parameters.stream().map(parameter -> {
      Parameter prefixed = new Parameter(parameter.getExternalName(), parameterType, parameter.getTypeDefinition());
      prefixed.setFixedValue("vars.'" + SmartConnectorOperationDecorator.buildDecoratedParameter(parameter, prefix)
          .getPropertyName() + "'");
      return prefixed;
    }).collect(Collectors.toList());
  }

  public static String getXmlConfigsString(List<SmartConnectorXMLConfig> xmlConfigs) {
    return join(xmlConfigs);
  }

  public static String getXmlSchemasString(List<SmartConnectorXMLSchema> xmlSchemas) {
    return join(xmlSchemas);
  }

  public static String getXmlSchemaLocationsString(List<SmartConnectorXMLSchemaLocation> xmlSchemaLocations) {
    return join(xmlSchemaLocations);
  }

  /**
   * One per line, each once.
   */
  private static String join(List<?> items) {
    return items.stream().distinct().map(Object::toString).collect(Collectors.joining(System.lineSeparator()));
  }
}
