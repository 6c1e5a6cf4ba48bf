/*
 * Turns AMF parameters and request or response payloads into TypeDefinitions. The shape under each
 * parameter or payload is first resolved through AMFParserUtil.getActualShape and then classified
 * in a fixed order: RAML object, array or union, schema shape, enumerated shape, scalar or file,
 * nil, and any other AnyShape. Each class gets a JSON, XML, primitive or string type source, and
 * the JSON routes consult the JsonSchemaPool before building. Multipart form-data bodies with
 * properties get one part per property plus a generated XML schema. Nil shapes and unrecognised
 * shapes yield null, the latter with a logged warning.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.amf;

import static org.apache.commons.lang3.StringUtils.isNotBlank;

import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Parameter;
import amf.apicontract.client.platform.model.domain.Payload;
import amf.apicontract.client.platform.model.domain.Response;
import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.domain.Shape;
import amf.shapes.client.platform.model.domain.AnyShape;
import amf.shapes.client.platform.model.domain.ArrayShape;
import amf.shapes.client.platform.model.domain.FileShape;
import amf.shapes.client.platform.model.domain.NilShape;
import amf.shapes.client.platform.model.domain.NodeShape;
import amf.shapes.client.platform.model.domain.PropertyShape;
import amf.shapes.client.platform.model.domain.ScalarShape;
import amf.shapes.client.platform.model.domain.SchemaShape;
import amf.shapes.client.platform.model.domain.UnionShape;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.connectivity.restconnect.internal.model.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.model.parameter.PartParameter;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinitionBuilder;
import org.mule.connectivity.restconnect.internal.model.typesource.JsonTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.MultipartTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource.PrimitiveType;
import org.mule.connectivity.restconnect.internal.model.typesource.TypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.XmlTypeSource;
import org.mule.connectivity.restconnect.internal.modelGeneration.JsonSchemaPool;
import org.mule.connectivity.restconnect.internal.modelGeneration.amf.util.AMFParserUtil;

/**
 * Builds the type definitions of AMF parameters and bodies. Repeated JSON schemas share one type
 * definition through the schema pool.
 */
public class AMFTypeDefinitionFactory {

    /**
     * Receives warnings for unclassifiable shapes and for failed JSON or XML conversions of
     * parameters.
     */
    private static final Logger logger = LogManager.getLogger(AMFTypeDefinitionFactory.class);

    /**
     * With no media type given, the resulting TypeDefinition has a null media type rather than a
     * default one.
     */
    public static TypeDefinition getTypeDefinition(Parameter amfParameter, JsonSchemaPool jsonSchemaPool) {
        return getTypeDefinition(amfParameter, null, jsonSchemaPool);
    }

    /**
     * Branch order matters: schema shapes are caught before the enum test, and the enum test comes
     * before the primitive test, so a scalar with enumerated values takes the JSON route and not
     * the primitive one.
     */
    public static TypeDefinition getTypeDefinition(Parameter amfParameter, String mediaType, JsonSchemaPool jsonSchemaPool) {
        Shape parameterShape = AMFParserUtil.getActualShape(amfParameter.schema());
        if (typeIsDefinedWithRAML(parameterShape)) {
            return buildJsonTypeDefinitionForParameter(amfParameter, mediaType, jsonSchemaPool);
        } else if (typeIsDefinedWithSchema(parameterShape)) {
            return buildTypeDefinitionForSchemaShapeParameter(amfParameter, mediaType, jsonSchemaPool);
        } else if (typeIsEnum(parameterShape)) {
            return buildJsonTypeDefinitionForParameter(amfParameter, mediaType, jsonSchemaPool);
        } else if (typeIsPrimitive(parameterShape)) {
            return buildTypeDefinitionForParameter(mediaType, amfParameter, PrimitiveMetadataModelFactory.createPrimitiveMetadataModel(parameterShape));
        } else if (parameterShape instanceof NilShape) {
            return null;
        }  else if (typeDefinitionIsNotProvided(parameterShape)) {
            return buildTypeDefinitionForParameter(mediaType, amfParameter, new PrimitiveTypeSource(PrimitiveType.STRING));

        } else {
            // Only a shape that is not an AnyShape at all can reach this branch.
            logger.warn("Type {} cannot be parsed.", parameterShape.getClass());
            return null;
        }
    }

