/*
 * Generates the output metadata resolver class for an operation's response type by choosing a base
 * resolver from the commons library and supplying OutputMetadataResolver as the class-name suffix.
 * buildSuperclass picks the base from the type definition: a primitive maps to a resolver per
 * primitive kind, XML and JSON typed content to the matching schema resolvers, a custom schema to
 * the from-JSON resolver, and anything else to the string resolver. The remaining overrides
 * answer, from the chosen base, whether the generated class needs a qualified-name method, a
 * format method or a written schema, and getQName returns the XML element name captured during
 * selection. getOutputMetadataResolverAnnotation produces the @OutputResolver annotation naming
 * the generated class.
 */
package org.mule.connectivity.restconnect.internal.templating.sdk;

import static org.mule.connectivity.restconnect.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.BOOLEAN;
import static org.mule.connectivity.restconnect.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.DATE;
import static org.mule.connectivity.restconnect.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.DATE_ONLY;
import static org.mule.connectivity.restconnect.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.DATE_TIME;
import static org.mule.connectivity.restconnect.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.DATE_TIME_ONLY;
import static org.mule.connectivity.restconnect.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.FILE;
import static org.mule.connectivity.restconnect.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.INTEGER;
import static org.mule.connectivity.restconnect.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.NUMBER;
import static org.mule.connectivity.restconnect.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.STRING;
import static org.mule.connectivity.restconnect.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType.TIME_ONLY;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;

import java.nio.file.Path;

import javax.ws.rs.core.MediaType;

import org.mule.connectivity.restconnect.exception.TemplatingException;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorModel;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorOperation;
import org.mule.connectivity.restconnect.internal.connectormodel.type.PrimitiveTypeDefinition;
import org.mule.connectivity.restconnect.internal.connectormodel.type.PrimitiveTypeDefinition.PrimitiveType;
import org.mule.connectivity.restconnect.internal.connectormodel.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.connectormodel.type.schema.CustomTypeSchema;
import org.mule.connectivity.restconnect.internal.connectormodel.type.schema.JsonTypeSchema;
import org.mule.connectivity.restconnect.internal.connectormodel.type.schema.TypeSchema;
import org.mule.connectivity.restconnect.internal.connectormodel.type.schema.XmlTypeSchema;
import org.mule.connectivity.restconnect.internal.util.FileGenerationUtils;
import org.mule.connectors.restconnect.commons.api.datasense.resolver.output.BooleanOutputMetadataResolver;
import org.mule.connectors.restconnect.commons.api.datasense.resolver.output.DateOnlyOutputMetadataResolver;
import org.mule.connectors.restconnect.commons.api.datasense.resolver.output.DateTimeOutputMetadataResolver;
import org.mule.connectors.restconnect.commons.api.datasense.resolver.output.FileOutputMetadataResolver;
import org.mule.connectors.restconnect.commons.api.datasense.resolver.output.FromJsonOutputMetadataResolver;
import org.mule.connectors.restconnect.commons.api.datasense.resolver.output.IntegerOutputMetadataResolver;
import org.mule.connectors.restconnect.commons.api.datasense.resolver.output.JsonOutputMetadataResolver;
import org.mule.connectors.restconnect.commons.api.datasense.resolver.output.NumberOutputMetadataResolver;
import org.mule.connectors.restconnect.commons.api.datasense.resolver.output.StringOutputMetadataResolver;
import org.mule.connectors.restconnect.commons.api.datasense.resolver.output.TimeOnlyOutputMetadataResolver;
import org.mule.connectors.restconnect.commons.api.datasense.resolver.output.XmlOutputMetadataResolver;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;

public class SdkOutputMetadataResolver extends SdkAbstractStaticMetadataResolver {

    /**
     * Set only when buildSuperclass picks the XML resolver; for every other base it stays null,
     * which matches requiresQNameMethod being true only in that XML case.
     */
    private String qName;

    public SdkOutputMetadataResolver(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector, ConnectorOperation operation, TypeDefinition typeDefinition) throws TemplatingException {
        super(outputDir, connectorModel, sdkConnector, operation, typeDefinition, FileGenerationUtils.SchemaNameType.OUTPUT, "");
    }

