/*
 * Builds a JSON-schema-backed metadata model from a name, schema text and content type string.
 */
package org.mule.connectivity.model.metadata.model;

import javax.ws.rs.core.MediaType;

import org.mule.connectivity.model.metadata.definition.JsonTypeDefinition;

public class JsonMetadataModel extends CustomTypeMetadataModel {

  public JsonMetadataModel(String modelName, String schema, String contentType) {
    this.modelName = modelName;
    // An unparsable content type makes MediaType.valueOf throw, so no model is built.
    this.mediaType = MediaType.valueOf(contentType);
    this.modelDefinition = new JsonTypeDefinition(modelName, schema);
  }
}
