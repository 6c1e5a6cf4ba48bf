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
import amf.apicontract.client.platform.model.domain.security.ApiKeySettings;
import amf.apicontract.client.platform.model.domain.security.HttpSettings;
import amf.apicontract.client.platform.model.domain.security.OAuth2Flow;
import amf.apicontract.client.platform.model.domain.security.OAuth2Settings;
import amf.apicontract.client.platform.model.domain.security.ParametrizedSecurityScheme;
import amf.apicontract.client.platform.model.domain.security.Scope;
import amf.apicontract.client.platform.model.domain.security.SecurityRequirement;
import amf.apicontract.client.platform.model.domain.security.SecurityScheme;
import amf.apicontract.client.platform.model.domain.security.Settings;
import amf.core.client.platform.AMFParseResult;
import amf.core.client.platform.model.StrField;
import amf.core.client.platform.model.document.Document;
import amf.core.client.platform.model.domain.DomainElement;
import amf.core.client.platform.model.domain.DomainExtension;
import amf.core.client.platform.model.domain.ScalarNode;
import amf.core.client.platform.model.domain.Shape;
import amf.core.client.platform.resource.Content;
import amf.core.client.platform.validation.AMFValidationResult;
import amf.shapes.client.platform.model.domain.AnyShape;
import amf.shapes.client.platform.model.domain.ArrayShape;
import amf.shapes.client.platform.model.domain.Example;
import amf.shapes.client.platform.model.domain.FileShape;
import amf.shapes.client.platform.model.domain.NodeShape;
import amf.shapes.client.platform.model.domain.PropertyShape;
import amf.shapes.client.platform.model.domain.ScalarShape;
import amf.shapes.client.platform.model.domain.UnionShape;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.swagger.v3.core.util.Json;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.PathItem;
import io.swagger.v3.oas.models.media.ComposedSchema;
import io.swagger.v3.oas.models.media.MediaType;
import io.swagger.v3.oas.models.media.Schema;
import io.swagger.v3.oas.models.security.OAuthFlow;
import io.swagger.v3.oas.models.security.OAuthFlows;
import io.swagger.v3.parser.OpenAPIV3Parser;
import io.swagger.v3.parser.converter.SwaggerConverter;
import io.swagger.v3.parser.core.models.ParseOptions;
import io.swagger.v3.parser.core.models.SwaggerParseResult;

import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Reads OAS 3.0 with swagger-parser, and OAS 2.0 through its converter to 3.0, every reference
 * resolved in place.
 */
class OasReader {

  private static final String XSD = "http://www.w3.org/2001/XMLSchema#";

  private OasReader() {}

  static AMFParseResult read(Content content, boolean oas3) {
    ParseOptions options = new ParseOptions();
    options.setResolve(true);
    options.setResolveFully(true);
    SwaggerParseResult result = oas3 ? new OpenAPIV3Parser().readContents(content.stream(), null, options, content.url())
        : new SwaggerConverter().readContents(content.stream(), null, options);
    List<String> messages = result == null || result.getMessages() == null ? new ArrayList<>() : result.getMessages();
    if (messages.isEmpty() && (result == null || result.getOpenAPI() == null)) {
      messages = Collections.singletonList(content.url() + " is not an OAS " + (oas3 ? "3.0" : "2.0") + " document");
    }
    // Any message from swagger-parser leaves the result with no unit here, unlike AMF, whose parse
    // result still carries the parsed unit beside its validation results.
    if (!messages.isEmpty()) {
      return new AMFParseResult(null, messages.stream().map(AMFValidationResult::new).collect(Collectors.toList()));
    }
    return new AMFParseResult(new Document(webApi(result.getOpenAPI())), Collections.emptyList());
  }

  private static WebApi webApi(OpenAPI openApi) {
    WebApi webApi = new WebApi(openApi.getInfo().getTitle(), openApi.getInfo().getDescription(),
                               openApi.getInfo().getVersion());
    annotate(webApi, openApi.getExtensions());
    if (openApi.getServers() != null) {
      // The parser stands "/" in for a spec without servers.
      openApi.getServers().stream().filter(server -> !"/".equals(server.getUrl()))
          .forEach(server -> webApi.servers().add(new Server(server.getUrl())));
    }
    Map<String, SecurityScheme> schemes = new LinkedHashMap<>();
    if (openApi.getComponents() != null && openApi.getComponents().getSecuritySchemes() != null) {
      openApi.getComponents().getSecuritySchemes().forEach((name, scheme) -> schemes.put(name, scheme(name, scheme)));
    }
    webApi.security().addAll(requirements(openApi.getSecurity(), schemes));
    if (openApi.getPaths() != null) {
      openApi.getPaths().forEach((path, item) -> webApi.endPoints().add(endPoint(path, item, schemes)));
    }
    return webApi;
  }