    private static TypeDefinition buildTypeDefinitionForSchemaShapeParameter(Parameter parameter, String mediaType,
                                                                             JsonSchemaPool jsonSchemaPool) {
        // Only called for a SchemaShape, so the cast holds; XML schemas skip the pool, while JSON
        // schemas go through it.
        SchemaShape schemaShape = (SchemaShape) AMFParserUtil.getActualShape(parameter.schema());
        if (isXmlSchemaShape(schemaShape)) {
            return buildXmlTypeDefinitionForParameter(parameter, mediaType);
        } else {
            return buildJsonTypeDefinitionForParameter(parameter, mediaType, jsonSchemaPool);
        }
    }

    // A raw schema starting with '<' is treated as an XML schema
    private static boolean isXmlSchemaShape(SchemaShape schemaShape) {
        // An empty raw value counts as not XML and so goes to the JSON route; leading whitespace
        // is trimmed, so text that begins with spaces and then "<xs:schema" counts as XML.
        return schemaShape.raw().nonEmpty() && schemaShape.raw().value().trim().startsWith("<");
    }

    /**
     * Uses the request's payloads; with no request, or with a request that has no payloads, the
     * result is null.
     */
    public static TypeDefinition buildInputMetadata(final Operation operation, JsonSchemaPool jsonSchemaPool) {
        if (operation.request() != null) {
            final List<Payload> payloads = operation.request().payloads();

            return getTypeDefinitionForFirstPayload(payloads, jsonSchemaPool);
        }
        return null;
    }

    /**
     * Responses are scanned in declared order, and the first status code starting with "2" decides
     * the result even if that response has no payloads (then null); e.g. responses 404, 201 and
     * 200 give the 201 body.
     */
    public static TypeDefinition buildOutputMetadata(final Operation operation, JsonSchemaPool jsonSchemaPool) {
        for (Response response : operation.responses()) {
            if (response.statusCode().nonEmpty() && response.statusCode().value().startsWith("2")) {
                return getTypeDefinitionForFirstPayload(response.payloads(), jsonSchemaPool);
            }
        }
        return null;
    }

    private static TypeDefinition getTypeDefinitionForFirstPayload(List<Payload> payloads, JsonSchemaPool jsonSchemaPool) {
        // The payload annotated as default is used, else the first; other media types declared
        // alongside it are ignored.
        if (payloads.size() > 0) {
            return getTypeDefinitionForPayload(payloads.stream().filter(AMFParserUtil::isDefault).findFirst()
                    .orElse(payloads.get(0)), jsonSchemaPool);
        }

        return null;
    }

    private static String getNameForPropertyShape(PropertyShape x) {
        return x.name().value();
    }