    @Override
    protected Class<?> buildSuperclass(TypeDefinition typeDefinition) throws TemplatingException {

        TypeSchema typeSchema = typeDefinition.getTypeSchema();

        // Order matters. Primitives are checked first, then an XML schema, then JSON, and only then
        // a custom schema. A custom schema whose media type is JSON-compatible therefore gets
        // JsonOutputMetadataResolver, and anything unmatched falls back to string.
        if (typeDefinition instanceof PrimitiveTypeDefinition) {
            return getPrimitiveMetadataResolverClass((PrimitiveTypeDefinition) typeDefinition);
        } else if (typeSchema instanceof XmlTypeSchema) {
            qName = ((XmlTypeSchema) typeSchema).getElementName();
            return XmlOutputMetadataResolver.class;
        } else if (typeSchema instanceof JsonTypeSchema || typeDefinition.getMediaType().isCompatible(MediaType.APPLICATION_JSON_TYPE)) {
            return JsonOutputMetadataResolver.class;
        } else if (typeSchema instanceof CustomTypeSchema) {
            // Reached only for a custom schema whose media type is not JSON-compatible, e.g. a
            // custom schema declared as text/csv.
            return FromJsonOutputMetadataResolver.class;
        } else {
            return StringOutputMetadataResolver.class;
        }
    }

    /**
     * Several primitive kinds share a resolver: DATE_TIME and DATE_TIME_ONLY both map to the
     * date-time resolver, and DATE_ONLY and DATE both map to the date-only one. Any kind not
     * listed makes generation fail with a TemplatingException that names it.
     */
    protected Class<?> getPrimitiveMetadataResolverClass(PrimitiveTypeDefinition primitiveTypeDefinition) throws TemplatingException {
        PrimitiveType primitiveType = primitiveTypeDefinition.getPrimitiveType();

        if (primitiveType.equals(NUMBER)) {
            return NumberOutputMetadataResolver.class;
        } else if (primitiveType.equals(INTEGER)) {
            return IntegerOutputMetadataResolver.class;
        } else if (primitiveType.equals(STRING)) {
            return StringOutputMetadataResolver.class;
        } else if (primitiveType.equals(BOOLEAN)) {
            return BooleanOutputMetadataResolver.class;
        } else if (primitiveType.equals(DATE_TIME) || primitiveType.equals(DATE_TIME_ONLY)) {
            return DateTimeOutputMetadataResolver.class;
        } else if (primitiveType.equals(TIME_ONLY)) {
            return TimeOnlyOutputMetadataResolver.class;
        } else if (primitiveType.equals(DATE_ONLY) || primitiveType.equals(DATE)) {
            return DateOnlyOutputMetadataResolver.class;
        } else if (primitiveType.equals(FILE)) {
            return FileOutputMetadataResolver.class;
        } else {
            throw new TemplatingException("Primitive type not supported: " + primitiveType.name());
        }
    }

    public AnnotationSpec getOutputMetadataResolverAnnotation() {
        // The annotation names this generated resolver class by its package and class name, not
        // the base class chosen in buildSuperclass.
        return AnnotationSpec.builder(OutputResolver.class)
                .addMember("output", "$T.class", ClassName.get(getPackage(), getClassName()))
                .build();
    }

    @Override
    protected String getClassNameSuffix() {
        return "OutputMetadataResolver";
    }

    @Override
    protected boolean requiresQNameMethod() {
        // Compares against the inherited superclass, so these checks reflect whatever
        // buildSuperclass returned for this type definition.
        return superclass.equals(XmlOutputMetadataResolver.class);
    }

    @Override
    protected boolean requiresFormatMethod() {
        // Only the from-JSON and file resolvers need a format method; the XML, JSON and primitive
        // resolvers get none.
        return superclass.equals(FromJsonOutputMetadataResolver.class) || superclass.equals(FileOutputMetadataResolver.class);
    }

    @Override
    protected String getQName() {
        // Null unless the type definition carried an XML schema.
        return qName;
    }

    @Override
    protected boolean requiresToWriteSchema() {
        // Only the three schema-backed resolvers need a schema written; primitive, file and
        // string-fallback resolvers do not.
        return superclass.equals(FromJsonOutputMetadataResolver.class)
                || superclass.equals(JsonOutputMetadataResolver.class)
                || superclass.equals(XmlOutputMetadataResolver.class);
    }
}
