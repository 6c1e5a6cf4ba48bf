/*
 * Adapts the API model for the DevKit templates. The constructor decorates each operation once and
 * hands every decorator the same scheme-name map and POJO name pool, so all operations work on
 * that shared state. The getters fill in defaults wherever the model's values are blank.
 * getSecuritySchemes builds a new list from the operations' schemes on every call.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectAPIModel;
import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.modelGeneration.util.ParserUtils;
import org.mule.connectivity.restconnect.internal.templateEngine.PojoFQNamePool;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.operation.DevKitOperationDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.devkit.DevKitSecuritySchemeDecorator;

/**
 * The API model as the DevKit templates read it: the connector's class and package, its
 * operations, and one config per distinct security scheme.
 */
public class DevKitConnectorModelDecorator extends ModelDecorator {

  /**
   * Used when the model's groupId is blank.
   */
  public static final String DEFAULT_GROUP_ID = "org.mule.modules";

  /**
   * Starts empty and is shared by every operation decorator.
   */
  private final Map<APISecurityScheme, String> securitySchemesNames = new HashMap<>();
  private final PojoFQNamePool pojoFQNamePool = new PojoFQNamePool();
  private final List<DevKitOperationDecorator> decoratedOperations = new ArrayList<>();

  public DevKitConnectorModelDecorator(RestConnectAPIModel model) {
    super(model);
    for (Operation operation : getOperations()) {
      // getBasePackage is worked out again for each operation, because the value is not cached.
      decoratedOperations.add(new DevKitOperationDecorator(operation, getBasePackage(), securitySchemesNames, pojoFQNamePool, this));
    }
  }

  /**
   * The custom package, else "org.mule.modules." and the API's name in lower case.
   */
  public String getBasePackage() {
    // "Shop API" gives getJavaName "shopApi", and so the package "org.mule.modules.shopapi".
    return StringUtils.isNotBlank(model.getCustomPackage()) ? model.getCustomPackage()
        : "org.mule.modules." + ParserUtils.getJavaName(getApiName()).toLowerCase();
  }

  public String getConnectorName() {
    return StringUtils.capitalize(ParserUtils.getJavaName(getApiName()));
  }

  @Override
  public String getGroupId() {
    return StringUtils.isNotBlank(super.getGroupId()) ? super.getGroupId() : DEFAULT_GROUP_ID;
  }

  @Override
  public String getArtifactId() {
    // "Shop API" gives "shop-api-connector".
    return StringUtils.isNotBlank(super.getArtifactId()) ? super.getArtifactId()
        : ParserUtils.getXmlName(getApiName()) + "-connector";
  }

  public String getProjectDescription() {
    // Falls back to the API description when no project description is set.
    return StringUtils.isNotBlank(model.getProjectDescription()) ? model.getProjectDescription() : model.getApiDescription();
  }

  public List<DevKitOperationDecorator> getDecoratedOperations() {
    return decoratedOperations;
  }

  /**
   * Each config once, in the order the operations name them.
   */
  public List<DevKitSecuritySchemeDecorator> getSecuritySchemes() {
    // The first scheme seen under a config name is kept: if two operations both name
    // "OAuthConfig", only the first one's decorator is rendered.
    Map<String, DevKitSecuritySchemeDecorator> schemes = new LinkedHashMap<>();
    decoratedOperations.forEach(operation -> operation.getSecuritySchemes()
        .forEach(scheme -> schemes.putIfAbsent(scheme.getConfigName(), scheme)));
    return new ArrayList<>(schemes.values());
  }
}
