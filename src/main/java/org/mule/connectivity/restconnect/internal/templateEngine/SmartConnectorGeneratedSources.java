/*
 * Records the paths a smart connector run produces. Schemas are kept in two insertion-ordered sets
 * keyed by absolute, normalized path, so the same file added twice is listed once. Each
 * single-file slot is null until its setter runs, and a later call replaces the earlier value.
 */
package org.mule.connectivity.restconnect.internal.templateEngine;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The files a smart connector run wrote into its output folder, which packaging puts in the jar.
 */
public class SmartConnectorGeneratedSources {

  private final Path outputDir;
  private final Set<Path> catalogSchemas = new LinkedHashSet<>();
  private final Set<Path> complementaryXmlSchemas = new LinkedHashSet<>();
  private Path icon;
  private Path pom;
  private Path module;
  private Path catalog;
  private Path artifact;

  public SmartConnectorGeneratedSources(Path outputDir) {
    this.outputDir = outputDir;
  }

  public Path getOutputDir() {
    return outputDir;
  }

  public void addCatalogSchema(Path schema) {
    // "./schemas/a.xsd" and "schemas/a.xsd" normalize to the same absolute path, so that file is
    // stored only once.
    catalogSchemas.add(schema.toAbsolutePath().normalize());
  }

  public void addComplementaryXmlSchema(Path schema) {
    complementaryXmlSchemas.add(schema.toAbsolutePath().normalize());
  }

  /**
   * Returns the live set, in the order the paths were first added.
   */
  public Iterable<Path> getDistinctCatalogSchemas() {
    return catalogSchemas;
  }

  public Iterable<Path> getDistinctComplementaryXmlSchemas() {
    return complementaryXmlSchemas;
  }

  public Path getIcon() {
    return icon;
  }

  public void setIcon(Path icon) {
    this.icon = icon;
  }

  public Path getPom() {
    return pom;
  }

  public void setPom(Path pom) {
    this.pom = pom;
  }

  public Path getModule() {
    return module;
  }

  public void setModule(Path module) {
    this.module = module;
  }

  public Path getCatalog() {
    return catalog;
  }

  public void setCatalog(Path catalog) {
    this.catalog = catalog;
  }

  public Path getArtifact() {
    return artifact;
  }

  public void setArtifact(Path artifact) {
    this.artifact = artifact;
  }
}
