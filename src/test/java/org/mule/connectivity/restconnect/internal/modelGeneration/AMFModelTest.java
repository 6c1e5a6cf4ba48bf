/*
 * Tests model generation through the AMF parser, which reads OAS 3.0, OAS 2.0 and RAML into the
 * same RestConnectAPIModel that RamlParserModelTest checks for the RAML parser. Each test builds a
 * model with model(), which asks ModelGenerationStrategy for a strategy by format and parser,
 * generates with the spec's folder as root, and builds. summary() turns a model into one string
 * per operation so two parsers can be compared list to list. The test resources, temp RAML specs,
 * operation lookup and parameter names come from RamlParserModelTest's static helpers. Those
 * helpers read the basedir system property, so the build must set it.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;
import static org.mule.connectivity.restconnect.internal.modelGeneration.RamlParserModelTest.names;
import static org.mule.connectivity.restconnect.internal.modelGeneration.RamlParserModelTest.operation;
import static org.mule.connectivity.restconnect.internal.modelGeneration.RamlParserModelTest.resource;
import static org.mule.connectivity.restconnect.internal.modelGeneration.RamlParserModelTest.spec;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.mule.connectivity.restconnect.api.Parser;
import org.mule.connectivity.restconnect.api.SpecFormat;
import org.mule.connectivity.restconnect.exception.InvalidSourceException;
import org.mule.connectivity.restconnect.exception.UnsupportedSecuritySchemeException;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectAPIModel;
import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.security.BasicAuthScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2AuthorizationCodeScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2ClientCredentialsScheme;
import org.mule.connectivity.restconnect.internal.model.security.PassThroughScheme;
import org.mule.connectivity.restconnect.internal.model.typesource.JsonTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.MultipartTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.XmlTypeSource;
import org.mule.connectivity.restconnect.internal.modelGeneration.strategy.ModelGenerationStrategy;

public class AMFModelTest {

  private static RestConnectAPIModel model(File spec, SpecFormat format, Parser parser) throws Exception {
    // The spec's parent folder is passed as the root directory; RamlParserModelTest checks that
    // the built model reports that folder from getRootDir.
    return ModelGenerationStrategy.get(format, parser).generateAPIModel(spec, spec.getParent()).build();
  }

  /**
   * What the two parsers must agree on: names, verbs, paths, parameters, body kinds, schemes.
   */
  private static List<String> summary(RestConnectAPIModel model) {
    // Each operation becomes "NAME VERB URI [params] inKind outKind [schemes]", for example
    // "UPDATE_USER PUT /users/{userId} [userId] XmlTypeSource - []". Lists compare element by
    // element, so the two parsers must also produce operations in the same order.
    return model.getOperations().stream().map(o -> o.getCanonicalName() + " " + o.getHttpMethod() + " " + o.getUri() + " "
        + names(o.getParameters()) + " " + kind(o.getInputMetadata()) + " " + kind(o.getOutputMetadata()) + " "
        + o.getSecuritySchemes().stream().map(s -> s.getSchemeName()).collect(Collectors.toList()))
        .collect(Collectors.toList());
  }

  private static String kind(org.mule.connectivity.restconnect.internal.model.type.TypeDefinition type) {
    // A missing body gives "-", and any other body gives its type source's simple class name, such
    // as JsonTypeSource. Only the kind of schema is compared, not its text.
    return type == null ? "-" : type.getSource().getClass().getSimpleName();
  }

  @Test
  public void readsOas3() throws Exception {
    // resource() resolves to src/test/resources/model/ under basedir.
    RestConnectAPIModel model = model(resource("petstore-oas3.yaml"), SpecFormat.YAML_OAS3, Parser.AMF);
    assertEquals("Pets", model.getApiName());
    assertEquals("/v1", model.getBaseUri().getPath());
    // The ignored DELETE is left out.
    assertEquals("[LIST_PETS, ADD_PET, UPDATE_PET]",
                 model.getOperations().stream().map(Operation::getCanonicalName).collect(Collectors.toList()).toString());

    Operation list = operation(model, "LIST_PETS");
    // Query parameters come before headers here, and toString fixes the order, so "limit" must
    // come before "X-Trace".
    assertEquals("[limit, X-Trace]", names(list.getParameters()).toString());
    // The cast throws ClassCastException, which errors the test, if limit's source is not a
    // PrimitiveTypeSource.
    assertEquals(PrimitiveTypeSource.PrimitiveType.INTEGER,
                 ((PrimitiveTypeSource) list.getQueryParameters().get(0).getTypeDefinition().getSource()).getType());
    assertThat(list.getOutputMetadata().getSource(), instanceOf(JsonTypeSource.class));
    assertThat(list.getOutputMetadata().getSource().getValue(), containsString("\"available\""));
    // An API key scheme becomes a PassThroughScheme. Its header keeps the spec's name as its
    // external name.
    PassThroughScheme apiKey = (PassThroughScheme) list.getSecuritySchemes().get(0);
    assertEquals("X-API-Key", apiKey.getHeaders().get(0).getExternalName());

    Operation add = operation(model, "ADD_PET");
    assertEquals("Adds a pet.", add.getDescription());
    // The first scheme on ADD_PET must be the authorization-code OAuth2 variant, or the cast
    // fails. Its scopes print as a list, such as "[write]".
    OAuth2AuthorizationCodeScheme oauth = (OAuth2AuthorizationCodeScheme) add.getSecuritySchemes().get(0);
    assertEquals("https://auth.example.com/authorize", oauth.getAuthorizationUri());
    assertEquals("[write]", oauth.getScopes().toString());

    Operation update = operation(model, "UPDATE_PET");
    // The path parameter comes first, then the multipart parts, in the order the spec's body
    // schema lists them.
    assertEquals("[petId, photo, name]", names(update.getParameters()).toString());
    assertThat(update.getInputMetadata().getSource(), instanceOf(MultipartTypeSource.class));
    // The multipart input is described as XSD text, and the binary "photo" part is typed
    // xs:base64Binary.
    assertThat(update.getInputMetadata().getSource().getValue(), containsString("<xs:element name=\"photo\" type=\"xs:base64Binary\"/>"));
    assertThat(update.getSecuritySchemes().get(0), instanceOf(BasicAuthScheme.class));
  }

  @Test
  public void readsOas2() throws Exception {
    RestConnectAPIModel model = model(resource("petstore-oas2.json"), SpecFormat.JSON_OAS, Parser.AMF);
    // For OAS 2.0 the whole base URI is checked as a string, scheme, host and path together.
    assertEquals("https://pets.example.com/v1", model.getBaseUri().toString());
    Operation get = operation(model, "GET_PET");
    // Here the query parameter "verbose" precedes the path parameter "petId".
    assertEquals("[verbose, petId]", names(get.getParameters()).toString());
    // The spec's boolean default is kept as the string "false".
    assertEquals("false", get.getQueryParameters().get(0).getTypeDefinition().getDefaultValue());
    assertThat(get.getOutputMetadata().getSource().getValue(), containsString("\"name\""));
    OAuth2ClientCredentialsScheme oauth = (OAuth2ClientCredentialsScheme) get.getSecuritySchemes().get(0);
    assertEquals("https://auth.example.com/token", oauth.getAccessTokenUri());
  }

  @Test
  public void readsRamlAsTheRamlParserDoes() throws Exception {
    // This RAML comes from examples/users-api under basedir, not from the test resources.
    File spec = new File(System.getProperty("basedir"), "examples/users-api/api.raml").getAbsoluteFile();
    List<String> amf = summary(model(spec, SpecFormat.RAML, Parser.AMF));
    // Both parsers must give equal summaries, including operation order, parameter names, body
    // kinds and scheme names.
    assertEquals(summary(model(spec, SpecFormat.RAML, Parser.RAMLParser)), amf);
    // Index 3 is the fourth operation. It has an XML input, no output ("-") and no security
    // schemes.
    assertEquals("UPDATE_USER PUT /users/{userId} [userId] " + XmlTypeSource.class.getSimpleName() + " - []", amf.get(3));
  }

  @Test
  public void anyFallsBackToTheRamlParser() throws Exception {
    // Only the RAML parser knows the bare "ignored" annotation, so only it skips the operation
    // whose scheme is not supported.
    File spec = spec("#%RAML 1.0\ntitle: T\nannotationTypes:\n  ignored: nil\nsecuritySchemes:\n  o1:\n"
        + "    type: OAuth 1.0\n    settings:\n      requestTokenUri: http://a/r\n      authorizationUri: http://a/a\n"
        + "      tokenCredentialsUri: http://a/t\n/a:\n  get:\n  post:\n    (ignored):\n    securedBy: [o1]\n");
    try {
      // Through AMF alone the ignored POST is still read, so its OAuth 1.0 scheme makes generation
      // throw.
      model(spec, SpecFormat.RAML, Parser.AMF);
      fail();
    } catch (UnsupportedSecuritySchemeException e) {
      assertThat(e.getMessage(), containsString("OAuth 1.0"));
    }
    // Under Parser.ANY the result has only GET_A: no parameters, no bodies and no schemes.
    assertEquals("[GET_A GET /a [] - - []]", summary(model(spec, SpecFormat.RAML, Parser.ANY)).toString());
  }

  @Test
  public void refusesSpecsWithErrorsRaml08AndOtherFormats() throws Exception {
    // An OAS 3.0 spec without info.title, written to a temp file.
    File broken = File.createTempFile("broken", ".yaml");
    Files.write(broken.toPath(), "openapi: 3.0.0\ninfo:\n  version: '1'\npaths:\n  /a:\n    get: {}\n".getBytes(StandardCharsets.UTF_8));
    // Both checks read the same message: first its general opening line, then the specific
    // finding.
    assertRefused(broken, SpecFormat.YAML_OAS3, Parser.AMF, "The provided API specification has errors.\n");
    assertRefused(broken, SpecFormat.YAML_OAS3, Parser.AMF, "info.title is missing");
    // A RAML 0.8 header is refused through the AMF parser.
    assertRefused(spec("#%RAML 0.8\ntitle: Old\n/a:\n  get:\n"), SpecFormat.RAML, Parser.AMF, "RAML 0.8 is not supported.");
    // Reading an OAS file as RAML counts as a spec with errors.
    assertRefused(resource("petstore-oas3.yaml"), SpecFormat.RAML, Parser.AMF, "The provided API specification has errors.");
    try {
      // This pairing of parser and format throws IllegalArgumentException, not
      // InvalidSourceException.
      model(resource("petstore-oas3.yaml"), SpecFormat.YAML_OAS3, Parser.RAMLParser);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("RamlParser does not support OAS 3.0 (YAML) format", e.getMessage());
    }
  }

  /**
   * fail() throws an AssertionError, which this catch does not take, so a spec that builds fails
   * the test. Any other exception type also escapes and fails it.
   */
  private static void assertRefused(File spec, SpecFormat format, Parser parser, String message) throws Exception {
    try {
      model(spec, format, parser);
      fail();
    } catch (InvalidSourceException e) {
      assertThat(e.getMessage(), containsString(message));
    }
  }
}
