package org.mule.connectivity.restconnect.internal.templateEngine.builder;

import org.mule.connectivity.restconnect.internal.templateEngine.SmartConnectorTemplateEngine;

public class SmartConnectorTemplateEngineBuilder extends TemplateEngineBuilder<SmartConnectorTemplateEngineBuilder> {

  private SmartConnectorTemplateEngineBuilder() {}

  public static SmartConnectorTemplateEngineBuilder createSmartConnector() {
    return new SmartConnectorTemplateEngineBuilder();
  }

  /**
   * Writes the connector project, and with the project files asked for, packages it as a plugin
   * jar too.
   */
  @Override
  public void execute(boolean generateProjectFiles) throws Exception {
    SmartConnectorTemplateEngine templateEngine = new SmartConnectorTemplateEngine(this);
    templateEngine.applyTemplates();
    if (generateProjectFiles) {
      templateEngine.packageProject();
    }
  }
}
