/*
 * A mutable fluent builder: each with method stores one value and returns the same instance, so
 * calls chain in any order. build() passes the builder itself to the RestConnectAPIModel
 * constructor, which reads the values back through the getters. Nothing is checked or defaulted
 * here, so unset fields reach the model as null, or false for tlsEnabled. Calling build() twice
 * hands both models the same builder instance.
 */
package org.mule.connectivity.restconnect.internal.model.api;

import java.nio.file.Path;
import java.util.List;

import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.uri.BaseUri;

/**
 * Collects what a parser found in a spec and the project settings of the connector; build() turns
 * them into the model.
 */
public class RestConnectModelBuilder {

  private Path rootDir;
  private String apiName;
  private String apiDescription;
  private BaseUri baseUri;
  private boolean tlsEnabled;
  private List<Operation> operations;
  private String groupId;
  private String artifactId;
  private String version;
  private String customPackage;
  private String projectDescription;

  /**
   * Private so that instances come only from createModel().
   */
  private RestConnectModelBuilder() {}

  public static RestConnectModelBuilder createModel() {
    return new RestConnectModelBuilder();
  }

  public RestConnectModelBuilder withRootDir(Path rootDir) {
    this.rootDir = rootDir;
    return this;
  }

  public RestConnectModelBuilder withApiName(String apiName) {
    this.apiName = apiName;
    return this;
  }

  public RestConnectModelBuilder withApiDescription(String apiDescription) {
    this.apiDescription = apiDescription;
    return this;
  }

  public RestConnectModelBuilder withBaseUri(BaseUri baseUri) {
    this.baseUri = baseUri;
    return this;
  }

  public RestConnectModelBuilder withTlsEnabled(boolean tlsEnabled) {
    this.tlsEnabled = tlsEnabled;
    return this;
  }

  /**
   * The list is kept as passed, not copied, so later changes the caller makes to it show through
   * getOperations().
   */
  public RestConnectModelBuilder withOperations(List<Operation> operations) {
    this.operations = operations;
    return this;
  }

  public RestConnectModelBuilder withGroupId(String groupId) {
    this.groupId = groupId;
    return this;
  }

  public RestConnectModelBuilder withArtifactId(String artifactId) {
    this.artifactId = artifactId;
    return this;
  }

  public RestConnectModelBuilder withVersion(String version) {
    this.version = version;
    return this;
  }

  public RestConnectModelBuilder withCustomPackage(String customPackage) {
    this.customPackage = customPackage;
    return this;
  }

  public RestConnectModelBuilder withProjectDescription(String projectDescription) {
    this.projectDescription = projectDescription;
    return this;
  }

  /**
   * Can be called at any point in the chain; fields never set are still null when the model reads
   * them.
   */
  public RestConnectAPIModel build() {
    return new RestConnectAPIModel(this);
  }

  public Path getRootDir() {
    return rootDir;
  }

  public String getApiName() {
    return apiName;
  }

  public String getApiDescription() {
    return apiDescription;
  }

  public BaseUri getBaseUri() {
    return baseUri;
  }

  public boolean isTlsEnabled() {
    return tlsEnabled;
  }

  public List<Operation> getOperations() {
    return operations;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }

  public String getCustomPackage() {
    return customPackage;
  }

  public String getProjectDescription() {
    return projectDescription;
  }
}
