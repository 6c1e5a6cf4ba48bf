/*
 * Builder for SDK connector generation. The private constructor leaves createSdkConnector as the
 * only way to get an instance, and execute passes the builder itself to a new
 * SdkConnectorTemplateEngine, then runs applyTemplates.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.builder;

import org.mule.connectivity.restconnect.internal.templateEngine.SdkConnectorTemplateEngine;

public class SdkConnectorTemplateEngineBuilder
    extends TemplateEngineBuilder<SdkConnectorTemplateEngineBuilder> {

  private SdkConnectorTemplateEngineBuilder() {}

  public static SdkConnectorTemplateEngineBuilder createSdkConnector() {
    return new SdkConnectorTemplateEngineBuilder();
  }

  @Override
  public SdkConnectorTemplateEngineBuilder withGenerateProjectFiles(boolean val) {
    return this;
  }

  @Override
  public void execute() throws Exception {
    execute(true);
  }

  @Override
  public void execute(boolean generateProjectFiles) throws Exception {
    SdkConnectorTemplateEngine templateEngine = new SdkConnectorTemplateEngine(this);
    templateEngine.applyTemplates();
  }

}
