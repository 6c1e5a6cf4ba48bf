/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.Parameter;
import amf.apicontract.client.platform.model.domain.Payload;
import amf.apicontract.client.platform.model.domain.Response;
import amf.apicontract.client.platform.model.domain.Server;
import amf.apicontract.client.platform.model.domain.api.WebApi;
import amf.apicontract.client.platform.model.domain.security.OAuth2Flow;
import amf.apicontract.client.platform.model.domain.security.OAuth2Settings;
import amf.apicontract.client.platform.model.domain.security.ParametrizedSecurityScheme;
import amf.apicontract.client.platform.model.domain.security.Scope;
import amf.apicontract.client.platform.model.domain.security.SecurityRequirement;
import amf.apicontract.client.platform.model.domain.security.SecurityScheme;
import amf.core.client.platform.AMFParseResult;
import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.document.Document;
import amf.core.client.platform.model.domain.DomainElement;
import amf.core.client.platform.model.domain.DomainExtension;
import amf.core.client.platform.model.domain.ScalarNode;
import amf.core.client.platform.model.domain.Shape;
import amf.core.client.platform.resource.Content;
import amf.core.client.platform.resource.FileResourceLoader;
import amf.core.client.platform.validation.AMFValidationResult;
import amf.shapes.client.platform.model.domain.AnyShape;
import amf.shapes.client.platform.model.domain.ArrayShape;
import amf.shapes.client.platform.model.domain.Example;
import amf.shapes.client.platform.model.domain.FileShape;
import amf.shapes.client.platform.model.domain.NilShape;
import amf.shapes.client.platform.model.domain.NodeShape;
import amf.shapes.client.platform.model.domain.PropertyShape;
import amf.shapes.client.platform.model.domain.ScalarShape;
import amf.shapes.client.platform.model.domain.SchemaShape;
import amf.shapes.client.platform.model.domain.UnionShape;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.raml.v2.api.RamlModelBuilder;
import org.raml.v2.api.RamlModelResult;
import org.raml.v2.api.model.common.ValidationResult;
import org.raml.v2.api.model.v10.api.Api;
import org.raml.v2.api.model.v10.common.Annotable;
import org.raml.v2.api.model.v10.datamodel.ArrayTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.BooleanTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTimeOnlyTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTimeTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.DateTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.ExternalTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.FileTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.IntegerTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.NullTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.NumberTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.ObjectTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.StringTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TimeOnlyTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.UnionTypeDeclaration;
import org.raml.v2.api.model.v10.declarations.AnnotationRef;
import org.raml.v2.api.model.v10.methods.Method;
import org.raml.v2.api.model.v10.resources.Resource;
import org.raml.v2.api.model.v10.security.SecuritySchemeRef;
import org.raml.v2.api.model.v10.system.types.AnnotableSimpleType;

/**
 * Reads RAML 1.0 with raml-parser-2, fetching included files through the configuration's loaders.
 */
class RamlReader {

  private static final String XSD = "http://www.w3.org/2001/XMLSchema#";
  private static final String SHAPES = "http://a.ml/vocabularies/shapes#";

  private RamlReader() {}

  static AMFParseResult read(Content content, AMFConfiguration configuration) {
    RamlModelResult result = new RamlModelBuilder(resource -> {
      Content included = configuration.fetch(resource.contains("://") ? resource : "file://" + resource);
      return included == null ? null : new ByteArrayInputStream(included.stream().getBytes(StandardCharsets.UTF_8));
    }).buildApi(content.stream(), FileResourceLoader.path(content.url()));
    if (result.hasErrors()) {
      return new AMFParseResult(null, result.getValidationResults().stream()
          .map(ValidationResult::toString).map(AMFValidationResult::new).collect(Collectors.toList()));
    }
    if (result.getApiV10() == null) {
      return new AMFParseResult(null, Collections.singletonList(
          new AMFValidationResult(content.url() + " is not a RAML 1.0 API")));
    }
    return new AMFParseResult(new Document(webApi(result.getApiV10())), Collections.emptyList());
  }

