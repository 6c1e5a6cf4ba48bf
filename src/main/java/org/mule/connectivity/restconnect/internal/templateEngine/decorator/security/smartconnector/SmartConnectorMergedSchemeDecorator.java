/*
 * Combines the per-scheme decorators for the whole module. Namespaces, schema locations and global
 * configs are concatenated in scheme order, then the helper joins them one per line and drops
 * repeats. Config properties are concatenated as they are, and pom dependencies are kept once per
 * group and artifact. One HTTP config is written per scheme in list order, and only the first is
 * flagged as the default.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mule.connectivity.restconnect.internal.model.MavenDependency;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.type.SmartConnectorTypeDefinitionDecorator;

/**
 * All the schemes that a connector's operations use, for the module as a whole: their namespaces,
 * global configs, config properties, pom dependencies, and one HTTP request config each, the first
 * being the default connection.
 */
public class SmartConnectorMergedSchemeDecorator {

  private final List<SmartConnectorSecuritySchemeDecorator> schemes;
  private final String modulePrefix;
  private final boolean tlsEnabled;

  public SmartConnectorMergedSchemeDecorator(List<SmartConnectorSecuritySchemeDecorator> schemes, String modulePrefix,
                                             boolean tlsEnabled) {
    this.schemes = schemes;
    this.modulePrefix = modulePrefix;
    this.tlsEnabled = tlsEnabled;
  }

  public List<SmartConnectorSecuritySchemeDecorator> getSchemes() {
    return schemes;
  }

  public boolean isTlsEnabled() {
    return tlsEnabled;
  }

  public String getXmlSchemasString() {
    List<SmartConnectorXMLSchema> xmlSchemas = new ArrayList<>();
    // Reads each scheme's prebuilt field directly. Repeats across schemes are collapsed by the
    // helper's distinct step.
    schemes.forEach(scheme -> xmlSchemas.addAll(scheme.xmlSchemas));
    return SmartConnectorSecuritySchemeDecoratorHelper.getXmlSchemasString(xmlSchemas);
  }

  public String getXmlSchemaLocationsString() {
    List<SmartConnectorXMLSchemaLocation> xmlSchemaLocations = new ArrayList<>();
    schemes.forEach(scheme -> xmlSchemaLocations.addAll(scheme.xmlSchemaLocations));
    return SmartConnectorSecuritySchemeDecoratorHelper.getXmlSchemaLocationsString(xmlSchemaLocations);
  }

  public String getXmlConfigsString() {
    List<SmartConnectorXMLConfig> xmlConfigs = new ArrayList<>();
    schemes.forEach(scheme -> xmlConfigs.addAll(scheme.xmlConfigs));
    return SmartConnectorSecuritySchemeDecoratorHelper.getXmlConfigsString(xmlConfigs);
  }

  public List<SmartConnectorTypeDefinitionDecorator> getConfigProperties() {
    List<SmartConnectorTypeDefinitionDecorator> configProperties = new ArrayList<>();
    // No duplicate removal here, so two schemes with the same property name both contribute it.
    schemes.forEach(scheme -> configProperties.addAll(scheme.getConfigProperties()));
    return configProperties;
  }

  /**
   * Each dependency once, by its coordinates.
   */
  public List<MavenDependency> getPomDependencies() {
    Map<String, MavenDependency> dependencies = new LinkedHashMap<>();
    // putIfAbsent keeps the first entry for each "groupId:artifactId", and LinkedHashMap keeps
    // first-seen order. Versions are not compared, so a later dependency with another version is
    // dropped.
    schemes.forEach(scheme -> scheme.getPomDependencies()
        .forEach(dependency -> dependencies.putIfAbsent(dependency.getGroupId() + ":" + dependency.getArtifactId(), dependency)));
    return new ArrayList<>(dependencies.values());
  }

  public String getHttpConfigsString() {
    StringBuilder builder = new StringBuilder();
    for (SmartConnectorSecuritySchemeDecorator scheme : schemes) {
      // The flag is true only while the builder is still empty, so the first scheme becomes the
      // default. If that scheme writes an empty string, the next one also gets true.
      builder.append(scheme.getXmlHttpConfigString(modulePrefix, builder.length() == 0, false));
    }
    return builder.toString();
  }
}
