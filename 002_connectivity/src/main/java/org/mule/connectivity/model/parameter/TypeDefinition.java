package org.mule.connectivity.model.parameter;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.util.ParserUtils;
import org.raml.v2.api.model.v10.datamodel.ArrayTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.UnionTypeDeclaration;

/**
 * Snapshot of a TypeDeclaration's properties, taken once at construction.
 */
public class TypeDefinition
{
    private final MediaType mediaType;
    private final TypeSource source;
    private final boolean required;
    private final String description;
    private final boolean unionType;
    private final boolean arrayType;
    private final String defaultValue;
    private final String example;
    private final String annotatedDisplayName;
    
    public TypeDefinition(TypeDeclaration typeDeclaration, TypeSource source, String mediaType){
    	// A null media type stays null. Otherwise MediaType.valueOf parses it and throws
    	// IllegalArgumentException on a malformed string.
    	this.mediaType = mediaType == null ? null : MediaType.valueOf(mediaType);
        this.source = source;
        defaultValue = getTypeDeclarationDefaultValue(typeDeclaration);
        // required() returns Boolean; a null result would throw NullPointerException when unboxed.
        required = typeDeclaration.required();
        example = typeDeclaration.example() == null ? null : typeDeclaration.example().value();
        // Descriptions are trimmed, and a blank one becomes null.
        description = typeDeclaration.description() == null ? null : StringUtils.trimToNull(typeDeclaration.description().value());
        // Both flags depend on the runtime class of the declaration, not on its type name.
        unionType = typeDeclaration instanceof UnionTypeDeclaration;
        arrayType = typeDeclaration instanceof ArrayTypeDeclaration;
        annotatedDisplayName = ParserUtils.getAnnotatedParameterName(typeDeclaration);
    }

    public MediaType getMediaType()
    {
        return mediaType;
    }

    public TypeSource getSource()
    {
        return source;
    }

    public boolean isRequired()
    {
        return required;
    }

    public boolean isUnionType(){
        return unionType;
    }

    public boolean isArrayType(){
        return arrayType;
    }

    public String getDescription()
    {
        return description;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public String getExample()
    {
        return example;
    }

    /**
     * A blank default becomes null. Any Throwable raised by defaultValue() also yields null
     * instead of aborting construction.
     */
    private static String getTypeDeclarationDefaultValue(TypeDeclaration typeDeclaration)
    {
        try
        {
            final String defaultValue = typeDeclaration.defaultValue();
            return StringUtils.isNotBlank(defaultValue) ? defaultValue : null;
        }
        catch (Throwable e)
        {
            return null;
        }
    }
    
    public String getAnnotatedDisplayName()
    {
        return annotatedDisplayName;
    }
    
}
