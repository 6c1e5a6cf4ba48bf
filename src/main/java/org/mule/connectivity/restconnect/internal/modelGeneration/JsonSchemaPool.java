package org.mule.connectivity.restconnect.internal.modelGeneration;

import java.util.HashMap;
import java.util.Map;

import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;

/**
 * One type definition per JSON schema text, so that operations sharing a schema share its type.
 */
public class JsonSchemaPool {

  private final Map<String, TypeDefinition> typeDefinitions = new HashMap<>();

  public boolean containsSchema(String schema) {
    return typeDefinitions.containsKey(schema);
  }

  public TypeDefinition getTypeDefinitionForSchema(String schema) {
    return typeDefinitions.get(schema);
  }

  public void putSchemaTypeDefinitionPair(String schema, TypeDefinition typeDefinition) {
    typeDefinitions.put(schema, typeDefinition);
  }
}