    /**
     * Classifies the same way as the parameter path, but uses the payload's own media type and
     * always marks the type as required.
     */
    private static TypeDefinition getTypeDefinitionForPayload(Payload payload, JsonSchemaPool jsonSchemaPool) {
        Shape shape = AMFParserUtil.getActualShape(payload.schema());

        // The media type is matched without regard to case; a multipart payload whose shape is not
        // a node, or is a node without properties, falls through to the ordinary branches below.
        if ("multipart/form-data".equalsIgnoreCase(payload.mediaType().value()) && shape instanceof NodeShape) {
            NodeShape nodeShape = (NodeShape) shape;
            if (nodeShape.properties().size() > 0) {
                // Parts keep the declared property order, which is also the element order of the
                // generated XML schema.
                List<PartParameter> parts = nodeShape.properties().stream().map(x -> getRestConnectPartParameter(x))
                        .collect(Collectors.toList());

                // The element name "root" must match the root element written by
                // getMultipartXmlSchema.
                return getTypeDefinitionBuilderForShape("multipart/form-data", shape,
                        new MultipartTypeSource(parts, new XmlTypeSource(getMultipartXmlSchema(nodeShape), "root", null)), true).build();
            }
        }
        // Enum and RAML shapes share one route: the shape's JSON schema text is both the type
        // source and the pool key, and the builder runs only on a pool miss.
        if (typeIsEnum(shape) || typeIsDefinedWithRAML(shape)) {
            String schema = ((AnyShape) shape).toJsonSchema();
            return pooled(schema, jsonSchemaPool, () -> getTypeDefinitionBuilderForShape(
                    payload.mediaType().value(), shape, new JsonTypeSource(schema), true).build());
        } else if (typeIsDefinedWithSchema(shape)) {
            final SchemaShape schemaShape = (SchemaShape) shape;
            if (isXmlSchemaShape(schemaShape)) {
                // XML schema payloads are built anew on each call and are not pooled; the element
                // name comes from the shape.
                TypeSource typeSource = new XmlTypeSource(schemaShape.raw().value(), AMFParserUtil.getElementName(shape), null);
                return getTypeDefinitionBuilderForShape(payload.mediaType().value(), shape, typeSource, true).build();
            }
            // A schema whose raw text does not start with "<" is converted to a JSON schema and
            // pooled in the same way.
            String schema = schemaShape.toJsonSchema();
            return pooled(schema, jsonSchemaPool, () -> getTypeDefinitionBuilderForShape(
                    payload.mediaType().value(), shape, new JsonTypeSource(schema), true).build());
        } else if (typeIsPrimitive(shape)) {
            return getTypeDefinitionBuilderForShape(payload.mediaType().value(), shape,
                    PrimitiveMetadataModelFactory.createPrimitiveMetadataModel(shape), true).build();
        } else if (shape instanceof NilShape) {
            return null;
        } else if (typeDefinitionIsNotProvided(shape)) {
            return getTypeDefinitionBuilderForShape(payload.mediaType().value(), shape,
                    new PrimitiveTypeSource(PrimitiveType.STRING), true).build();
        } else {
            logger.warn("Type {} cannot be parsed.", shape.getClass());
            return null;
        }
    }

    /**
     * Picks a multipart part's default media type from its range shape; e.g. a file part gets
     * application/octet-stream, an object part gets JSON, and a scalar string part gets
     * text/plain.
     */
    private static String getDefaultMediaType(Shape shape) {
        if (shape instanceof FileShape) {
            return "application/octet-stream";
        }
        if (typeIsDefinedWithRAML(shape)) {
            return MediaType.APPLICATION_JSON;
        }
        if (typeIsDefinedWithSchema(shape)) {
            if (isXmlSchemaShape((SchemaShape) shape)) {
                return MediaType.APPLICATION_XML;
            } else {
                return MediaType.APPLICATION_JSON;
            }

        }
        return MediaType.TEXT_PLAIN;
    }

