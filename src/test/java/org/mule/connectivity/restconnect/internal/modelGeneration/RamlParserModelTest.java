/*
 * Tests RAMLParserGenerationStrategy on RAML 1.0 specs: a shop spec under the test resources, plus
 * small specs written to temp files. Each test builds a model and checks what the RAML parser
 * extracts. That covers API name, description and base URI, operation names, parameters and their
 * internal names, body type sources, and security schemes. Other tests cover how names are chosen
 * and how duplicate, missing, invalid and unsupported inputs are refused. The static helpers here
 * are shared with AMFModelTest, so a change to them changes both test classes.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.mule.connectivity.restconnect.api.SpecFormat;
import org.mule.connectivity.restconnect.exception.GenerationException;
import org.mule.connectivity.restconnect.exception.InvalidSourceException;
import org.mule.connectivity.restconnect.exception.UnsupportedSecuritySchemeException;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectAPIModel;
import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.parameter.PartParameter;
import org.mule.connectivity.restconnect.internal.model.security.BasicAuthScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2ClientCredentialsScheme;
import org.mule.connectivity.restconnect.internal.model.typesource.JsonTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.MultipartTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.XmlTypeSource;
import org.mule.connectivity.restconnect.internal.modelGeneration.strategy.RAMLParserGenerationStrategy;

public class RamlParserModelTest {

  /**
   * Resolved when the class loads. With basedir unset, File(null, child) acts like File(child), so
   * the path is taken relative to the working directory.
   */
  static final File SPEC = resource("api.raml");

  static File resource(String name) {
    return new File(System.getProperty("basedir"), "src/test/resources/model/" + name).getAbsoluteFile();
  }

  static RestConnectAPIModel model(File spec) throws Exception {
    // The format is always RAML. The spec's parent folder is the root directory, which the first
    // test reads back through getRootDir.
    return new RAMLParserGenerationStrategy(SpecFormat.RAML).generateAPIModel(spec, spec.getParent()).build();
  }

  static Operation operation(RestConnectAPIModel model, String canonicalName) {
    // The first operation with that canonical name is returned. An absent name fails with an
    // AssertionError naming it, instead of NoSuchElementException.
    return model.getOperations().stream().filter(o -> o.getCanonicalName().equals(canonicalName)).findFirst()
        .orElseThrow(() -> new AssertionError(canonicalName + " not in the model"));
  }

  static List<String> names(List<Parameter> parameters) {
    // Internal names are the model's names after renaming, such as "id-query" or "language", not
    // the names the spec uses on the wire.
    return parameters.stream().map(Parameter::getInternalName).collect(Collectors.toList());
  }

  static File spec(String content) throws Exception {
    // Each call writes a new .raml file in the system temp folder, so specs of different tests
    // never share a path.
    File spec = File.createTempFile("spec", ".raml");
    Files.write(spec.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return spec;
  }

  @Test
  public void buildsTheModelOfARamlSpec() throws Exception {
    RestConnectAPIModel model = model(SPEC);

    assertEquals("Shop", model.getApiName());
    assertEquals("Orders and customers.", model.getApiDescription());
    assertEquals("https", model.getBaseUri().getScheme());
    assertEquals("shop.example.com", model.getBaseUri().getHost());
    assertEquals("/api/v2", model.getBaseUri().getPath());
    // The model's root directory is the folder holding SPEC, as passed by model().
    assertEquals(SPEC.getParentFile().toPath(), model.getRootDir());
    // The ignored DELETE is left out; the two "List orders" are told apart.
    assertEquals("[LIST_ORDERS_1, CREATE_ORDER, FETCH_ORDER, CREATE_ORDERS_ATTACHMENT, LIST_ORDERS_2]",
                 model.getOperations().stream().map(Operation::getCanonicalName).collect(Collectors.toList()).toString());

    // The two operations named "List orders" get _1 and _2 in the order the model lists them.
    Operation list = operation(model, "LIST_ORDERS_1");
    assertEquals("GET", list.getHttpMethod());
    assertEquals("List orders", list.getFriendlyName());
    // The two query parameters come before the header, in the spec's order.
    assertEquals("[limit, status, X-Tenant]", names(list.getParameters()).toString());
    // The default 10 is kept as the string "10".
    assertEquals("10", list.getQueryParameters().get(0).getTypeDefinition().getDefaultValue());
    assertTrue(list.getQueryParameters().get(1).getTypeDefinition().isEnum());
    // The output is a JSON array, so isArrayType is true and the source is JSON.
    assertTrue(list.getOutputMetadata().isArrayType());
    assertThat(list.getOutputMetadata().getSource(), instanceOf(JsonTypeSource.class));
    assertThat(list.getSecuritySchemes().get(0), instanceOf(BasicAuthScheme.class));

    Operation create = operation(model, "CREATE_ORDER");
    assertEquals("POST", create.getHttpMethod());
    // One schema, one type definition.
    assertSame(create.getInputMetadata(), create.getOutputMetadata());
    // The cast requires the first scheme on CREATE_ORDER to be OAuth2 client credentials.
    OAuth2ClientCredentialsScheme oauth = (OAuth2ClientCredentialsScheme) create.getSecuritySchemes().get(0);
    assertEquals("https://auth.example.com/token", oauth.getAccessTokenUri());
    assertEquals("[read]", oauth.getScopes().toString());

    Operation fetch = operation(model, "FETCH_ORDER");
    // The annotated display name "fetchOrder" is separate from the canonical name FETCH_ORDER.
    assertEquals("fetchOrder", fetch.getAnnotatedDisplayName());
    assertEquals("/orders/{orderId}", fetch.getUri());
    assertEquals("[orderId]", names(fetch.getUriParameters()).toString());
    assertEquals("[language]", names(fetch.getHeaders()).toString());
    // The header's internal name is "language", while its external name stays "Accept-Language".
    assertEquals("Accept-Language", fetch.getHeaders().get(0).getExternalName());
    // An XML body keeps its XSD text, which must declare the "order" element.
    assertThat(fetch.getOutputMetadata().getSource().getValue(), containsString("<xs:element name=\"order\">"));
    assertThat(fetch.getOutputMetadata().getSource(), instanceOf(XmlTypeSource.class));

    Operation attach = operation(model, "CREATE_ORDERS_ATTACHMENT");
    assertThat(attach.getInputMetadata().getSource(), instanceOf(MultipartTypeSource.class));
    assertEquals("[file, note]", names(attach.getPartParameters()).toString());
    // Parts are PartParameters. The cast fails if the first part is of another kind.
    PartParameter file = (PartParameter) attach.getPartParameters().get(0);
    assertEquals("application/octet-stream", file.getPartContentType());
    assertEquals(PrimitiveTypeSource.PrimitiveType.FILE, ((PrimitiveTypeSource) file.getTypeDefinition().getSource()).getType());
    // getParameters lists the URI parameter before the two parts: orderId, file, note.
    assertEquals("[orderId, file, note]", names(attach.getParameters()).toString());
  }

  @Test
  public void namesOperationsAndParameters() throws Exception {
    // "id" in the query and "ID" in a header are told apart by their kind.
    assertEquals("[id-query, ID-header]", names(operation(model(SPEC), "LIST_ORDERS_2").getParameters()).toString());
    // Without a name, the verb and the path name the operation.
    RestConnectAPIModel model = model(spec("#%RAML 1.0\ntitle: T\n/users:\n  get:\n  post:\n  /{userId}:\n    put:\n"));
    // Worked names: GET /users gives GET_USERS, POST /users gives CREATE_USER, and PUT
    // /users/{userId} gives UPDATE_USER_BY_USER_ID.
    assertEquals("[GET_USERS, CREATE_USER, UPDATE_USER_BY_USER_ID]",
                 model.getOperations().stream().map(Operation::getCanonicalName).collect(Collectors.toList()).toString());
    // A spec with no baseUri gives a null base URI, not an empty one.
    assertNull(model.getBaseUri());
  }

  @Test
  public void refusesParametersThatEndUnderOneName() throws Exception {
    try {
      // Both userId and X-Id are renamed to "id" by the parameterName annotation, so two
      // parameters end under one name.
      model(spec("#%RAML 1.0\ntitle: T\nannotationTypes:\n  parameterName: string\n/a:\n  get:\n    queryParameters:\n"
          + "      userId:\n        (parameterName): id\n    headers:\n      X-Id:\n        (parameterName): id\n"));
      fail();
    } catch (InvalidSourceException e) {
      // The outer message is general, and the cause names the later parameter, X-Id, with its
      // operation and path.
      assertEquals("Invalid spec: Duplicated parameter names", e.getMessage());
      assertEquals("X-Id parameter is duplicated in GET_A operation (/a)", e.getCause().getMessage());
    }
  }

  @Test
  public void refusesMissingInvalidAndUnsupportedSpecs() throws Exception {
    try {
      // A file that does not exist gives a GenerationException whose message names the file.
      model(new File("missing.raml").getAbsoluteFile());
      fail();
    } catch (GenerationException e) {
      assertThat(e.getMessage(), containsString("missing.raml"));
    }
    try {
      // A body type that is never declared is refused as invalid RAML, with the missing name in
      // the message.
      model(spec("#%RAML 1.0\ntitle: T\n/a:\n  get:\n    body:\n      application/json:\n        type: Missing\n"));
      fail();
    } catch (InvalidSourceException e) {
      assertThat(e.getMessage(), containsString("Invalid RAML: Invalid reference 'Missing'"));
    }
    try {
      // Here OAuth 1.0 secures the whole API through the top-level securedBy, and no operation is
      // ignored.
      model(spec("#%RAML 1.0\ntitle: T\nsecuritySchemes:\n  o1:\n    type: OAuth 1.0\n    settings:\n"
          + "      requestTokenUri: http://a/r\n      authorizationUri: http://a/a\n      tokenCredentialsUri: http://a/t\n"
          + "securedBy: [o1]\n/a:\n  get:\n"));
      fail();
    } catch (UnsupportedSecuritySchemeException e) {
      // The message names the scheme as type<name>, here "OAuth 1.0<o1>".
      assertThat(e.getMessage(), containsString("OAuth 1.0<o1>"));
    }
    // The failed read did not create missing.raml in the working directory.
    assertFalse(new File("missing.raml").exists());
  }
}
