/*
 * Holds the API model and forwards getters to it unchanged. Subclasses override getters such as
 * getGroupId to add defaults, and they read the protected model for values not forwarded here.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.model;

import java.nio.file.Path;
import java.util.List;

import org.mule.connectivity.restconnect.internal.model.api.RestConnectAPIModel;
import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.uri.BaseUri;

/**
 * Base of the connector kinds' views of the API model; subclasses adapt what their templates read.
 */
public abstract class ModelDecorator {

  /**
   * Protected so that subclasses can read model values that are not forwarded, such as the custom
   * package.
   */
  protected final RestConnectAPIModel model;

  public ModelDecorator(RestConnectAPIModel model) {
    this.model = model;
  }

  public String getGroupId() {
    // Returned as the model holds it, possibly blank; the DevKit decorator adds its default on top
    // of this.
    return model.getGroupId();
  }

  public String getArtifactId() {
    return model.getArtifactId();
  }

  public String getVersion() {
    return model.getVersion();
  }

  public String getApiName() {
    return model.getApiName();
  }

  public List<Operation> getOperations() {
    return model.getOperations();
  }

  public BaseUri getBaseUri() {
    return model.getBaseUri();
  }

  public Path getRootDir() {
    return model.getRootDir();
  }
}