    /**
     * Each part annotation overrides the part's default only when it is not blank.
     */
    private static PartParameter getRestConnectPartParameter(PropertyShape x) {
        final String name = getNameForPropertyShape(x);
        Shape range = x.range();
        String defaultMediaType = getDefaultMediaType(range);
        // Each part's type source is a string primitive whatever its shape; the shape still
        // supplies default, example, enum values and the array and union flags, and each part is
        // marked required.
        TypeDefinition typeDefinition = getTypeDefinitionBuilderForShape(defaultMediaType, range,
                new PrimitiveTypeSource(PrimitiveType.STRING), true).build();
        PartParameter part = new PartParameter(name, ParameterType.PART, typeDefinition);
        if (isNotBlank(AMFParserUtil.getAnnotatedPartNameParameter(range))) {
            part.setPartNameParameterName(AMFParserUtil.getAnnotatedPartNameParameter(range));
        }
        if (isNotBlank(AMFParserUtil.getAnnotatedPartFilenameParameter(range))) {
            part.setPartFilenameParameterName(AMFParserUtil.getAnnotatedPartFilenameParameter(range));
        }
        if (isNotBlank(AMFParserUtil.getAnnotatedPartName(range))) {
            part.setPartName(AMFParserUtil.getAnnotatedPartName(range));
        }
        if (isNotBlank(AMFParserUtil.getAnnotatedPartFilename(range))) {
            part.setPartFilename(AMFParserUtil.getAnnotatedPartFilename(range));
        }
        if (isNotBlank(AMFParserUtil.getAnnotatedPartContentType(range))) {
            part.setPartContentType(AMFParserUtil.getAnnotatedPartContentType(range));
        }
        return part;
    }

