/*
 * Builds TypeDefinition models from RAML 1.0 type declarations for a method's request body and its
 * matching response bodies. The instance methods keep the supported body declarations, warn when
 * several remain, and pass the first one's name as the media type to getTypeDefinition. The static
 * getTypeDefinition chooses a type source by declaration kind, and anything unrecognised is logged
 * and yields null. RAML object, array and union types become JSON schema, falling back to string
 * if that fails, and XML and JSON schemas are used as-is. String enums become JSON schema,
 * primitives go through PrimitiveMetadataModelFactory, and the any type becomes string.
 * buildTypeDefinition then copies description, default, example, display name and enum values onto
 * the result.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinitionBuilder;
import org.mule.connectivity.restconnect.internal.model.typesource.JsonTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.MultipartTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.TypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.XmlTypeSource;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.predicate.HasBodyPredicate;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.predicate.IsSupportedTypePredicate;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.predicate.OkResponsePredicate;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils;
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

public class TypeDefinitionFactory {

  /**
   * A response is used only when it satisfies both OkResponsePredicate and HasBodyPredicate.
   */
  private static final Predicate<Response> okAndBodyPredicate =
      Predicates.and(new OkResponsePredicate(), new HasBodyPredicate());
  private static final Logger logger = LogManager.getLogger(TypeDefinitionFactory.class);

  /**
   * Supplies the body and responses, and the resource path and verb used in the
   * multiple-media-type warning.
   */
  private final Method method;

  public TypeDefinitionFactory(Method method) {
    this.method = method;
  }

  /**
   * Returns null when the method has no supported body declaration.
   */
  public TypeDefinition constructInputMetadata() {
    return getTypeDefinitionWithMediaType(method.body());
  }

  /**
   * Collects supported body declarations across all matching responses in response order, so the
   * first one overall wins. For example, a 200 with JSON and a 201 with XML give JSON plus a
   * warning.
   */
  public TypeDefinition constructOutputMetadata() {
    List<TypeDeclaration> mediaTypes = new ArrayList<>();
    for (Response response : Iterables.filter(method.responses(), okAndBodyPredicate)) {
      mediaTypes.addAll(Collections2.filter(response.body(), new IsSupportedTypePredicate()));
    }
    return getTypeDefinitionWithMediaType(mediaTypes);
  }

  /**
   * The chosen declaration's name is passed as the media type.
   */
  private TypeDefinition getTypeDefinitionWithMediaType(List<TypeDeclaration> typeDeclarations) {
    Collection<TypeDeclaration> supportedTypeDeclarations = getTypeDeclarations(typeDeclarations);
    if (supportedTypeDeclarations == null) {
      return null;
    }
    // Only the first supported declaration is used; the rest were reported by the warning.
    TypeDeclaration typeDeclaration = supportedTypeDeclarations.iterator().next();
    return getTypeDefinition(typeDeclaration, typeDeclaration.name());
  }

  /**
   * Without a media type the multipart branch is skipped and the result carries a null media type.
   */
  public static TypeDefinition getTypeDefinition(TypeDeclaration typeDeclaration) {
    return getTypeDefinition(typeDeclaration, null);
  }

  public static TypeDefinition getTypeDefinition(TypeDeclaration typeDeclaration, String mediaType) {
    // The comparison ignores case. Only an object type with at least one property gets a multipart
    // source with its parameter list and XML schema; anything else falls back to string.
    if ("multipart/form-data".equalsIgnoreCase(mediaType)) {
      if (typeDeclaration instanceof ObjectTypeDeclaration) {
        ObjectTypeDeclaration objTypeDeclaration = (ObjectTypeDeclaration) typeDeclaration;
        if (objTypeDeclaration.properties().size() > 0) {
          return buildTypeDefinition(
              mediaType,
              typeDeclaration,
              new MultipartTypeSource(
                  RamlParserUtils.getParameterList(objTypeDeclaration.properties(), true),
                  new XmlTypeSource(objTypeDeclaration.toXmlSchema())));
        }
      }
      return buildTypeDefinition(
          mediaType, typeDeclaration, new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.STRING));
    }
    // Order matters: typeIsEnum must run before typeIsPrimitive. A string enum is also a
    // StringTypeDeclaration, so swapping the checks would send enums to the primitive factory.
    if (typeIsDefinedWithRAML(typeDeclaration)) {
      return safelyGetTypeDefinitionFromRAMLType(typeDeclaration, mediaType);
    } else if (typeIsDefinedWithXMLSchema(typeDeclaration)) {
      XMLTypeDeclaration xmlTypeDeclaration = (XMLTypeDeclaration) typeDeclaration;
      TypeSource source = new XmlTypeSource(xmlTypeDeclaration.schemaContent());
      return buildTypeDefinition(mediaType, xmlTypeDeclaration, source);
    } else if (typeIsDefinedWithJSONSchema(typeDeclaration)) {
      JSONTypeDeclaration jsonTypeDeclaration = (JSONTypeDeclaration) typeDeclaration;
      TypeSource source = new JsonTypeSource(jsonTypeDeclaration.schemaContent());
      return buildTypeDefinition(mediaType, jsonTypeDeclaration, source);
    } else if (typeIsEnum(typeDeclaration)) {
      TypeSource source = new JsonTypeSource(typeDeclaration.toJsonSchema());
      return buildTypeDefinition(mediaType, typeDeclaration, source);
    } else if (typeIsPrimitive(typeDeclaration)) {
      return buildTypeDefinition(
          mediaType, typeDeclaration, PrimitiveMetadataModelFactory.createPrimitiveMetadataModel(typeDeclaration));
    } else if (typeDefinitionIsNotProvided(typeDeclaration)) {
      return buildTypeDefinition(
          mediaType, typeDeclaration, new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.STRING));
    }

    // Callers must handle null for declaration kinds none of the checks recognise.
    logger.warn("Type {} cannot be parsed.", typeDeclaration.type());
    return null;
  }

  /**
   * The media type is parsed with MediaType.valueOf, which throws IllegalArgumentException on
   * malformed input. The array and union flags come straight from the declaration's class. Enum
   * values are set only for string declarations, and a blank description becomes null after
   * trimming.
   */
  private static TypeDefinition buildTypeDefinition(
      String mediaType, TypeDeclaration typeDeclaration, TypeSource source) {
    List<String> enumValues = null;
    if (typeDeclaration instanceof StringTypeDeclaration) {
      enumValues = ((StringTypeDeclaration) typeDeclaration).enumValues();
    }
    return new TypeDefinitionBuilder(
            mediaType == null ? null : MediaType.valueOf(mediaType),
            source,
            typeDeclaration.required(),
            typeDeclaration instanceof ArrayTypeDeclaration,
            typeDeclaration instanceof UnionTypeDeclaration)
        .withDescription(
            typeDeclaration.description() == null
                ? null
                : StringUtils.trimToNull(typeDeclaration.description().value()))
        .withDefaultValue(getTypeDeclarationDefaultValue(typeDeclaration))
        .withExample(typeDeclaration.example() == null ? null : typeDeclaration.example().value())
        .withAnnotatedDisplayName(RamlParserUtils.getAnnotatedParameterName(typeDeclaration))
        .withEnumValues(enumValues)
        .build();
  }

  /**
   * Blank defaults become null, and any Throwable from reading the default is swallowed as an
   * absent value.
   */
  private static String getTypeDeclarationDefaultValue(TypeDeclaration typeDeclaration) {
    try {
      String defaultValue = typeDeclaration.defaultValue();
      return org.apache.commons.lang.StringUtils.isNotBlank(defaultValue) ? defaultValue : null;
    } catch (Throwable e) {
      // Retrieving the default value may fail; treat it as absent.
      return null;
    }
  }

  /**
   * Only types defined with RAML support this.
   *
   * @param typeDeclaration Declaration from which to build the Type Definition.
   * @param mediaType Media Type.
   * @return TypeDefinition or a fallback to String if obtaining it fails.
   */
  private static TypeDefinition safelyGetTypeDefinitionFromRAMLType(
      TypeDeclaration typeDeclaration, String mediaType) {
    // The try also covers buildTypeDefinition, so any runtime failure there takes the string
    // fallback too. A failure that does not depend on the source, such as a malformed media type,
    // is thrown again from the fallback.
    try {
      return buildTypeDefinition(
          mediaType, typeDeclaration, new JsonTypeSource(typeDeclaration.toJsonSchema()));
    } catch (RuntimeException exception) {
      // The JSON schema could not be generated, fall back to a string type.
      logger.warn("Couldn't generate a type definition for " + typeDeclaration.name(), exception);
      return buildTypeDefinition(
          mediaType, typeDeclaration, new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.STRING));
    }
  }

  /**
   * Returns null both for a null list and when no declaration passes IsSupportedTypePredicate, so
   * callers treat the two alike. The non-null result is a Guava filtered view of the input list.
   */
  private Collection<TypeDeclaration> getTypeDeclarations(List<TypeDeclaration> typeDeclarations) {
    if (typeDeclarations == null) {
      return null;
    }
    Collection<TypeDeclaration> supportedTypeDeclarations =
        Collections2.filter(typeDeclarations, new IsSupportedTypePredicate());
    if (supportedTypeDeclarations.isEmpty()) {
      return null;
    }
    // The logged count is the unfiltered list size. For example, three declarations with two
    // supported log "3 media types".
    if (supportedTypeDeclarations.size() > 1) {
      logger.warn(
          "Operation {} {} contains more than one media type. Found: {} media types. "
              + "Will use the first one.",
          method.resource().resourcePath(),
          method.method(),
          typeDeclarations.size());
    }
    return supportedTypeDeclarations;
  }

  /**
   * Objects, arrays and unions are the kinds whose JSON schema is generated from the RAML type
   * itself.
   */
  public static boolean typeIsDefinedWithRAML(TypeDeclaration typeDeclaration) {
    return typeDeclaration instanceof ObjectTypeDeclaration
        || typeDeclaration instanceof ArrayTypeDeclaration
        || typeDeclaration instanceof UnionTypeDeclaration;
  }

  public static boolean typeIsDefinedWithXMLSchema(TypeDeclaration typeDeclaration) {
    return typeDeclaration instanceof XMLTypeDeclaration;
  }

  public static boolean typeIsDefinedWithJSONSchema(TypeDeclaration typeDeclaration) {
    return typeDeclaration instanceof JSONTypeDeclaration;
  }

  /**
   * StringTypeDeclaration is included here, which is why the enum check must come first in
   * getTypeDefinition.
   */
  public static boolean typeIsPrimitive(TypeDeclaration typeDeclaration) {
    return typeDeclaration instanceof BooleanTypeDeclaration
        || typeDeclaration instanceof DateTimeOnlyTypeDeclaration
        || typeDeclaration instanceof DateTypeDeclaration
        || typeDeclaration instanceof DateTimeTypeDeclaration
        || typeDeclaration instanceof FileTypeDeclaration
        || typeDeclaration instanceof IntegerTypeDeclaration
        || typeDeclaration instanceof NumberTypeDeclaration
        || typeDeclaration instanceof StringTypeDeclaration
        || typeDeclaration instanceof TimeOnlyTypeDeclaration;
  }

  /**
   * Counts as an enum only with a non-null, non-empty list of values, so a string with an empty
   * enum is treated as a plain primitive.
   */
  public static boolean typeIsEnum(TypeDeclaration typeDeclaration) {
    return typeDeclaration instanceof StringTypeDeclaration
        && ((StringTypeDeclaration) typeDeclaration).enumValues() != null
        && ((StringTypeDeclaration) typeDeclaration).enumValues().size() > 0;
  }

  /**
   * Only the RAML any type counts as not provided; it is mapped to a string source.
   */
  public static boolean typeDefinitionIsNotProvided(TypeDeclaration typeDeclaration) {
    return typeDeclaration instanceof AnyTypeDeclaration;
  }
}
