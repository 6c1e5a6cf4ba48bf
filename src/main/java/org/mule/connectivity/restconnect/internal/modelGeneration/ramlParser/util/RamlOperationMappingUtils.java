package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util;

import java.util.List;

import org.mule.connectivity.Raml2Connector;
import org.raml.v2.api.model.v10.api.Api;
import org.raml.v2.api.model.v10.methods.Method;

public class RamlOperationMappingUtils {

  private RamlOperationMappingUtils() {}

  /**
   * Every method of the API, nested resources included, in the order raml2connector walks them.
   */
  public static List<Method> getMethods(Api api) {
    return new Raml2Connector().getMethods(api);
  }
}
