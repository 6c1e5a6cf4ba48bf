/*
 * Base for schemes whose credentials ride on the request itself. It adds no namespaces, schema
 * locations, global configs or pom dependencies, and its authentication string is empty, so the
 * HTTP request config gets no authentication block. Basic, digest, custom and unsecured schemes
 * extend it and override only what they need.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;

/**
 * The credentials travel as the scheme's own headers and query parameters, which the operations
 * add to each request; the HTTP connection itself authenticates nothing.
 */
public class SmartConnectorPassThroughSchemeDecorator extends SmartConnectorSecuritySchemeDecorator {

  public SmartConnectorPassThroughSchemeDecorator(APISecurityScheme securityScheme,
                                                  HashMap<APISecurityScheme, String> securitySchemesNames,
                                                  boolean tlsEnabled) {
    super(securityScheme, securitySchemesNames, tlsEnabled);
  }

  /**
   * Each build method returns a new, empty, mutable list.
   */
  @Override
  protected List<SmartConnectorXMLSchemaLocation> buildXmlSchemaLocations() {
    return new LinkedList<>();
  }

  @Override
  protected List<SmartConnectorXMLSchema> buildXmlSchemas() {
    return new LinkedList<>();
  }

  @Override
  protected List<SmartConnectorXMLConfig> buildXmlConfigs() {
    return new LinkedList<>();
  }

  @Override
  protected List<SmartConnectorPomDependency> buildPomDependencies() {
    return new LinkedList<>();
  }

  /**
   * Empty string, not null, so callers can concatenate it directly.
   */
  @Override
  public String getHttpAuthorizationConfigString() {
    return "";
  }
}
