/*
 * Builds an XML-schema-backed metadata model, mirroring the JSON model but wrapping the schema in
 * an XmlTypeDefinition.
 */
package org.mule.connectivity.model.metadata.model;

import javax.ws.rs.core.MediaType;

import org.mule.connectivity.model.metadata.definition.XmlTypeDefinition;

public class XmlMetadataModel extends CustomTypeMetadataModel {

  public XmlMetadataModel(String modelName, String schema, String contentType) {
    this.modelName = modelName;
    // Parsing the content type before building the definition means a bad type string aborts
    // construction early.
    this.mediaType = MediaType.valueOf(contentType);
    this.modelDefinition = new XmlTypeDefinition(modelName, schema);
  }
}
