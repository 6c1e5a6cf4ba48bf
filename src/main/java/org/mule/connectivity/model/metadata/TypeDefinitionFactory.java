/*
 * Turns the request or response bodies of one RAML method into a TypeDefinition that describes the
 * payload's shape. Input reads the method body, while output gathers the supported bodies of every
 * response that both response predicates accept. Each path keeps only supported declarations,
 * warns if more than one remains, takes the first one and passes it, with its name as the media
 * type, to the static getTypeDefinition. That method picks a source by declaration kind: RAML
 * object, array and union types become JSON schema, XML and JSON schema types keep their schema
 * text, scalars become primitives and the any type falls back to string.
 */
package org.mule.connectivity.model.metadata;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.connectivity.model.parameter.JsonTypeSource;
import org.mule.connectivity.model.parameter.PrimitiveTypeSource;
import org.mule.connectivity.model.parameter.TypeDefinition;
import org.mule.connectivity.model.parameter.XmlTypeSource;
import org.mule.connectivity.predicate.HasBodyPredicate;
import org.mule.connectivity.predicate.IsSupportedTypePredicate;
import org.mule.connectivity.predicate.OkResponsePredicate;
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

public class TypeDefinitionFactory
{
    /**
     * Accepts a response only when both OkResponsePredicate and HasBodyPredicate accept it; it
     * holds no per-instance state, so one static instance is shared.
     */
    private static final Predicate<Response> okAndBodyPredicate = Predicates.<Response>and(new OkResponsePredicate(), new HasBodyPredicate());

    private final static Logger logger = LogManager.getLogger(TypeDefinitionFactory.class);

    /**
     * The RAML method whose bodies are read; it also supplies the resource path and verb shown in
     * the multiple-media-type warning.
     */
    private final Method method;

    public TypeDefinitionFactory(Method method)
    {
        this.method = method;
    }

    /**
     * Returns null when the method has no body or when none of its declarations is supported.
     */
    public TypeDefinition constructInputMetadata()
    {
        return getTypeDefinitionWithMediaType(method.body());
    }

    /**
     * Declarations are added in response order, and in body order within each response, so the
     * first supported body of the first accepted response is the one chosen. If no response is
     * accepted or no body is supported, the result is null.
     */
    public TypeDefinition constructOutputMetadata()
    {
        List<TypeDeclaration> mediaTypes = new ArrayList<TypeDeclaration>();
        for (Response response : Iterables.filter(method.responses(), okAndBodyPredicate))
        {

                mediaTypes.addAll(Collections2.filter(response.body(), new IsSupportedTypePredicate()));
        }
        return getTypeDefinitionWithMediaType(mediaTypes);
    }

    private TypeDefinition getTypeDefinitionWithMediaType(List<TypeDeclaration> typeDeclarations)
    {        
        // Null means nothing usable was found: either there were no declarations at all or none
        // passed IsSupportedTypePredicate.
        Collection<TypeDeclaration> supportedTypeDeclarations = getTypeDeclarations(typeDeclarations);

        if (supportedTypeDeclarations == null)
            return null;

        // next cannot throw here because getTypeDeclarations returns null rather than an empty
        // collection.
        TypeDeclaration typeDeclaration = supportedTypeDeclarations.iterator().next();

        // The declaration's own name is passed as the media type argument.
        return getTypeDefinition(typeDeclaration,typeDeclaration.name());

    }
    
    /**
     * Resolves a declaration without a media type, so the resulting TypeDefinition receives null
     * for it.
     */
    public static TypeDefinition getTypeDefinition(TypeDeclaration typeDeclaration){
    	return getTypeDefinition(typeDeclaration ,null);
    }
    