    /**
     * An XML schema of the whole multipart body, under the root element "root": files are binary,
     * every other part a string.
     */
    private static String getMultipartXmlSchema(NodeShape shape) {
        // One element per property, in property order; e.g. properties "file" (a FileShape) and
        // "note" give an xs:base64Binary element named file and an xs:string element named note.
        StringBuilder schema = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n  <xs:element name=\"root\">\n"
                + "    <xs:complexType>\n      <xs:sequence>\n");
        for (PropertyShape property : shape.properties()) {
            schema.append("        <xs:element name=\"").append(getNameForPropertyShape(property)).append("\" type=\"xs:")
                    .append(property.range() instanceof FileShape ? "base64Binary" : "string").append("\"/>\n");
        }
        return schema.append("      </xs:sequence>\n    </xs:complexType>\n  </xs:element>\n</xs:schema>\n").toString();
    }

    /**
     * The type definition already built for this JSON schema, else the new one, kept for the next
     * use of the schema.
     */
    private static TypeDefinition pooled(String schema, JsonSchemaPool jsonSchemaPool, Supplier<TypeDefinition> builder) {
        // The supplier runs only when the pool lacks this schema text; on a hit the stored
        // definition is returned as is, so its required flag and media type come from whichever
        // call built it first.
        if (!jsonSchemaPool.containsSchema(schema)) {
            jsonSchemaPool.putSchemaTypeDefinitionPair(schema, builder.get());
        }
        return jsonSchemaPool.getTypeDefinitionForSchema(schema);
    }

    /**
     * Unlike the pooled JSON paths, this one also attaches the parameter's description and
     * annotated display name, and takes the required flag from the parameter.
     */
    private static TypeDefinition buildTypeDefinitionForParameter(String mediaType, Parameter parameter,
                                                                  TypeSource typeSource) {
        Shape shape = AMFParserUtil.getActualShape(parameter.schema());

        return getTypeDefinitionBuilderForShape(mediaType, shape, typeSource, parameter.required().value())
                .withDescription(parameter.description().value())
                .withAnnotatedDisplayName(AMFParserUtil.getAnnotatedParameterName(parameter)).build();
    }

    private static TypeDefinitionBuilder getTypeDefinitionBuilderForShape(String mediaType, Shape shape,
                                                                          TypeSource typeSource, boolean required) {
        // A null media type stays null; any other value is parsed by MediaType.valueOf, and the
        // array and union flags come from the concrete shape class.
        TypeDefinitionBuilder builder = new TypeDefinitionBuilder(mediaType == null ? null : MediaType.valueOf(mediaType), typeSource, required,
                shape instanceof ArrayShape, shape instanceof UnionShape);
        if (shape.defaultValueStr().nonEmpty()) {
            String defaultValue = shape.defaultValueStr().value();
            // The default is stored Java-escaped: quotes, backslashes and control characters get
            // backslash escapes, e.g. a newline becomes a backslash followed by n.
            defaultValue = StringEscapeUtils.escapeJava(defaultValue);

            builder.withDefaultValue(defaultValue);
        }
        if (shape instanceof AnyShape) {
            AnyShape anyShape = (AnyShape) shape;
            // Only the first example is used, and only when it has a value; enum values are copied
            // as strings in their declared order.
            if (!anyShape.examples().isEmpty() && anyShape.examples().get(0).value().nonEmpty()) {
                builder.withExample(anyShape.examples().get(0).value().value());
            }
            if (!anyShape.values().isEmpty()) {
                builder.withEnumValues(anyShape.values().stream().map(StrField::value).collect(Collectors.toList()));
            }
        }
        return builder;
    }

    private static TypeDefinition buildJsonTypeDefinitionForParameter(Parameter parameter, String mediaType,
                                                                      JsonSchemaPool jsonSchemaPool) {
        Shape shape = AMFParserUtil.getActualShape(parameter.schema());
        // A runtime failure in the cast, the JSON conversion or the pooled build is logged and
        // replaced by an unpooled string type that keeps the shape's defaults, examples and the
        // parameter's required flag.
        try {
            AnyShape anyShape = (AnyShape) shape;
            final JsonTypeSource jsonTypeSource = new JsonTypeSource(anyShape.toJsonSchema());
            return pooled(jsonTypeSource.getValue(), jsonSchemaPool, () -> getTypeDefinitionBuilderForShape(mediaType, shape,
                    jsonTypeSource, parameter.required().value()).build());
        } catch (RuntimeException exception) {
            logger.warn("Couldn't generate a type definition for " + parameter.name(), exception);
            return getTypeDefinitionBuilderForShape(mediaType, shape, new PrimitiveTypeSource(PrimitiveType.STRING), parameter.required().value()).build();
        }
    }

    private static TypeDefinition buildXmlTypeDefinitionForParameter(Parameter parameter, String mediaType) {
        Shape shape = AMFParserUtil.getActualShape(parameter.schema());
        // Same fallback as the JSON path; the XML type definition is never stored in the pool.
        try {
            SchemaShape schemaShape = (SchemaShape) shape;
            final XmlTypeSource xmlTypeSource = new XmlTypeSource(schemaShape.raw().value(),
                    AMFParserUtil.getElementName(shape), null);
            TypeDefinitionBuilder builder = getTypeDefinitionBuilderForShape(mediaType, shape, xmlTypeSource,
                    parameter.required().value());

            return builder.build();
        } catch (RuntimeException exception) {
            logger.warn("Couldn't generate a type definition for " + parameter.name(), exception);
            return getTypeDefinitionBuilderForShape(mediaType, shape, new PrimitiveTypeSource(PrimitiveType.STRING), parameter.required().value()).build();
        }
    }

    public static boolean typeIsDefinedWithSchema(Shape shape) {
        // True for any SchemaShape, whether its raw text is XML or JSON.
        return shape instanceof SchemaShape;
    }


    private static boolean typeIsEnum(Shape shape) {
        // Scalars with enumerated values also match, which is why callers run this test before
        // typeIsPrimitive.
        return shape instanceof AnyShape && !shape.values().isEmpty();
    }

    public static boolean typeIsDefinedWithRAML(Shape shape) {
        // Object, array and union shapes, all of which callers render as JSON schema.
        return shape instanceof NodeShape || shape instanceof ArrayShape || shape instanceof UnionShape;
    }

    public static boolean typeIsPrimitive(Shape shape) {
        // File shapes count as primitive alongside scalars, and both are handed to
        // PrimitiveMetadataModelFactory.
        return shape instanceof ScalarShape || shape instanceof FileShape;
    }

    public static boolean typeDefinitionIsNotProvided(Shape shape) {
        // The residual AnyShape case; callers test for NilShape, itself an AnyShape, before
        // reaching this test.
        return shape instanceof AnyShape && !typeIsDefinedWithRAML(shape) && !typeIsPrimitive(shape) && !typeIsDefinedWithSchema(shape);
    }

}
