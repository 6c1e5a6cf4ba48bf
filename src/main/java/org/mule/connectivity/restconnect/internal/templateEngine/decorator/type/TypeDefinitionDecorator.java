/*
 * Exposes a TypeDefinition and its external and internal names to templates, passing most getters
 * straight through to the definition and deriving the required, primitive, union, array and enum
 * flags from it. Subclasses override the text getters to reformat the values they return.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.type;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;

public abstract class TypeDefinitionDecorator {

    protected final TypeDefinition typeDefinition;
    private final String externalName;
    private final String internalName;

    public TypeDefinitionDecorator(String externalName,
                                   String internalName,
                                   TypeDefinition typeDefinition) {
        this.externalName = externalName;
        this.internalName = internalName;
        this.typeDefinition = typeDefinition;
    }

    /**
     * With this constructor both names stay null.
     */
    public TypeDefinitionDecorator(TypeDefinition typeDefinition) {
        this.externalName = null;
        this.internalName = null;
        this.typeDefinition = typeDefinition;
    }

    public TypeDefinition getTypeDefinition() {
        return this.typeDefinition;
    }

    public String getExternalName() {
        return this.externalName;
    }

    public String getInternalName() {
        return this.internalName;
    }

    public boolean hasMediaType() {
        return this.typeDefinition.getMediaType() != null;
    }

    public String getMediaType() {
        // Turns the media type into its string form and leaves a missing one as null.
        return this.typeDefinition.getMediaType() == null ? null : this.typeDefinition.getMediaType().toString();
    }

    public boolean isRequired() {
        // A parameter with a non-blank default is never reported as required, even when the
        // definition marks it required.
        return !hasDefaultValue() && this.typeDefinition.isRequired();
    }

    public String getDescription() {
        return this.typeDefinition.getDescription();
    }

    public String getDefaultValue() {
        return this.typeDefinition.getDefaultValue();
    }

    public boolean hasDefaultValue() {
        // A blank default such as "  " counts as having no default, so isRequired then follows the
        // definition alone.
        return this.typeDefinition.getDefaultValue() != null && StringUtils.isNotBlank(this.typeDefinition.getDefaultValue());
    }

    public String getExample() {
        return this.typeDefinition.getExample();
    }

    public boolean isPrimitiveType() {
        // Primitive means that the source is a PrimitiveTypeSource, which is the type that
        // subclasses may cast it to.
        return this.typeDefinition.getSource() instanceof PrimitiveTypeSource;
    }

    public boolean isUnionType() {
        return this.typeDefinition.isUnionType();
    }

    public boolean isArrayType() {return this.typeDefinition.isArrayType();}

    public boolean isEnumType() {return this.typeDefinition.isEnum();}

    public String getAnnotatedParameterName() {
        return this.typeDefinition.getAnnotatedDisplayName();
    }
}
