/*
 * Exposes a security scheme's headers and query parameters to the PassThroughConfig template as
 * DevKit type decorators, so the user configures them once and each request carries them. Both
 * lists go through one private decorate step. That step keeps each parameter's external name,
 * internal name and type, and hands every decorator the PojoFQNamePool given at construction.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.devkit;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.templateEngine.PojoFQNamePool;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.type.DevKitConnectorTypeDefinitionDecorator;

/**
 * The user configures the scheme's headers and query parameters, which every request carries.
 */
public class DevKitPassThroughSchemeDecorator extends DevKitSecuritySchemeDecorator {

  /**
   * Passed to every type decorator that decorate creates.
   */
  private final PojoFQNamePool pojoFQNamePool;

  public DevKitPassThroughSchemeDecorator(APISecurityScheme securityScheme,
                                          Map<APISecurityScheme, String> securitySchemesNames,
                                          PojoFQNamePool pojoFQNamePool) {
    super(securityScheme, securitySchemesNames);
    this.pojoFQNamePool = pojoFQNamePool;
  }

  @Override
  public String getTemplateLocation() {
    return "templates/devkit/PassThroughConfig.vm";
  }

  @Override
  public String getDefaultConfigName() {
    return "PassThroughConfig";
  }

  /**
   * Decorates again on each call, so each call returns new decorator objects built from the
   * scheme's current query parameters.
   */
  public List<DevKitConnectorTypeDefinitionDecorator> getQueryParameters() {
    return decorate(securityScheme.getQueryParameters());
  }

  public List<DevKitConnectorTypeDefinitionDecorator> getHeaders() {
    return decorate(securityScheme.getHeaders());
  }

  /**
   * The parameters are scalars, so they need no package of their own.
   */
  private List<DevKitConnectorTypeDefinitionDecorator> decorate(List<Parameter> parameters) {
    // Keeps the order of the scheme's list, and an empty list gives an empty result.
    return parameters.stream().map(parameter -> new DevKitConnectorTypeDefinitionDecorator(
        parameter.getExternalName(), parameter.getInternalName(), parameter.getTypeDefinition(), null, pojoFQNamePool))
        .collect(Collectors.toList());
  }
}
