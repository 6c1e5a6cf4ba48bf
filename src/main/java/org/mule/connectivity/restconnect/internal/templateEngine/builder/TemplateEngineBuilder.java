/*
 * Each subclass names itself as T, so the with-methods return the subclass and calls chain, as in
 * createDevKitConnector().withModel(m).withOutputDir(d).execute(). The execute method with no
 * argument passes on the stored flag.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.builder;

import java.nio.file.Path;

import org.mule.connectivity.restconnect.internal.model.api.RestConnectAPIModel;

/**
 * Collects what a template engine needs, the API model and the output folder, and runs it.
 */
public abstract class TemplateEngineBuilder<T extends TemplateEngineBuilder<T>> {

  private RestConnectAPIModel model;
  private Path outputDir;
  /**
   * Stays true unless withGenerateProjectFiles sets it otherwise.
   */
  private boolean generateProjectFiles = true;

  protected TemplateEngineBuilder() {}

  @SuppressWarnings("unchecked")
  public T withModel(RestConnectAPIModel model) {
    this.model = model;
    // The unchecked cast holds as long as a subclass declares itself as T, as both shown builders
    // do.
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public T withOutputDir(Path outputDir) {
    this.outputDir = outputDir;
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public T withGenerateProjectFiles(boolean generateProjectFiles) {
    this.generateProjectFiles = generateProjectFiles;
    return (T) this;
  }

  public RestConnectAPIModel getModel() {
    return model;
  }

  public Path getOutputDir() {
    return outputDir;
  }

  public void execute() throws Exception {
    execute(generateProjectFiles);
  }

  public abstract void execute(boolean generateProjectFiles) throws Exception;
}
