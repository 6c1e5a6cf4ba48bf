/*
 * Maps type definitions to the fully qualified class names assigned to them, so callers can check
 * whether a definition already has a name and look that name up.
 */
package org.mule.connectivity.restconnect.internal.templateEngine;

import java.util.HashMap;
import java.util.Map;

import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;

public class PojoFQNamePool {
    /**
     * One pool serves one generation. Lookups rely on TypeDefinition equals and hashCode.
     */
    private final Map<TypeDefinition, String> typeFQName = new HashMap<>();

    public boolean containsTypeDefinition(TypeDefinition typeDefinition) {
        return typeFQName.containsKey(typeDefinition);
    }

    public String getFullyQualifiedName(TypeDefinition typeDefinition) {
        return typeFQName.get(typeDefinition);
    }

    /**
     * Putting a definition equal to an existing key replaces its name, and getFullyQualifiedName
     * returns null for unknown definitions.
     */
    public void putTypeDefinitionFQNamePair(TypeDefinition typeDefinition, String fullyQualifiedName) {
        typeFQName.put(typeDefinition, fullyQualifiedName);
    }
}
