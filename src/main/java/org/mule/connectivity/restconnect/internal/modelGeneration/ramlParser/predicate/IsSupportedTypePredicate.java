/*
 * Decides whether a RAML type declaration can be handled by asking the type definition factory if
 * it falls into any of five recognised kinds.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.predicate;

import com.google.common.base.Predicate;

import javax.annotation.Nullable;

import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.RamlParserTypeDefinitionFactory;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;

public class IsSupportedTypePredicate implements Predicate<TypeDeclaration> {
    @Override
    public boolean apply(@Nullable TypeDeclaration mediaType) {

        // The checks run in this order and stop at the first one that returns true; any single
        // match, including a missing type definition, is enough to accept.
        return RamlParserTypeDefinitionFactory.typeIsDefinedWithRAML(mediaType) ||
                RamlParserTypeDefinitionFactory.typeIsDefinedWithXMLSchema(mediaType) ||
                RamlParserTypeDefinitionFactory.typeIsDefinedWithJSONSchema(mediaType) ||
                RamlParserTypeDefinitionFactory.typeDefinitionIsNotProvided(mediaType) ||
                RamlParserTypeDefinitionFactory.typeIsPrimitive(mediaType);

    }
}
