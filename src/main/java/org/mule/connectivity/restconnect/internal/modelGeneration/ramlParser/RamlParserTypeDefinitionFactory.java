/*
 * Maps RAML type declarations to TypeDefinition models. An instance is tied to one method and its
 * JsonSchemaPool. constructInputMetadata picks one body declaration, and constructOutputMetadata
 * picks one among the bodies of OK responses that have a body. Both pass the pick to the static
 * getTypeDefinition, using the declaration's name as the media type. getTypeDefinition tests the
 * multipart, RAML-defined, XML schema, JSON schema, enum, primitive and any-type cases in that
 * order and assembles each result in buildTypeDefinition. Non-blank JSON schema texts, whether
 * written out or generated from RAML or enum types, are cached in the pool, so equal schemas
 * resolve to the same stored definition.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser;

import static com.google.common.base.Predicates.and;
import static javax.ws.rs.core.MediaType.valueOf;
import static org.apache.commons.lang.StringUtils.isNotBlank;
import static org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource.PrimitiveType.STRING;
import static org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.PrimitiveMetadataModelFactory.createPrimitiveMetadataModel;
import static org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils.getAnnotatedParameterName;
import static org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils.getPartParameterList;
import static org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils.isDefault;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.core.MediaType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinitionBuilder;
import org.mule.connectivity.restconnect.internal.model.typesource.JsonTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.MultipartTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.TypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.XmlTypeSource;
import org.mule.connectivity.restconnect.internal.modelGeneration.JsonSchemaPool;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.predicate.HasBodyPredicate;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.predicate.IsSupportedTypePredicate;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.predicate.OkResponsePredicate;
import org.raml.v2.api.model.v10.bodies.Response;
import org.raml.v2.api.model.v10.datamodel.AnyTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.ArrayTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.BooleanTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTimeOnlyTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTimeTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.FileTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.IntegerTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.JSONTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.NumberTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.ObjectTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.StringTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TimeOnlyTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.UnionTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.XMLTypeDeclaration;
import org.raml.v2.api.model.v10.methods.Method;

public class RamlParserTypeDefinitionFactory
{

    /**
     * Static, so one combined Guava predicate serves every instance: a response passes only if it
     * is an OK response and also has a body.
     */
    private static final Predicate<Response> okAndBodyPredicate = and(new OkResponsePredicate(),
                                                                      new HasBodyPredicate());
    private static final Logger logger = LogManager.getLogger(RamlParserTypeDefinitionFactory.class);

    /**
     * The method whose body and responses are read, and whose path and verb appear in the
     * multiple-media-type warning.
     */
    private final Method method;
    /**
     * Pool consulted and filled by getTypeDefinition for JSON schemas; it comes from the caller,
     * so its entries outlive this factory.
     */
    private final JsonSchemaPool jsonSchemaPool;

    public RamlParserTypeDefinitionFactory(Method method,
                                           JsonSchemaPool jsonSchemaPool)
    {
        this.jsonSchemaPool = jsonSchemaPool;
        this.method = method;
    }

    /**
     * There can be only one metadata definition type: the default media type of the body is used if declared,
     * otherwise the first supported one.
     *
     * @throws Exception
     */
    public TypeDefinition constructInputMetadata()
            throws Exception
    {
        // If method.body() is null, getTypeDeclarations returns null and so does this method.
        return getTypeDefinitionWithMediaType(method.body());
    }

    /**
     * There can be only one metadata definition type: among the supported media types of the OK responses with a body,
     * the default one is used if declared, otherwise the first one.
     *
     * @throws Exception
     */
    public TypeDefinition constructOutputMetadata()
            throws Exception
    {
        // Collects the supported body declarations of every matching response, in response order,
        // so when none is default the first supported body of the first OK response wins.
        List<TypeDeclaration> mediaTypes = new ArrayList<>();

        for (Response response : Iterables.filter(this.method.responses(),
                                                  okAndBodyPredicate))
        {
            Collection<TypeDeclaration> okAndBodyAndSupportedTypes = Collections2.filter(response.body(),
                                                                                         new IsSupportedTypePredicate());
            mediaTypes.addAll(okAndBodyAndSupportedTypes);
        }

        return getTypeDefinitionWithMediaType(mediaTypes);
    }

    /**
     * Returns null when no supported declaration exists. Otherwise it picks the first declaration
     * for which isDefault holds, else the first in iteration order; e.g. bodies application/json
     * then application/xml, neither default, give the JSON one. The chosen declaration's name is
     * passed as the media type, which steers the multipart and XML branches of getTypeDefinition.
     */
    private TypeDefinition getTypeDefinitionWithMediaType(List<TypeDeclaration> typeDeclarations)
            throws Exception
    {
        Collection<TypeDeclaration> supportedTypeDeclarations = getTypeDeclarations(typeDeclarations);

        if (supportedTypeDeclarations == null)
        {
            return null;
        }

        //Choose the default media type if specified, otherwise choose the first one.
        Optional<TypeDeclaration> defaultTypeDeclaration = supportedTypeDeclarations.stream().filter(x -> isDefault(x)).findFirst();

        TypeDeclaration typeDeclaration = defaultTypeDeclaration.orElseGet(() -> supportedTypeDeclarations.iterator().next());
        return getTypeDefinition(typeDeclaration,
                                 typeDeclaration.name(),
                                 this.jsonSchemaPool);
    }

    /**
     * Overload with no media type: the multipart branch is skipped, RAML-defined types always take
     * the JSON schema path, and the result carries no media type.
     */
    public static TypeDefinition getTypeDefinition(TypeDeclaration typeDeclaration,
                                                   JsonSchemaPool jsonSchemaPool)
            throws Exception
    {
        return getTypeDefinition(typeDeclaration,
                                 null,
                                 jsonSchemaPool);
    }

    /**
     * Branch order matters: enum is tested before primitive because an enum is also a
     * StringTypeDeclaration, and any-type is tried only after every concrete kind. Declarations
     * that match no branch get a warning and a null result.
     */
    public static TypeDefinition getTypeDefinition(TypeDeclaration typeDeclaration,
                                                   String mediaType,
                                                   JsonSchemaPool jsonSchemaPool)
            throws Exception
    {
        // The match is exact apart from case, so a media type carrying parameters, such as a
        // boundary, does not enter this branch.
        if ("multipart/form-data".equalsIgnoreCase(mediaType))
        {
            if (typeDeclaration instanceof ObjectTypeDeclaration)
            {
                ObjectTypeDeclaration objTypeDeclaration = ((ObjectTypeDeclaration) typeDeclaration);
                // Only an object with at least one property becomes a multipart source, pairing
                // the part parameters with the object's XML schema. Part types are resolved
                // against a new, empty pool, so they neither read nor fill the caller's pool. Any
                // other type under multipart falls through to a plain string.
                if (objTypeDeclaration.properties().size() > 0)
                {
                    return buildTypeDefinition(mediaType,
                                               typeDeclaration,
                                               new MultipartTypeSource(getPartParameterList(objTypeDeclaration.properties(),
                                                                                            new JsonSchemaPool()),
                                                                       new XmlTypeSource(((ObjectTypeDeclaration) typeDeclaration).toXmlSchema())));
                }
            }
            return buildTypeDefinition(mediaType,
                                       typeDeclaration,
                                       new PrimitiveTypeSource(STRING));
        }

        if (typeIsDefinedWithRAML(typeDeclaration))
        {
            return safelyGetTypeDefinitionFromRAMLType(typeDeclaration,
                                                       mediaType,
                                                       jsonSchemaPool);
        }
        else if (typeIsDefinedWithXMLSchema(typeDeclaration))
        {
            XMLTypeDeclaration xmlTypeDeclaration = (XMLTypeDeclaration) typeDeclaration;
            // A blank internal fragment becomes null, so the XML source gets no element name
            // rather than an empty one.
            String elementName = isNotBlank(xmlTypeDeclaration.internalFragment()) ? xmlTypeDeclaration.internalFragment() : null;
            TypeSource source = new XmlTypeSource(xmlTypeDeclaration.schemaContent(),
                                                  elementName,
                                                  xmlTypeDeclaration.schemaPath());
            return buildTypeDefinition(mediaType,
                                       xmlTypeDeclaration,
                                       source);
        }
        else if (typeIsDefinedWithJSONSchema(typeDeclaration))
        {
            JSONTypeDeclaration jsonTypeDeclaration = (JSONTypeDeclaration) typeDeclaration;
            String schemaContent = jsonTypeDeclaration.schemaContent();
            // The non-blank schema text is the pool key. A hit returns the cached definition. A
            // miss builds, stores and then reads back, so the caller always gets the pooled
            // instance. Blank schemas skip the pool and always build a new definition.
            if (isNotBlank(schemaContent))
            {
                if (jsonSchemaPool.containsSchema(schemaContent))
                {
                    return jsonSchemaPool.getTypeDefinitionForSchema(schemaContent);
                }
                else
                {
                    TypeSource source = new JsonTypeSource(jsonTypeDeclaration.schemaContent());
                    TypeDefinition newType = buildTypeDefinition(mediaType,
                                                                 jsonTypeDeclaration,
                                                                 source);
                    jsonSchemaPool.putSchemaTypeDefinitionPair(schemaContent,
                                                               newType);
                    return jsonSchemaPool.getTypeDefinitionForSchema(schemaContent);
                }
            }
            else
            {
                TypeSource source = new JsonTypeSource(jsonTypeDeclaration.schemaContent());
                return buildTypeDefinition(mediaType,
                                           jsonTypeDeclaration,
                                           source);
            }
        }
        else if (typeIsEnum(typeDeclaration))
        {
            //Enum are represented in raml as a string type so we'll use the toJsonSchema which will pick up the right values
            String schemaContent = typeDeclaration.toJsonSchema();
            // Same pool caching as the JSON schema branch, keyed by the generated schema, so enums
            // that generate identical schema text share one definition.
            if (isNotBlank(schemaContent))
            {
                if (jsonSchemaPool.containsSchema(schemaContent))
                {
                    return jsonSchemaPool.getTypeDefinitionForSchema(schemaContent);
                }
                else
                {
                    TypeSource source = new JsonTypeSource(typeDeclaration.toJsonSchema());
                    TypeDefinition newType = buildTypeDefinition(mediaType,
                                                                 typeDeclaration,
                                                                 source);
                    jsonSchemaPool.putSchemaTypeDefinitionPair(schemaContent,
                                                               newType);
                    return jsonSchemaPool.getTypeDefinitionForSchema(schemaContent);
                }
            }
            else
            {
                TypeSource source = new JsonTypeSource(typeDeclaration.toJsonSchema());
                return buildTypeDefinition(mediaType,
                                           typeDeclaration,
                                           source);
            }
        }
        else if (typeIsPrimitive(typeDeclaration))
        {
            // The source comes from PrimitiveMetadataModelFactory and depends on the declaration's
            // concrete kind.
            return buildTypeDefinition(mediaType,
                                       typeDeclaration,
                                       createPrimitiveMetadataModel(typeDeclaration));
        }
        else if (typeDefinitionIsNotProvided(typeDeclaration))
        {
            // An any-type has no structure to describe, so it is modelled as a string.
            return buildTypeDefinition(mediaType,
                                       typeDeclaration,
                                       new PrimitiveTypeSource(STRING));
        }
        else
        {
            // Reached for declarations of none of the checked kinds; callers receive null.
            logger.warn("Type {} cannot be parsed.",
                        typeDeclaration.type());
            return null;
        }
    }

    /**
     * Assembles the definition from several sources. The media type is parsed with
     * MediaType.valueOf when present. The required flag comes from the declaration, and the array
     * and union flags from its concrete kind. The description is trimmed to null, the default
     * comes via getTypeDeclarationDefaultValue, and the example value and annotated name are
     * copied over. Enum values are read only from string declarations and stay null for every
     * other kind.
     */
    private static TypeDefinition buildTypeDefinition(String mediaType,
                                                      TypeDeclaration typeDeclaration,
                                                      TypeSource source)
    {
        List<String> enumValues = null;
        if (typeDeclaration instanceof StringTypeDeclaration)
        {
            enumValues = ((StringTypeDeclaration) typeDeclaration).enumValues();
        }

        return new TypeDefinitionBuilder(mediaType == null ? null : valueOf(mediaType),
                                         source,
                                         typeDeclaration.required(),
                                         typeDeclaration instanceof ArrayTypeDeclaration,
                                         typeDeclaration instanceof UnionTypeDeclaration)
                                                                                         .withDescription(typeDeclaration.description() == null
                                                                                                 ? null
                                                                                                 : org.apache.commons.lang3.StringUtils.trimToNull(typeDeclaration.description().value()))
                                                                                         .withDefaultValue(getTypeDeclarationDefaultValue(typeDeclaration))
                                                                                         .withExample(typeDeclaration.example() == null
                                                                                                 ? null
                                                                                                 : typeDeclaration.example().value())
                                                                                         .withAnnotatedDisplayName(getAnnotatedParameterName(typeDeclaration))
                                                                                         .withEnumValues(enumValues)
                                                                                         .build();
    }

    /**
     * Only declarations whose type is exactly "array" have their default flattened by
     * cleanupValueStr; for every kind, a blank result becomes null.
     */
    private static String getTypeDeclarationDefaultValue(TypeDeclaration typeDeclaration)
    {
        String defaultValue = "array".equals(typeDeclaration.type()) ? cleanupValueStr(typeDeclaration.defaultValue())
                : typeDeclaration.defaultValue();
        return isNotBlank(defaultValue) ? defaultValue : null;
    }

    /**
     * Strips every square bracket, double quote and newline; e.g. ["a", "b"] becomes a, b. Null or
     * empty input gives null.
     */
    private static String cleanupValueStr(String defaultValue)
    {
        return org.apache.commons.lang3.StringUtils.isEmpty(defaultValue) ? null
                : defaultValue.replaceAll("[\\[\\]\n\"]",
                                          "");
    }

    /**
     * Converts object, array and union declarations through the RAML parser's own schema output. A
     * media type compatible with application/xml produces an XML schema, with the declaration's
     * type as the element name. Any other media type, or none, produces a JSON schema with the
     * same pool caching as getTypeDefinition. A RuntimeException during conversion is logged and
     * the type falls back to a string, while checked exceptions still propagate.
     */
    private static TypeDefinition safelyGetTypeDefinitionFromRAMLType(TypeDeclaration typeDeclaration,
                                                                      String mediaType,
                                                                      JsonSchemaPool jsonSchemaPool)
                                                                              throws Exception
    {
        try
        {
            if (isNotBlank(mediaType) && MediaType.APPLICATION_XML_TYPE.isCompatible(MediaType.valueOf(mediaType)))
            {
                String schemaContent = typeDeclaration.toXmlSchema();
                return buildTypeDefinition(mediaType,
                                           typeDeclaration,
                                           new XmlTypeSource(schemaContent,
                                                             typeDeclaration.type(),
                                                             null));
            }
            else
            {
                String schemaContent = typeDeclaration.toJsonSchema();
                if (isNotBlank(schemaContent))
                {
                    if (jsonSchemaPool.containsSchema(schemaContent))
                    {
                        return jsonSchemaPool.getTypeDefinitionForSchema(schemaContent);
                    }
                    else
                    {
                        TypeDefinition newType = buildTypeDefinition(mediaType,
                                                                     typeDeclaration,
                                                                     new JsonTypeSource(typeDeclaration.toJsonSchema()));
                        jsonSchemaPool.putSchemaTypeDefinitionPair(schemaContent,
                                                                   newType);
                        return jsonSchemaPool.getTypeDefinitionForSchema(schemaContent);
                    }
                }
                else
                {
                    return buildTypeDefinition(mediaType,
                                               typeDeclaration,
                                               new JsonTypeSource(typeDeclaration.toJsonSchema()));
                }
            }
        }
        catch (RuntimeException exception)
        {
            logger.warn("Couldn't generate a type definition for " + typeDeclaration.name(),
                        exception);
            return buildTypeDefinition(mediaType,
                                       typeDeclaration,
                                       new PrimitiveTypeSource(STRING));
        }
    }

    /**
     * Keeps only the supported type declarations; returns null when there are none.
     *
     * @param typeDeclarations
     */
    private Collection<TypeDeclaration> getTypeDeclarations(List<TypeDeclaration> typeDeclarations)
    {
        if (typeDeclarations == null)
        {
            return null;
        }

        // Collections2.filter returns a live filtered view rather than a copy, so isEmpty and size
        // run the predicate over the source list.
        Collection<TypeDeclaration> supportedTypeDeclarations = Collections2.filter(typeDeclarations,
                                                                                    new IsSupportedTypePredicate());

        if (supportedTypeDeclarations.isEmpty())
        {
            return null;
        }

        // Only logs; all supported declarations are still returned, and the caller makes the
        // choice among them.
        if (supportedTypeDeclarations.size() > 1)
        {
            logger.warn("Operation {} {} contains more than one media type. Found: {} media types. Will use the first one.",
                        method.resource().resourcePath(),
                        method.method(),
                        typeDeclarations.size());
        }

        return supportedTypeDeclarations;
    }

    /**
     * Object, array and union declarations are the kinds converted through the parser's own schema
     * generation.
     */
    public static boolean typeIsDefinedWithRAML(TypeDeclaration typeDeclaration)
    {
        return typeDeclaration instanceof ObjectTypeDeclaration ||
                typeDeclaration instanceof ArrayTypeDeclaration ||
                typeDeclaration instanceof UnionTypeDeclaration;
    }

    public static boolean typeIsDefinedWithXMLSchema(TypeDeclaration typeDeclaration)
    {
        return typeDeclaration instanceof XMLTypeDeclaration;
    }

    public static boolean typeIsDefinedWithJSONSchema(TypeDeclaration typeDeclaration)
    {
        return typeDeclaration instanceof JSONTypeDeclaration;
    }

    /**
     * String declarations count as primitive here, which is why getTypeDefinition must check
     * typeIsEnum first.
     */
    public static boolean typeIsPrimitive(TypeDeclaration typeDeclaration)
    {
        return typeDeclaration instanceof BooleanTypeDeclaration ||
                typeDeclaration instanceof DateTimeOnlyTypeDeclaration ||
                typeDeclaration instanceof DateTypeDeclaration ||
                typeDeclaration instanceof DateTimeTypeDeclaration ||
                typeDeclaration instanceof FileTypeDeclaration ||
                typeDeclaration instanceof IntegerTypeDeclaration ||
                typeDeclaration instanceof NumberTypeDeclaration ||
                typeDeclaration instanceof StringTypeDeclaration ||
                typeDeclaration instanceof TimeOnlyTypeDeclaration;
    }

    /**
     * True only for a string declaration whose enum list is non-null and non-empty; a string with
     * an empty enum list is handled as a plain primitive.
     */
    public static boolean typeIsEnum(TypeDeclaration typeDeclaration)
    {
        return ((typeDeclaration instanceof StringTypeDeclaration &&
                (((StringTypeDeclaration) typeDeclaration).enumValues() != null &&
                        ((StringTypeDeclaration) typeDeclaration).enumValues().size() > 0)));
    }

    /**
     * Only the RAML any-type counts as having no definition; it is the last case getTypeDefinition
     * tries before giving up.
     */
    public static boolean typeDefinitionIsNotProvided(TypeDeclaration typeDeclaration)
    {
        return typeDeclaration instanceof AnyTypeDeclaration;
    }
}
