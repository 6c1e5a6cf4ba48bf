/*
 * Renders a DevKit project from a decorated view of the API model. applyTemplates runs in a fixed
 * order: POJOs for each operation's types, then the connector class and the plain config, then one
 * config per security scheme that has its own template, then a test case per operation, and last,
 * if asked for, the pom. All renders after the POJOs share one VelocityContext. "connector" stays
 * set throughout, while "scheme" and "operation" are replaced on each pass of their loops.
 */
package org.mule.connectivity.restconnect.internal.templateEngine;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.mule.connectivity.restconnect.exception.GenerationException;
import org.mule.connectivity.restconnect.internal.templateEngine.builder.DevKitTemplateEngineBuilder;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.DevKitConnectorModelDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.operation.DevKitOperationDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.devkit.DevKitSecuritySchemeDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.type.DevKitConnectorTypeDefinitionDecorator;

/**
 * Writes a DevKit connector project: the POJOs of the operations' types, the connector class, one
 * config class per security scheme, a test stub per operation and, when asked, the project files.
 */
public class DevKitTemplateEngine extends TemplateEngine {

  private static final Logger logger = LogManager.getLogger(DevKitTemplateEngine.class);

  /**
   * Classpath locations, loaded by the shared Velocity engine; CONNECTOR_CONFIG_VM also marks
   * which schemes reuse the plain config.
   */
  private static final String CONNECTOR_VM = "templates/devkit/Connector.vm";
  private static final String CONNECTOR_CONFIG_VM = "templates/devkit/ConnectorConfig.vm";
  private static final String TEST_CASE_VM = "templates/devkit/FunctionalTestCase.vm";
  private static final String POM_VM = "templates/devkit/pom.vm";

  /**
   * Built once here, so the type decorators flagged in generatePojos are the same objects the
   * connector template later reads through getDecoratedOperations.
   */
  private final DevKitConnectorModelDecorator model;
  private final Path outputDir;
  private final boolean generateProjectFiles;

  /**
   * The flag comes as an argument from TemplateEngineBuilder.execute, not from the builder's own
   * field.
   */
  public DevKitTemplateEngine(DevKitTemplateEngineBuilder builder, boolean generateProjectFiles) {
    this.model = new DevKitConnectorModelDecorator(builder.getModel());
    this.outputDir = builder.getOutputDir();
    this.generateProjectFiles = generateProjectFiles;
  }

  @Override
  public void applyTemplates() throws Exception {
    // A base package such as "org.mule.modules.shopapi" becomes the folder
    // "org/mule/modules/shopapi".
    String packagePath = model.getBasePackage().replace('.', '/');
    Path sources = outputDir.resolve("src/main/java");
    // The POJOs come first: the connector's signatures use the class names they get.
    generatePojos(sources);

    VelocityContext context = new VelocityContext(velocityToolManager.createContext());
    context.internalPut("connector", model);
    // For an API named "Shop API", getConnectorName gives "ShopApi", so the file is
    // ShopApiConnector.java.
    applyTemplate(CONNECTOR_VM, sources.resolve(packagePath).resolve(model.getConnectorName() + "Connector.java"), context);
    // Every config extends the plain one, which an unsecured connector uses as it is.
    applyTemplate(CONNECTOR_CONFIG_VM, sources.resolve(packagePath).resolve("config/ConnectorConfig.java"), context);
    for (DevKitSecuritySchemeDecorator scheme : model.getSecuritySchemes()) {
      // A scheme whose template is the plain config gets no file of its own.
      if (!scheme.getTemplateLocation().equals(CONNECTOR_CONFIG_VM)) {
        context.internalPut("scheme", scheme);
        applyTemplate(scheme.getTemplateLocation(), sources.resolve(packagePath).resolve("config/" + scheme.getConfigName() + ".java"),
                      context);
      }
    }
    // Test classes go under src/test/java/<package>/automation/functional.
    Path tests = outputDir.resolve("src/test/java").resolve(packagePath).resolve("automation/functional");
    for (DevKitOperationDecorator operation : model.getDecoratedOperations()) {
      context.internalPut("operation", operation);
      applyTemplate(TEST_CASE_VM, tests.resolve(operation.getTestClassName() + ".java"), context);
    }
    if (generateProjectFiles) {
      // checkPomIsConsistent throws a GenerationException if the rendered pom lacks a groupId,
      // artifactId or version.
      checkPomIsConsistent(applyTemplate(POM_VM, outputDir.resolve("pom.xml"), context));
    }
  }

  /**
   * A type whose POJO cannot be generated is handed as a String.
   */
  private void generatePojos(Path sources) {
    for (DevKitOperationDecorator operation : model.getDecoratedOperations()) {
      // A copy, so adding the two metadata types leaves the operation's parameter list unchanged.
      List<DevKitConnectorTypeDefinitionDecorator> types = new ArrayList<>(operation.getDecoratedParameters());
      types.add(operation.getDecoratedInputMetadata());
      types.add(operation.getDecoratedOutputMetadata());
      for (DevKitConnectorTypeDefinitionDecorator type : types) {
        // Input or output metadata may be null, and only types that ask for a POJO are generated.
        if (type != null && type.requiresPojo()) {
          try {
            type.generatePojo(sources);
          } catch (GenerationException e) {
            logger.warn("{}: the type is handed as a String.", e.getMessage());
            // The run goes on with the next type instead of failing.
            type.setFailedToGeneratePojo(true);
          }
        }
      }
    }
  }
}