    /**
     * Branch order matters: RAML-defined types are tried first, then XML schema, JSON schema, the
     * nine primitives and finally the any type. For example, an IntegerTypeDeclaration reaches the
     * primitive branch and gets an INTEGER source, while an AnyTypeDeclaration gets a STRING
     * source. A declaration that matches none of these is logged and yields null, so callers must
     * handle a null result.
     */
    public static TypeDefinition getTypeDefinition(TypeDeclaration typeDeclaration, String mediaType)
    {

        if (typeIsDefinedWithRAML(typeDeclaration))
        {
            return safelyGetTypeDefinitionFromRAMLType(typeDeclaration,mediaType);
        }

        else if (typeIsDefinedWithXMLSchema(typeDeclaration))
        {
            XMLTypeDeclaration xmlMediaType = (XMLTypeDeclaration) typeDeclaration;
            return new TypeDefinition(xmlMediaType, new XmlTypeSource(xmlMediaType.schemaContent()),mediaType);
        }

        else if (typeIsDefinedWithJSONSchema(typeDeclaration))
        {
            JSONTypeDeclaration jsonMediaType = (JSONTypeDeclaration) typeDeclaration;
            return new TypeDefinition(jsonMediaType, new JsonTypeSource(jsonMediaType.schemaContent()),mediaType);
        }

        else if (typeIsPrimitive(typeDeclaration))
        {
            return new TypeDefinition(typeDeclaration, PrimitiveMetadataModelFactory.createPrimitiveMetadataModel(typeDeclaration),mediaType);
        }
        else if (typeDefinitionIsNotProvided(typeDeclaration))
        {
            return new TypeDefinition(typeDeclaration, new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.STRING),mediaType);
        }

        logger.warn("Type {} cannot be parsed.", typeDeclaration.type());
        return null;
    }

    /**
     * toJsonSchema can throw a RuntimeException for types it cannot convert. Instead of failing
     * generation, the error is logged and the type degrades to a plain STRING source.
     */
    private static TypeDefinition safelyGetTypeDefinitionFromRAMLType(TypeDeclaration typeDeclaration, String mediaType)
    {
        try
        {
            return new TypeDefinition(typeDeclaration, new JsonTypeSource(typeDeclaration.toJsonSchema()),mediaType);
        }
        catch (RuntimeException exception)
        {
            logger.warn("Couldn't generate a type definition for " + typeDeclaration.name(), exception);
            return new TypeDefinition(typeDeclaration, new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.STRING),mediaType);
        }
    }

    /**
     * Returns null for a null list or when no declaration is supported; otherwise it returns the
     * supported declarations in their original order, warning when more than one remains.
     */
    private Collection<TypeDeclaration> getTypeDeclarations(List<TypeDeclaration> typeDeclarations)
    {
        if (typeDeclarations == null) return null;

        // Collections2.filter returns a live filtered view rather than a copy, so isEmpty and size
        // walk the underlying list each time they are called.
        Collection<TypeDeclaration> supportedTypeDeclarations = Collections2.filter(typeDeclarations, new IsSupportedTypePredicate());
        if (supportedTypeDeclarations.isEmpty()) return null;

        if (supportedTypeDeclarations.size() > 1)
        {
            logger.warn("Operation {} {} contains more than one media type. Found: {} media types. Will use the first one.",
                                        method.resource().resourcePath(),
                                        method.method(),
                                        typeDeclarations.size()
            );
        }

        return supportedTypeDeclarations;
    }

    /**
     * Object, array and union declarations are the kinds that getTypeDefinition converts through
     * toJsonSchema.
     */
    public static boolean typeIsDefinedWithRAML(TypeDeclaration typeDeclaration)
    {
        return (typeDeclaration instanceof ObjectTypeDeclaration ||
                typeDeclaration instanceof ArrayTypeDeclaration ||
                typeDeclaration instanceof UnionTypeDeclaration);
    }

    public static boolean typeIsDefinedWithXMLSchema(TypeDeclaration typeDeclaration)
    {
        return (typeDeclaration instanceof XMLTypeDeclaration);
    }

    public static boolean typeIsDefinedWithJSONSchema(TypeDeclaration typeDeclaration)
    {
        return (typeDeclaration instanceof JSONTypeDeclaration);
    }

    /**
     * Covers the same nine kinds that PrimitiveMetadataModelFactory handles, so any declaration
     * that passes this check never reaches that factory's IllegalArgumentException.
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
     * Treats the any type as a payload with no declared shape, which getTypeDefinition maps to a
     * string.
     */
    public static boolean typeDefinitionIsNotProvided(TypeDeclaration typeDeclaration)
    {
        return typeDeclaration instanceof AnyTypeDeclaration;
    }

}
