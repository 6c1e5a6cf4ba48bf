/*
 * Holds what a parser found for one parameter or body type: media type, type source, flags for
 * required, array and union, texts such as description, default and example, and an optional list
 * of allowed enum values. Every field is final and set once in the constructor, and the getters
 * only read them back.
 */
package org.mule.connectivity.restconnect.internal.model.type;

import java.util.List;

import javax.ws.rs.core.MediaType;

import org.mule.connectivity.restconnect.internal.model.typesource.TypeSource;

/**
 * The type of a parameter or body, as a parser described it. TypeDefinitionBuilder makes it.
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
    private final List<String> enumValues;

    /**
     * Package-private, so only code in this package can create instances; arrayType comes before
     * unionType in the argument order.
     */
    TypeDefinition(MediaType mediaType, TypeSource source, boolean required, boolean arrayType, boolean unionType,
                   String description, String defaultValue, String example, String annotatedDisplayName,
                   List<String> enumValues)
    {
        this.mediaType = mediaType;
        this.source = source;
        this.required = required;
        this.arrayType = arrayType;
        this.unionType = unionType;
        this.description = description;
        this.defaultValue = defaultValue;
        this.example = example;
        this.annotatedDisplayName = annotatedDisplayName;
        this.enumValues = enumValues;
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

    public List<String> getEnumValues()
    {
        // May be null, so callers that need a yes or no answer should use isEnum.
        return enumValues;
    }

    public boolean isEnum()
    {
        // A null or empty list means no enum, so ["A", "B"] gives true while [] gives false.
        return enumValues != null && !enumValues.isEmpty();
    }

    public String getAnnotatedDisplayName()
    {
        return annotatedDisplayName;
    }
    
}