  private static WebApi webApi(Api api) {
    WebApi webApi = new WebApi(value(api.title()), value(api.description()), value(api.version()));
    if (api.baseUri() != null) {
      webApi.servers().add(new Server(api.baseUri().value()));
    }
    webApi.security().addAll(requirements(api.securedBy()));
    annotate(webApi, api);
    addEndPoints(webApi, api.resources());
    return webApi;
  }

  /**
   * Each resource, then the resources nested in it.
   */
  private static void addEndPoints(WebApi webApi, List<Resource> resources) {
    for (Resource resource : resources) {
      EndPoint endPoint = new EndPoint(resource.resourcePath());
      endPoint.security().addAll(requirements(resource.securedBy()));
      annotate(endPoint, resource);
      for (Method method : resource.methods()) {
        endPoint.operations().add(operation(method));
      }
      webApi.endPoints().add(endPoint);
      addEndPoints(webApi, resource.resources());
    }
  }

  private static Operation operation(Method method) {
    Operation operation = new Operation(method.method(), value(method.displayName()), value(method.description()));
    operation.security().addAll(requirements(method.securedBy()));
    annotate(operation, method);
    // The URI parameters of every enclosing resource, outermost first; the nearest declaration wins.
    List<Parameter> uriParameters = operation.request().uriParameters();
    for (Resource resource = method.resource(); resource != null; resource = resource.parentResource()) {
      int position = 0;
      for (TypeDeclaration declaration : resource.uriParameters()) {
        if (uriParameters.stream().noneMatch(p -> p.parameterName().value().equals(declaration.name()))) {
          uriParameters.add(position++, parameter(declaration));
        }
      }
    }
    method.queryParameters().forEach(declaration -> operation.request().queryParameters().add(parameter(declaration)));
    method.headers().forEach(declaration -> operation.request().headers().add(parameter(declaration)));
    method.body().forEach(body -> operation.request().payloads().add(new Payload(body.name(), shape(body))));
    for (org.raml.v2.api.model.v10.bodies.Response response : method.responses()) {
      Response amfResponse = new Response(response.code().value());
      response.body().forEach(body -> amfResponse.payloads().add(new Payload(body.name(), shape(body))));
      operation.responses().add(amfResponse);
    }
    return operation;
  }

  private static Parameter parameter(TypeDeclaration declaration) {
    Parameter parameter = new Parameter(declaration.name(), Boolean.TRUE.equals(declaration.required()),
                                        value(declaration.description()), shape(declaration));
    annotate(parameter, declaration);
    return parameter;
  }

  private static Shape shape(TypeDeclaration declaration) {
    AnyShape shape;
    if (declaration instanceof ObjectTypeDeclaration) {
      NodeShape nodeShape = new NodeShape();
      for (TypeDeclaration property : ((ObjectTypeDeclaration) declaration).properties()) {
        nodeShape.properties().add(new PropertyShape(property.name(), shape(property)));
      }
      shape = nodeShape;
    } else if (declaration instanceof ArrayTypeDeclaration) {
      shape = new ArrayShape(shape(((ArrayTypeDeclaration) declaration).items()));
    } else if (declaration instanceof UnionTypeDeclaration) {
      shape = new UnionShape(((UnionTypeDeclaration) declaration).of().stream().map(RamlReader::shape)
          .collect(Collectors.toList()));
    } else if (declaration instanceof ExternalTypeDeclaration) {
      String schema = ((ExternalTypeDeclaration) declaration).schemaContent();
      shape = new SchemaShape(schema).withJsonSchema(() -> schema);
    } else if (declaration instanceof FileTypeDeclaration) {
      shape = new FileShape();
    } else if (declaration instanceof NullTypeDeclaration) {
      shape = new NilShape();
    } else {
      String dataType = dataType(declaration);
      shape = dataType == null ? new AnyShape() : new ScalarShape(dataType);
    }
    if (!(declaration instanceof ExternalTypeDeclaration)) {
      shape.withJsonSchema(declaration::toJsonSchema);
    }
    // Enum values are copied only for string types; the AMF library also keeps the enum of number,
    // integer and boolean types in values().
    if (declaration instanceof StringTypeDeclaration) {
      ((StringTypeDeclaration) declaration).enumValues().forEach(value -> shape.values().add(new StrField(value)));
    }
    // Only the single example facet is read, so a type's named examples are dropped; the AMF
    // library's RAML parsing also puts those named examples in examples().
    if (declaration.example() != null) {
      shape.examples().add(new Example(declaration.example().value()));
    }
    shape.withName(declaration.name()).withDescription(value(declaration.description()))
        .withDefaultValueStr(declaration.defaultValue());
    annotate(shape, declaration);
    return shape;
  }

