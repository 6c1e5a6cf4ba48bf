/*
 * Describes a payload by media type, model name and a custom type definition that may be null.
 */
package org.mule.connectivity.model.metadata.model;

import javax.ws.rs.core.MediaType;

import org.mule.connectivity.model.metadata.definition.CustomTypeDefinition;

public interface MetadataModel {

  MediaType getMediaType();
  String getModelName();
  CustomTypeDefinition getMetadataDefinition();

}