  private static EndPoint endPoint(String path, PathItem item, Map<String, SecurityScheme> schemes) {
    EndPoint endPoint = new EndPoint(path);
    annotate(endPoint, item.getExtensions());
    item.readOperationsMap().forEach((method, oasOperation) -> {
      Operation operation = new Operation(method.name().toLowerCase(), oasOperation.getOperationId(),
                                          oasOperation.getDescription() != null ? oasOperation.getDescription()
                                              : oasOperation.getSummary());
      annotate(operation, oasOperation.getExtensions());
      operation.security().addAll(requirements(oasOperation.getSecurity(), schemes));
      // The path's parameters, then the operation's own, which replace those of the same name.
      Map<String, io.swagger.v3.oas.models.parameters.Parameter> parameters = new LinkedHashMap<>();
      for (List<io.swagger.v3.oas.models.parameters.Parameter> list : Arrays.asList(item.getParameters(),
                                                                                     oasOperation.getParameters())) {
        if (list != null) {
          list.forEach(parameter -> parameters.put(parameter.getIn() + ":" + parameter.getName(), parameter));
        }
      }
      for (io.swagger.v3.oas.models.parameters.Parameter parameter : parameters.values()) {
        List<Parameter> target = "path".equals(parameter.getIn()) ? operation.request().uriParameters()
            : "query".equals(parameter.getIn()) ? operation.request().queryParameters()
                : "header".equals(parameter.getIn()) ? operation.request().headers() : null;
        if (target != null) {
          target.add(parameter(parameter));
        }
      }
      if (oasOperation.getRequestBody() != null) {
        operation.request().payloads().addAll(payloads(oasOperation.getRequestBody().getContent()));
      }
      if (oasOperation.getResponses() != null) {
        oasOperation.getResponses().forEach((code, oasResponse) -> {
          Response response = new Response(code);
          response.payloads().addAll(payloads(oasResponse.getContent()));
          operation.responses().add(response);
        });
      }
      endPoint.operations().add(operation);
    });
    return endPoint;
  }

  private static Parameter parameter(io.swagger.v3.oas.models.parameters.Parameter oasParameter) {
    Parameter parameter = new Parameter(oasParameter.getName(), Boolean.TRUE.equals(oasParameter.getRequired()),
                                        oasParameter.getDescription(), shape(oasParameter.getSchema()));
    annotate(parameter, oasParameter.getExtensions());
    return parameter;
  }

  private static List<Payload> payloads(io.swagger.v3.oas.models.media.Content content) {
    List<Payload> payloads = new ArrayList<>();
    if (content != null) {
      for (Map.Entry<String, MediaType> entry : content.entrySet()) {
        payloads.add(new Payload(entry.getKey(), shape(entry.getValue().getSchema())));
      }
    }
    return payloads;
  }

  private static Shape shape(Schema<?> schema) {
    if (schema == null) {
      return new AnyShape();
    }
    AnyShape shape;
    String type = schema.getType();
    if (schema instanceof ComposedSchema && (((ComposedSchema) schema).getOneOf() != null
        || ((ComposedSchema) schema).getAnyOf() != null)) {
      ComposedSchema composed = (ComposedSchema) schema;
      List<Schema> members = composed.getOneOf() != null ? composed.getOneOf() : composed.getAnyOf();
      shape = new UnionShape(members.stream().map(member -> shape((Schema<?>) member)).collect(Collectors.toList()));
    } else if ("array".equals(type)) {
      shape = new ArrayShape(shape(schema.getItems()));
    } else if ("object".equals(type) || schema.getProperties() != null) {
      NodeShape nodeShape = new NodeShape();
      if (schema.getProperties() != null) {
        schema.getProperties().forEach((name, property) -> nodeShape.properties().add(new PropertyShape(name, shape(property))));
      }
      shape = nodeShape;
    } else if ("string".equals(type) && "binary".equals(schema.getFormat())) {
      shape = new FileShape();
    } else {
      String dataType = dataType(type, schema.getFormat());
      shape = dataType == null ? new AnyShape() : new ScalarShape(dataType);
    }
    shape.withJsonSchema(() -> {
      try {
        return Json.mapper().writeValueAsString(schema);
      } catch (JsonProcessingException e) {
        throw new UncheckedIOException(e);
      }
    });
    if (schema.getEnum() != null) {
      schema.getEnum().forEach(value -> shape.values().add(new StrField(String.valueOf(value))));
    }
    if (schema.getExample() != null) {
      shape.examples().add(new Example(String.valueOf(schema.getExample())));
    }
    shape.withName(schema.getName() != null ? schema.getName() : schema.getTitle())
        .withDescription(schema.getDescription())
        .withDefaultValueStr(schema.getDefault() == null ? null : String.valueOf(schema.getDefault()));
    annotate(shape, schema.getExtensions());
    return shape;
  }

