/*
 * Metadata model for plain string payloads, where only the media type varies with the constructor
 * argument and the name is fixed.
 */
package org.mule.connectivity.model.metadata.model;

import javax.ws.rs.core.MediaType;

import org.mule.connectivity.model.metadata.definition.CustomTypeDefinition;

public class StringMetadataModel implements MetadataModel {

  private final static String MODEL_NAME = "string";
  private final MediaType mediaType;

  public StringMetadataModel(String contentType) {
    this.mediaType = MediaType.valueOf(contentType);
  }

  @Override
  public MediaType getMediaType() {
    return mediaType;
  }

  @Override
  public String getModelName() {
    return MODEL_NAME;
  }

  @Override
  public CustomTypeDefinition getMetadataDefinition() {
    // No custom type definition exists for strings, so anything reading this must check for null
    // before use.
    return null;
  }
}
