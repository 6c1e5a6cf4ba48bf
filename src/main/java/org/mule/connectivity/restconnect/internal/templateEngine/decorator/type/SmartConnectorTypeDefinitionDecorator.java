/*
 * Wraps a type definition to supply the names, types, media types, default values and schema files
 * that smart connector generation needs. A name or type set through the setters overrides the ones
 * derived from the wrapped definition, and reserved parameter names get an "s" prefix. Primitive
 * sources map to a fixed set of type names. Other sources need a catalog: writeSchema writes their
 * schema and records its filename and format for the later getters.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.type;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.exception.GenerationException;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.model.typesource.JsonTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.MultipartTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.XmlTypeSource;
import org.mule.connectivity.restconnect.internal.modelGeneration.util.ParserUtils;
import org.mule.connectivity.restconnect.internal.util.FileGenerationUtils;

public class SmartConnectorTypeDefinitionDecorator extends TypeDefinitionDecorator {
    private static final String DEFAULT_JSON_MEDIA_TYPE = "application/json";
    private static final String DEFAULT_XML_MEDIA_TYPE = "application/xml";
    private static final String DEFAULT_MULTIPART_MEDIA_TYPE = "application/xml";
    private static final String FORM_URLENCODED_MEDIA_TYPE = "application/x-www-form-urlencoded";
    private String outputSchemaFilename;
    private String outputSchemaFormat;
    private String name;
    private String type;
    /**
     * Set to false by the single-argument constructor; the four-argument constructor and
     * setPassword set it explicitly.
     */
    private boolean isPassword;

    /**
     * Internal names found in this list get an "s" prefix in getInternalName, so "target" becomes
     * "starget".
     */
    private static final List<String> RESERVED_SMART_CONNECTOR_PARAMETER_NAMES = new LinkedList<>(Arrays.asList("target"));

    public SmartConnectorTypeDefinitionDecorator(final TypeDefinition typeDefinition) {
        super(typeDefinition);
        this.isPassword = false;
    }

    public SmartConnectorTypeDefinitionDecorator(String externalName, String internalName, final TypeDefinition typeDefinition, boolean isPassword) {
        super(externalName, internalName, typeDefinition);
        this.isPassword = isPassword;
    }

    @Override
    public String getExternalName() {
        // Only a null name falls back to the wrapped definition. An empty name is returned as is,
        // unlike in getInternalName, which treats a blank name as unset.
        if (name != null) {
            return name;
        }
        return super.getExternalName();
    }

    @Override
    public String getInternalName() {
        String returnName;
        if (StringUtils.isNotBlank(name)) {
            returnName = name;
        } else {
            // The derived name passes through ParserUtils.getXmlName before the reserved-name
            // check.
            returnName = ParserUtils.getXmlName(super.getInternalName());
        }
        if (RESERVED_SMART_CONNECTOR_PARAMETER_NAMES.contains(returnName)) {
            return "s" + returnName;
        }
        return returnName;
    }

    public String getPropertyName() {
        if (name != null) {
            return name;
        } else {
            // Built from the internal name, so reserved names carry the prefix here too, e.g.
            // "property_starget".
            return "property_" + this.getInternalName();
        }
    }

    public String getType() {
        // Primitive types map to a fixed type name. Other types use the value given to setType,
        // else the internal name, which writeSchema also uses as the schema file's base name.
        if (this.isPrimitiveType()) {
            return getMule4PrimitiveType();
        } else {
            if (this.type != null) {
                return this.type;
            } else {
                return this.getInternalName();
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * This method returns the Mule 4 primitive type using as reference the primitive type used originally.
     *
     * @return the Mule 4 primitive name
     */
    private String getMule4PrimitiveType() {
        // Relies on getType calling this only for primitive types; a source that is not a
        // PrimitiveTypeSource fails the cast.
        final PrimitiveTypeSource typeSource = (PrimitiveTypeSource) this.getTypeDefinition().getSource();
        switch (typeSource.getType()) {
            case INTEGER:
            case NUMBER:
                return "number";
            case BOOLEAN:
                return "boolean";
            case DATE:
            case DATE_TIME:
            case DATE_ONLY:
            case DATE_TIME_ONLY:
                return "date";
            case TIME_ONLY:
                return "time";
            case STRING:
                return "string";
            case FILE:
                return "binary";
            // Any primitive kind not listed above is rejected rather than mapped to a default.
            default:
                throw new IllegalArgumentException("Invalid type value: " + typeSource.toString());
        }
    }

    public boolean requiresCatalog() {
        // Non-primitive types are described by a schema file; see writeSchema.
        return !this.isPrimitiveType();
    }

    public String getOutputSchemaFilename() {
        // Null until writeSchema has run, and the same holds for getOutputSchemaFormat.
        return this.outputSchemaFilename;
    }

    public String getOutputSchemaFormat() {
        return this.outputSchemaFormat;
    }

    @Override
    public boolean hasMediaType() {
        return this.getMediaType() != null;
    }

    @Override
    public String getMediaType() {
        // The source kind decides first: multipart, XML and JSON sources each yield a fixed media
        // type. Only other sources fall back to the declared media type, and the result is null
        // when neither exists, which makes hasMediaType false.
        String mediaType = getMediaTypeForSource();
        if (mediaType == null) {
            if (typeDefinition.getMediaType() != null) {
                return typeDefinition.getMediaType().toString();
            }
        }
        return mediaType;
    }

    @Override
    public String getDefaultValue() {
        return parseDefaultValue();
    }

    private String parseDefaultValue() {
        // Only array defaults are rewritten; every other default comes from the parent decorator
        // unchanged.
        if (typeDefinition.isArrayType()) {
            if (typeDefinition.getDefaultValue() != null) {
                StringBuilder builder = new StringBuilder();
                builder.append("#[[");
                // Splits on commas, dropping empty tokens, and quotes any item that is not all
                // digits. For example, "1,a,2" becomes "#[[1,'a',2]]", while "1.5" and "-3" fail
                // StringUtils.isNumeric and are quoted.
                String items = Arrays.asList(StringUtils.split(typeDefinition.getDefaultValue(),",")).stream()
                        .map(i -> {
                            if (StringUtils.isNumeric(i)) {
                                return i;
                            } else {
                                return "'" + i + "'";
                            }
                        }).collect(Collectors.joining(","));

                builder.append(items);
                builder.append("]]");
                return builder.toString();
            } else {
                return null;
            }
        } else {
            return super.getDefaultValue();
        }
    }

    private String getMediaTypeForSource() {
        if (this.getTypeDefinition().getSource() instanceof MultipartTypeSource) {
            return DEFAULT_MULTIPART_MEDIA_TYPE;
        } else if (this.getTypeDefinition().getSource() instanceof XmlTypeSource) {
            return DEFAULT_XML_MEDIA_TYPE;
        } else if (this.getTypeDefinition().getSource() instanceof JsonTypeSource) {
            return DEFAULT_JSON_MEDIA_TYPE;
        }
        return null;
    }

    public String getMediaTypeForTransformation() {
        if (typeDefinition.getMediaType() != null) {
            // A declared form-urlencoded media type takes precedence over the source-based one
            // that getMediaType would return, e.g. for a JSON source declared as form data.
            if (this.getTypeDefinition().getMediaType().toString().equals(FORM_URLENCODED_MEDIA_TYPE)) {
                return FORM_URLENCODED_MEDIA_TYPE;
            }
        }
        return getMediaType();
    }

    public Path writeSchema(Path outputDir) throws IOException {
        // The returned filename may be shorter than getType() + "-schema" plus the extension,
        // because FileGenerationUtils trims it after file system errors. Sources without a schema
        // extension throw IllegalArgumentException.
        this.outputSchemaFilename = FileGenerationUtils.writeSchema(this.getTypeDefinition().getSource(), this.getType() + "-schema", outputDir);
        this.outputSchemaFormat = FileGenerationUtils.getSchemaFormat(this.getTypeDefinition().getSource());
        // Resolved from the stored filename, so the path matches the file actually written.
        return outputDir.resolve(this.outputSchemaFilename);
    }

    public boolean hasElementName() {
        return (this.getTypeDefinition().getSource() instanceof XmlTypeSource || this.getTypeDefinition().getSource() instanceof MultipartTypeSource);
    }

    /**
     * Callers should check hasElementName first; it accepts exactly the two source kinds handled
     * here, and anything else throws.
     */
    public String getElementName() throws GenerationException {
        if (this.getTypeDefinition().getSource() instanceof XmlTypeSource) {
            return ((XmlTypeSource) this.getTypeDefinition().getSource()).getElementName();
        } else if (this.getTypeDefinition().getSource() instanceof MultipartTypeSource) {
            return ((MultipartTypeSource) this.getTypeDefinition().getSource()).getXmlSourceElementName();
        } else {
            throw new IllegalArgumentException("This element does not have an element name");
        }
    }

    public boolean isPassword() {
        return isPassword;
    }

    public void setPassword(boolean password) {
        this.isPassword = password;
    }
}
