/*
 * Reads rest-connect custom annotations and names from AMF domain elements, and turns AMF
 * parameters into the connector's own parameter model. An annotation is found by scanning an
 * element's custom domain properties for a name that matches ignoring case. The string getters
 * turn blank values into null, so callers see either text or null; the boolean checks only test
 * whether the annotation is present. Linked shapes are resolved through their link targets before
 * names are read. Canonical operation names come from the inherited overload, which is given the
 * annotated name, the HTTP method and the path.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.amf.util;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Parameter;
import amf.apicontract.client.platform.model.domain.Payload;
import amf.apicontract.client.platform.model.domain.api.WebApi;
import amf.apicontract.client.platform.model.domain.security.SecurityScheme;
import amf.core.client.platform.model.domain.DomainElement;
import amf.core.client.platform.model.domain.DomainExtension;
import amf.core.client.platform.model.domain.ScalarNode;
import amf.core.client.platform.model.domain.Shape;
import amf.shapes.client.platform.model.domain.ArrayShape;
import amf.shapes.client.platform.model.domain.NodeShape;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.exception.GenerationException;
import org.mule.connectivity.restconnect.internal.model.HTTPMethod;
import org.mule.connectivity.restconnect.internal.model.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.modelGeneration.JsonSchemaPool;
import org.mule.connectivity.restconnect.internal.modelGeneration.amf.AMFTypeDefinitionFactory;
import org.mule.connectivity.restconnect.internal.modelGeneration.util.ParserUtils;

public class AMFParserUtil extends ParserUtils {

  private static final String RC_PREFIX = "rest-connect.";
  /**
   * The annotation names below are compared with custom domain property names ignoring case, so a
   * spec may write Rest-Connect.Ignored and still match.
   */
  private static final String RC_IGNORE_ANNOTATION = "rest-connect.ignored";
  private static final String RC_DEFAULT_ANNOTATION = "rest-connect.default";
  private static final String RC_USER_SELECTED_SECURITY_SCHEMES_ANNOTATION =
      "rest-connect.userSelectedSecuritySchemes";
  private static final String RC_PARAMETER_NAME_ANNOTATION = "rest-connect.parameterName";
  private static final String RC_OPERATION_NAME_ANNOTATION = "rest-connect.operationName";
  private static final String RC_RENEW_TOKEN_EXPRESSION_ANNOTATION =
      "rest-connect.renewTokenExpression";
  private static final String RC_PART_CONTENT_TYPE_ANNOTATION = "rest-connect.partContentType";
  private static final String RC_PART_FILENAME_ANNOTATION = "rest-connect.partFilename";
  private static final String RC_PART_NAME_ANNOTATION = "rest-connect.partName";
  private static final String RC_PART_FILENAME_PARAMETER_ANNOTATION =
      "rest-connect.partFilenameParameter";
  private static final String RC_PART_NAME_PARAMETER_ANNOTATION =
      "rest-connect.partNameParameter";


  /**
   * Returns the operation's name only when it is present and is not just the HTTP verb again. A
   * name of get on a GET operation gives null, while " List users " becomes "List users", and
   * trimToNull turns a whitespace-only name into null.
   */
  public static String getMethodDisplayName(Operation operation) {
    String displayName = null;
    if (operation.name().nonEmpty() && !operation.name().value()
        .equalsIgnoreCase(operation.method().value())) {
      displayName = operation.name().value();
    }
    return StringUtils.trimToNull(displayName);
  }

  /**
   * Construct a canonical representation name for the given operation, based on its http method,
   * its endpoint path, the given friendly name and the operation name annotation (if found).
   *
   * @param endPoint The operation's endpoint
   * @param operation The operation to get the name of
   * @param friendlyName the friendly name of the operation
   * @return The canonical operation's name
   */
  public static String getCanonicalOperationName(EndPoint endPoint, Operation operation,
      String friendlyName) {
    // This is null when the annotation is absent or blank; the method text is mapped to an
    // HTTPMethod before all four values go to the inherited overload.
    String annotatedOperationName = getAnnotatedOperationName(operation);
    HTTPMethod httpMethod = HTTPMethod.fromString(operation.method().value());
    return getCanonicalOperationName(httpMethod, endPoint.path().value(), friendlyName,
        annotatedOperationName);
  }

  public static String getAnnotatedParameterName(Parameter parameter) {
    return getStringAnnotationForElement(parameter, RC_PARAMETER_NAME_ANNOTATION);
  }

  public static String getAnnotatedOperationName(Operation operation) {
    return getStringAnnotationForElement(operation, RC_OPERATION_NAME_ANNOTATION);
  }

  public static String getAnnotatedRenewTokenExpression(SecurityScheme securityScheme) {
    return getStringAnnotationForElement(securityScheme, RC_RENEW_TOKEN_EXPRESSION_ANNOTATION);
  }

  public static String getAnnotatedPartContentType(Shape element) {
    return getStringAnnotationForElement(element, RC_PART_CONTENT_TYPE_ANNOTATION);
  }

  public static String getAnnotatedPartFilename(Shape element) {
    return getStringAnnotationForElement(element, RC_PART_FILENAME_ANNOTATION);
  }

  public static String getAnnotatedPartName(Shape element) {
    return getStringAnnotationForElement(element, RC_PART_NAME_ANNOTATION);
  }

  public static String getAnnotatedPartFilenameParameter(Shape element) {
    return getStringAnnotationForElement(element, RC_PART_FILENAME_PARAMETER_ANNOTATION);
  }

  public static String getAnnotatedPartNameParameter(Shape element) {
    return getStringAnnotationForElement(element, RC_PART_NAME_PARAMETER_ANNOTATION);
  }

  /**
   * Wraps getAnnotationForElement so that a missing annotation and a blank one both come back as
   * null: "  " yields null, and "id" yields "id".
   */
  public static String getStringAnnotationForElement(DomainElement element, String annotation) {
    String stringValue = getAnnotationForElement(element, annotation);
    if (StringUtils.isNotBlank(stringValue)) {
      return stringValue;
    }
    return null;
  }

  /**
   * Takes the first custom domain property whose name equals the annotation ignoring case, and
   * returns the text of its extension read as a scalar node. With no match the result is null; a
   * match is returned untrimmed.
   */
  public static String getAnnotationForElement(DomainElement element, String annotation) {
    Optional<DomainExtension> optionalDomainExtension = element.customDomainProperties().stream()
        .filter(x -> x.name().nonEmpty() && annotation.equalsIgnoreCase(x.name().value()))
        .findFirst();
    if (optionalDomainExtension.isPresent()) {
      DomainExtension domainExtension = optionalDomainExtension.get();
      return ((ScalarNode) domainExtension.extension()).value().value();
    }
    return null;
  }

  /**
   * Tests presence only and never reads the annotation's value, so the annotation counts whatever
   * value it carries.
   */
  public static boolean elementContainsAnnotation(DomainElement element, String annotation) {
    return element.customDomainProperties().stream()
        .anyMatch(x -> x.name().nonEmpty() && annotation.equalsIgnoreCase(x.name().value()));
  }

  /**
   * A payload without a schema is reported as not default; otherwise the annotation is looked up
   * on the schema, not on the payload itself.
   */
  public static boolean isDefault(Payload payload) {
    if (payload.schema() == null) {
      return false;
    }
    return elementContainsAnnotation(payload.schema(), RC_DEFAULT_ANNOTATION);
  }

  /**
   * An operation is skipped when either it or its enclosing endpoint carries the ignore
   * annotation, so marking an endpoint hides every operation checked against it.
   */
  public static boolean isIgnored(EndPoint endPoint, Operation operation) {
    return (elementContainsAnnotation(endPoint, RC_IGNORE_ANNOTATION)
        || elementContainsAnnotation(operation, RC_IGNORE_ANNOTATION));
  }

  /**
   * True when the annotation sits on the operation, its endpoint or the API root; any one level is
   * enough.
   */
  public static boolean isUserSelectedSecuritySchemes(EndPoint endPoint, Operation operation,
      WebApi api) {
    return (elementContainsAnnotation(endPoint, RC_USER_SELECTED_SECURITY_SCHEMES_ANNOTATION)
        || elementContainsAnnotation(operation, RC_USER_SELECTED_SECURITY_SCHEMES_ANNOTATION)
        || elementContainsAnnotation(api, RC_USER_SELECTED_SECURITY_SCHEMES_ANNOTATION));
  }

  /**
   * Maps each AMF parameter, in input order, to a model parameter of the given kind, with its type
   * built against the shared schema pool. An empty input gives an empty list, and a
   * GenerationException from the type factory ends the whole mapping.
   */
  public static List<org.mule.connectivity.restconnect.internal.model.parameter.Parameter> getParameterList(
      List<Parameter> amfParameters,
      ParameterType parameterType, JsonSchemaPool jsonSchemaPool) throws GenerationException {
    List<org.mule.connectivity.restconnect.internal.model.parameter.Parameter> parameters =
        new LinkedList<>();
    for (Parameter amfParameter : amfParameters) {
      parameters.add(new org.mule.connectivity.restconnect.internal.model.parameter.Parameter(
          amfParameter.parameterName().value(), parameterType,
          AMFTypeDefinitionFactory.getTypeDefinition(amfParameter, jsonSchemaPool)));
    }

    return parameters;
  }

  /**
   * Follows links recursively until it reaches a shape that is not a link, or a link with no
   * target, so a chain A to B to C returns C; null stays null.
   */
  public static Shape getActualShape(Shape shape) {
    if (shape == null) {
      return null;
    }
    if (shape.isLink() && shape.linkTarget().isPresent()) {
      return getActualShape((Shape) shape.linkTarget().get());
    }
    return shape;
  }

  /**
   * After link resolution, an array yields the name of its item shape and an object shape yields
   * its own name; any other shape, and null, give null.
   */
  public static String getElementName(Shape shape) {
    if (shape != null) {
      Shape result = getActualShape(shape);
      if (result instanceof ArrayShape) {
        return ((ArrayShape) result).items().name().value();
      }
      if (result instanceof NodeShape) {
        return result.name().value();
      }
    }
    return null;
  }

}
