/*
 * A Maven goal that turns an API spec into a connector project in one pass. It resolves the spec's
 * main file and has the model generation strategy for the chosen format and parser build an API
 * model from it. It then adds the project settings from the plugin parameters and hands the
 * finished model to the template engine builder of the chosen connector type. Any exception along
 * the way is rethrown as a MojoExecutionException, so Maven reports the build as failed.
 */
package org.mule.connectivity.restconnect;

import java.io.File;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.mule.connectivity.restconnect.api.Parser;
import org.mule.connectivity.restconnect.api.SpecFormat;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectAPIModel;
import org.mule.connectivity.restconnect.internal.modelGeneration.strategy.ModelGenerationStrategy;
import org.mule.connectivity.restconnect.internal.templateEngine.builder.DevKitTemplateEngineBuilder;
import org.mule.connectivity.restconnect.internal.templateEngine.builder.SdkConnectorTemplateEngineBuilder;
import org.mule.connectivity.restconnect.internal.templateEngine.builder.SmartConnectorTemplateEngineBuilder;
import org.mule.connectivity.restconnect.internal.templateEngine.builder.TemplateEngineBuilder;
import org.mule.connectivity.restconnect.internal.util.MojoUtils;

/**
 * Builds the API model of a spec and writes a connector project of the chosen type from it.
 */
@Mojo(name = "restconnect", requiresProject = false)
public class RestConnectMojo extends AbstractMojo {

  /**
   * Picks the template engine builder in execute: DevKit and SDK get their own builders, and any
   * other value, that is SmartConnector, gets the smart connector builder.
   */
  public enum ConnectorType {
    SmartConnector, DevKit, SDK
  }

  /**
   * The spec: a file, or a zip that holds one RAML file.
   */
  @Parameter(property = "spec", required = true)
  private String spec;

  @Parameter(property = "specFormat", defaultValue = "RAML")
  private SpecFormat specFormat;

  @Parameter(property = "parser", defaultValue = "ANY")
  private Parser parser;

  @Parameter(property = "connectorType", defaultValue = "SmartConnector")
  private ConnectorType connectorType;

  @Parameter(property = "outputDir", defaultValue = "target/connector")
  private File outputDir;

  /**
   * With false, a smart connector is not packaged and a DevKit connector gets no pom.xml.
   */
  @Parameter(property = "generateProjectFiles", defaultValue = "true")
  private boolean generateProjectFiles;

  /**
   * groupId, artifactId, version, customPackage and projectDescription have no default, so when
   * unset they are null and reach the model builder as null.
   */
  @Parameter(property = "groupId")
  private String groupId;

  @Parameter(property = "artifactId")
  private String artifactId;

  @Parameter(property = "version")
  private String version;

  @Parameter(property = "customPackage")
  private String customPackage;

  @Parameter(property = "projectDescription")
  private String projectDescription;

  @Override
  public void execute() throws MojoExecutionException {
    try {
      // The main file is resolved first; its directory goes along with it as the second argument
      // to the model generation.
      File specFile = MojoUtils.getMainRamlFile(spec);
      // The strategy hands back a model builder with what the parser found, so the project
      // settings are layered on top of it before build().
      RestConnectAPIModel model = ModelGenerationStrategy.get(specFormat, parser)
          .generateAPIModel(specFile, specFile.getParent())
          .withGroupId(groupId).withArtifactId(artifactId).withVersion(version).withCustomPackage(customPackage)
          .withProjectDescription(projectDescription).build();
      getLog().info("Writing a " + connectorType + " for " + model.getApiName() + " into " + outputDir);
      TemplateEngineBuilder<?> builder = connectorType == ConnectorType.DevKit ? DevKitTemplateEngineBuilder.createDevKitConnector()
          : connectorType == ConnectorType.SDK ? SdkConnectorTemplateEngineBuilder.createSdkConnector()
              : SmartConnectorTemplateEngineBuilder.createSmartConnector();
      // The same three settings go to every connector type; what generateProjectFiles changes for
      // each type is described on that field.
      builder.withModel(model).withOutputDir(outputDir.toPath()).withGenerateProjectFiles(generateProjectFiles).execute();
    } catch (Exception e) {
      // The cause is kept for the stack trace; if the cause has no message, string concatenation
      // makes the text end in "null".
      throw new MojoExecutionException("Failed to generate the connector: " + e.getMessage(), e);
    }
  }
}