  private static String dataType(String type, String format) {
    if ("boolean".equals(type)) {
      return XSD + "boolean";
    } else if ("integer".equals(type)) {
      return XSD + ("int64".equals(format) ? "long" : "int32".equals(format) ? "int" : "integer");
    } else if ("number".equals(type)) {
      return "float".equals(format) ? XSD + "float" : "double".equals(format) ? XSD + "double"
          : "http://a.ml/vocabularies/shapes#number";
    } else if ("string".equals(type)) {
      return XSD + ("date".equals(format) ? "date" : "date-time".equals(format) ? "dateTime"
          : "byte".equals(format) ? "base64Binary" : "string");
    }
    return null;
  }

  private static List<SecurityRequirement> requirements(List<io.swagger.v3.oas.models.security.SecurityRequirement> oasRequirements,
                                                        Map<String, SecurityScheme> schemes) {
    List<SecurityRequirement> requirements = new ArrayList<>();
    if (oasRequirements != null) {
      for (io.swagger.v3.oas.models.security.SecurityRequirement oasRequirement : oasRequirements) {
        SecurityRequirement requirement = new SecurityRequirement();
        oasRequirement.keySet().forEach(name -> requirement.schemes().add(new ParametrizedSecurityScheme(schemes.get(name))));
        requirements.add(requirement);
      }
    }
    return requirements;
  }

  private static SecurityScheme scheme(String name, io.swagger.v3.oas.models.security.SecurityScheme oasScheme) {
    Settings settings = null;
    String type = oasScheme.getType() == null ? null : oasScheme.getType().toString();
    if (oasScheme.getType() == io.swagger.v3.oas.models.security.SecurityScheme.Type.HTTP) {
      settings = new HttpSettings(oasScheme.getScheme());
    } else if (oasScheme.getType() == io.swagger.v3.oas.models.security.SecurityScheme.Type.APIKEY) {
      settings = new ApiKeySettings(oasScheme.getName(), String.valueOf(oasScheme.getIn()));
    } else if (oasScheme.getType() == io.swagger.v3.oas.models.security.SecurityScheme.Type.OAUTH2) {
      OAuth2Settings oAuth2Settings = new OAuth2Settings();
      OAuthFlows flows = oasScheme.getFlows();
      if (flows != null) {
        addFlow(oAuth2Settings, "implicit", flows.getImplicit());
        addFlow(oAuth2Settings, "password", flows.getPassword());
        addFlow(oAuth2Settings, "clientCredentials", flows.getClientCredentials());
        addFlow(oAuth2Settings, "authorizationCode", flows.getAuthorizationCode());
      }
      settings = oAuth2Settings;
    }
    SecurityScheme scheme = new SecurityScheme(name, type, settings);
    annotate(scheme, oasScheme.getExtensions());
    return scheme;
  }

  private static void addFlow(OAuth2Settings settings, String name, OAuthFlow oasFlow) {
    if (oasFlow != null) {
      OAuth2Flow flow = new OAuth2Flow(name, oasFlow.getAuthorizationUrl(), oasFlow.getTokenUrl());
      if (oasFlow.getScopes() != null) {
        oasFlow.getScopes().keySet().forEach(scope -> flow.scopes().add(new Scope(scope)));
      }
      settings.flows().add(flow);
    }
  }

  /**
   * An extension "x-name" is the annotation "name".
   */
  private static void annotate(DomainElement element, Map<String, Object> extensions) {
    if (extensions != null) {
      extensions.forEach((key, value) -> element.customDomainProperties().add(
          new DomainExtension(key.substring(2), new ScalarNode(value == null ? null : value.toString()))));
    }
  }
}
