/*
 * Shared base for schema-backed metadata models: subclass constructors fill the three protected
 * fields, and the getters return them unchanged.
 */
package org.mule.connectivity.model.metadata.model;

import javax.ws.rs.core.MediaType;

import org.mule.connectivity.model.metadata.definition.CustomTypeDefinition;

public abstract class CustomTypeMetadataModel implements MetadataModel {

  /**
   * Left null until a subclass constructor assigns it, together with the other two fields.
   */
  protected MediaType mediaType;
  protected String modelName;
  protected CustomTypeDefinition modelDefinition;

  @Override
  public MediaType getMediaType() {
    return mediaType;
  }

  @Override
  public String getModelName() {
    return modelName;
  }

  @Override
  public CustomTypeDefinition getMetadataDefinition() {
    return modelDefinition;
  }
}
