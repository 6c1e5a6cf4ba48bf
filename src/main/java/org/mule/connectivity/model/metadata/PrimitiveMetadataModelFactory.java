/*
 * Maps a RAML scalar type declaration to a PrimitiveTypeSource tagged with the matching
 * PrimitiveType, using one static method built from a chain of instanceof checks. Nine declaration
 * kinds are recognised, from boolean to time-only, and any other declaration is rejected with an
 * IllegalArgumentException. TypeDefinitionFactory calls it only after its own check for the same
 * nine kinds passes.
 */
package org.mule.connectivity.model.metadata;

import org.mule.connectivity.model.parameter.PrimitiveTypeSource;
import org.mule.connectivity.model.parameter.PrimitiveTypeSource.PrimitiveType;
import org.raml.v2.api.model.v10.datamodel.BooleanTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTimeOnlyTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTimeTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.FileTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.IntegerTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.NumberTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.StringTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TimeOnlyTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;

public class PrimitiveMetadataModelFactory
{
    /**
     * Private, so the class is used only through its static method.
     */
    private PrimitiveMetadataModelFactory()
    {
    }

    /**
     * For example, an IntegerTypeDeclaration yields a source of PrimitiveType.INTEGER, while an
     * object, array, union or any declaration falls through to the final branch and throws
     * IllegalArgumentException.
     */
    public static PrimitiveTypeSource createPrimitiveMetadataModel(TypeDeclaration typeDeclaration)
    {
        // Checks run from top to bottom and the first match wins. If a declaration implemented
        // more than one of these interfaces, the earlier branch would decide its PrimitiveType, so
        // reordering the checks could change results.
        if (typeDeclaration instanceof BooleanTypeDeclaration)
            return new PrimitiveTypeSource(PrimitiveType.BOOLEAN);
        else if (typeDeclaration instanceof DateTimeOnlyTypeDeclaration)
            return new PrimitiveTypeSource(PrimitiveType.DATE_TIME_ONLY);
        else if (typeDeclaration instanceof DateTimeTypeDeclaration)
            return new PrimitiveTypeSource(PrimitiveType.DATE_TIME);
        else if (typeDeclaration instanceof DateTypeDeclaration)
            return new PrimitiveTypeSource(PrimitiveType.DATE);
        else if (typeDeclaration instanceof FileTypeDeclaration)
            return new PrimitiveTypeSource(PrimitiveType.FILE);
        else if (typeDeclaration instanceof IntegerTypeDeclaration)
            return new PrimitiveTypeSource(PrimitiveType.INTEGER);
        else if (typeDeclaration instanceof NumberTypeDeclaration)
            return new PrimitiveTypeSource(PrimitiveType.NUMBER);
        else if (typeDeclaration instanceof StringTypeDeclaration)
            return new PrimitiveTypeSource(PrimitiveType.STRING);
        else if (typeDeclaration instanceof TimeOnlyTypeDeclaration)
            return new PrimitiveTypeSource(PrimitiveType.TIME_ONLY);
        else
            throw new IllegalArgumentException("Type declaration isn't from a primitive type.");
    }
}
