/*
 * execute builds a DevKitTemplateEngine from this builder's model and output folder and renders
 * it, passing the project-files flag on.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.builder;

import org.mule.connectivity.restconnect.internal.templateEngine.DevKitTemplateEngine;

public class DevKitTemplateEngineBuilder extends TemplateEngineBuilder<DevKitTemplateEngineBuilder> {

  private DevKitTemplateEngineBuilder() {}

  public static DevKitTemplateEngineBuilder createDevKitConnector() {
    return new DevKitTemplateEngineBuilder();
  }

  @Override
  public void execute(boolean generateProjectFiles) throws Exception {
    new DevKitTemplateEngine(this, generateProjectFiles).applyTemplates();
  }
}
