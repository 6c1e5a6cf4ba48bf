/*
 * Renders a Java SDK project from the raw API model. Naming values are derived first from the API
 * name and put, with the pom coordinates and base URI, into one shared VelocityContext. Each model
 * operation then becomes an SDK Operation that renders its own class and writes its schemas. Only
 * after all of them have run does the list go into the context as "operations", so the operation
 * templates cannot see it, while the extension, configuration, connection and pom templates that
 * follow can.
 */
package org.mule.connectivity.restconnect.internal.templateEngine;

import com.google.common.base.CaseFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.velocity.VelocityContext;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectAPIModel;
import org.mule.connectivity.restconnect.internal.modelGeneration.util.ParserUtils;
import org.mule.connectivity.restconnect.internal.templateEngine.builder.SdkConnectorTemplateEngineBuilder;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.sdk.ConfigurationUtil;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.sdk.Operation;

/**
 * Writes a Java SDK connector project: an operation class per operation with its schemas, and the
 * extension, its configuration and its connection.
 */
public class SdkConnectorTemplateEngine extends TemplateEngine {

  private static final String TEMPLATES = "templates/sdk/";

  private final RestConnectAPIModel model;
  private final Path outputDir;

  public SdkConnectorTemplateEngine(SdkConnectorTemplateEngineBuilder builder) {
    this.model = builder.getModel();
    this.outputDir = builder.getOutputDir();
  }

  @Override
  public void applyTemplates() throws Exception {
    // "Shop API" gives the prefix "shop-api" and the code "ShopApi".
    String prefix = ParserUtils.getXmlName(model.getApiName());
    // The extension's classes take the API's name in UpperCamel case, e.g. ShopExtension.
    String code = CaseFormat.LOWER_HYPHEN.to(CaseFormat.UPPER_CAMEL, prefix);
    String basePackage = ConfigurationUtil.buildBasePackage(model, code);
    Path sources = outputDir.resolve("src/main/java").resolve(basePackage.replace('.', '/'));
    // Created up front, because the operations below write their schema files into it.
    Path resources = Files.createDirectories(outputDir.resolve("src/main/resources"));

    VelocityContext context = new VelocityContext(velocityToolManager.createContext());
    context.put("basePackage", basePackage);
    context.put("code", code);
    context.put("prefix", prefix);
    context.put("apiName", ConfigurationUtil.buildApiName(model));
    // Without model coordinates, the pom uses the default group and, for example,
    // "shop-api-connector".
    context.put("groupId", model.getGroupId() != null ? model.getGroupId() : ConfigurationUtil.DEFAULT_GROUP_ID);
    context.put("artifactId", model.getArtifactId() != null ? model.getArtifactId() : prefix + "-connector");
    context.put("version", model.getVersion());
    // An API with no base URI gets an empty string, not null.
    context.put("baseUri", model.getBaseUri() == null ? "" : model.getBaseUri().toString());
    List<Operation> operations = new ArrayList<>();
    for (org.mule.connectivity.restconnect.internal.model.operation.Operation operation : model.getOperations()) {
      // The operation keeps this context and renders through it when generate is called.
      Operation sdkOperation = new Operation(operation, sources, resources, context);
      sdkOperation.generate();
      operations.add(sdkOperation);
    }
    context.put("operations", operations);
    applyTemplate(TEMPLATES + "Extension.vm", sources.resolve(code + "Extension.java"), context);
    applyTemplate(TEMPLATES + "Configuration.vm", sources.resolve("internal/config/" + code + "Configuration.java"), context);
    applyTemplate(TEMPLATES + "ConnectionProvider.vm",
                  sources.resolve("internal/connection/" + code + "ConnectionProvider.java"), context);
    applyTemplate(TEMPLATES + "Connection.vm", sources.resolve("internal/connection/" + code + "Connection.java"), context);
    // Unlike the DevKit engine, this engine always renders and checks the pom.
    checkPomIsConsistent(applyTemplate(TEMPLATES + "pom.vm", outputDir.resolve("pom.xml"), context));
  }
}