  /**
   * Integer before number and date-time-only before date-time: the first are kinds of the second.
   */
  private static String dataType(TypeDeclaration declaration) {
    if (declaration instanceof BooleanTypeDeclaration) {
      return XSD + "boolean";
    } else if (declaration instanceof IntegerTypeDeclaration) {
      return XSD + "integer";
    } else if (declaration instanceof NumberTypeDeclaration) {
      return SHAPES + "number";
    } else if (declaration instanceof DateTimeOnlyTypeDeclaration) {
      return SHAPES + "dateTimeOnly";
    } else if (declaration instanceof DateTimeTypeDeclaration) {
      return XSD + "dateTime";
    } else if (declaration instanceof DateTypeDeclaration) {
      return XSD + "date";
    } else if (declaration instanceof TimeOnlyTypeDeclaration) {
      return XSD + "time";
    } else if (declaration instanceof StringTypeDeclaration) {
      return XSD + "string";
    }
    return null;
  }

  /**
   * A "securedBy: [null]" entry is a requirement without a scheme.
   */
  private static List<SecurityRequirement> requirements(List<SecuritySchemeRef> references) {
    List<SecurityRequirement> requirements = new ArrayList<>();
    for (SecuritySchemeRef reference : references) {
      SecurityRequirement requirement = new SecurityRequirement();
      requirement.schemes().add(new ParametrizedSecurityScheme(reference == null ? null : scheme(reference.securityScheme())));
      requirements.add(requirement);
    }
    return requirements;
  }

  /**
   * An OAuth 2.0 scheme gets one flow per grant, named after the grant.
   */
  private static SecurityScheme scheme(org.raml.v2.api.model.v10.security.SecurityScheme ramlScheme) {
    OAuth2Settings settings = null;
    if ("OAuth 2.0".equalsIgnoreCase(ramlScheme.type()) && ramlScheme.settings() != null) {
      settings = new OAuth2Settings();
      for (String grant : ramlScheme.settings().authorizationGrants()) {
        settings.authorizationGrants().add(new StrField(grant));
        OAuth2Flow flow = new OAuth2Flow(grant, value(ramlScheme.settings().authorizationUri()),
                                         value(ramlScheme.settings().accessTokenUri()));
        ramlScheme.settings().scopes().forEach(scope -> flow.scopes().add(new Scope(scope)));
        settings.flows().add(flow);
      }
    }
    SecurityScheme scheme = new SecurityScheme(ramlScheme.name(), ramlScheme.type(), settings);
    if (ramlScheme.describedBy() != null) {
      ramlScheme.describedBy().queryParameters().forEach(declaration -> scheme.queryParameters().add(parameter(declaration)));
      ramlScheme.describedBy().headers().forEach(declaration -> scheme.headers().add(parameter(declaration)));
    }
    annotate(scheme, ramlScheme);
    return scheme;
  }

  /**
   * An annotation "(lib.name)" of a library used as "lib" is named "lib.name".
   */
  private static void annotate(DomainElement element, Annotable annotable) {
    for (AnnotationRef annotation : annotable.annotations()) {
      Object value = annotation.structuredValue() == null ? null : annotation.structuredValue().value();
      element.customDomainProperties().add(new DomainExtension(annotation.name().replaceAll("[()]", ""),
                                                               new ScalarNode(value == null ? null : value.toString())));
    }
  }

  private static String value(AnnotableSimpleType<String> value) {
    return value == null ? null : value.value();
  }
}
