/*
 * Generates DevKit connectors through SmartConnectorTest.generate and checks the written files by
 * substring. The shared shop spec must yield a connector class with its operations, optional and
 * renamed parameters, path substitution and headers. It must also yield basic auth and OAuth2
 * client credentials config classes, POJOs, test stubs and a pom. A small spec whose XML body
 * schema declares no element must give a String result and, with generateProjectFiles false, no
 * pom.
 */
package org.mule.connectivity.restconnect;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mule.connectivity.restconnect.SmartConnectorTest.SPEC;
import static org.mule.connectivity.restconnect.SmartConnectorTest.file;
import static org.mule.connectivity.restconnect.SmartConnectorTest.generate;
import static org.mule.connectivity.restconnect.SmartConnectorTest.read;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class DevKitConnectorTest {

  @Test
  public void writesADevKitConnector() throws Exception {
    // Overrides the SmartConnector default of generate; output is a new temporary folder.
    Path output = generate("spec", SPEC.getPath(), "connectorType", "DevKit");
    Path sources = output.resolve("src/main/java/org/mule/modules/shop");

    String connector = read(sources.resolve("ShopConnector.java"));
    assertThat(connector, containsString("public class ShopConnector {"));
    assertThat(connector, containsString("public java.util.List<org.mule.modules.shop.pojo.listorders1response.ListOrders1Response> "
        + "listOrders1(@Optional @Default(\"10\") Integer limit , org.mule.modules.shop.pojo.listorders1status.ListOrders1Status status , String XTenant )"));
    assertThat(connector, containsString("public org.mule.modules.shop.pojo.fetchorderresponse.Order fetchOrder(String orderId , "
        + "@FriendlyName(\"language\") String language )"));
    // The path template is kept, and each placeholder is replaced at run time with the parameter's
    // string value.
    assertThat(connector, containsString("\"/orders/{orderId}\".replace(\"{orderId}\", String.valueOf(orderId))"));
    assertThat(connector, containsString("headers.put(\"X-Tenant\", XTenant);"));
    // The body comes last as entity, taken by reference and defaulting to the current payload.
    assertThat(connector, containsString("createOrdersAttachment(String orderId , File file , String note , "
        + "@RefOnly @Default(\"#[payload]\") org.mule.modules.shop.pojo.createordersattachmentrequest.Root entity)"));

    assertThat(read(sources.resolve("config/BasicAuthConfig.java")), containsString("public class BasicAuthConfig extends ConnectorConfig"));
    assertThat(read(sources.resolve("config/OAuth2ClientCredentialsConfig.java")),
               containsString("@Default(\"https://auth.example.com/token\")"));
    assertThat(read(sources.resolve("config/ConnectorConfig.java")), containsString("@Default(\"https://shop.example.com/api/v2\")"));

    assertThat(read(sources.resolve("pojo/createorderrequest/CreateOrderRequest.java")), containsString("private Double total;"));
    assertThat(read(sources.resolve("pojo/fetchorderresponse/Order.java")), containsString("@XmlRootElement(name = \"order\")"));
    assertTrue(Files.isRegularFile(output.resolve("src/test/java/org/mule/modules/shop/automation/functional/FetchOrderTestCase.java")));
    assertThat(read(output.resolve("pom.xml")), containsString("<artifactId>commons-lang</artifactId>"));
  }

  @Test
  public void handsAnUnboundTypeAsAStringAndLeavesTheProjectFilesOut() throws Exception {
    // An XML schema without elements gives no class to bind a body to.
    File spec = file("api.raml", "#%RAML 1.0\ntitle: Plain\n/items:\n  get:\n    displayName: Get Items\n    responses:\n      200:\n"
        + "        body:\n          application/xml:\n            type: !include empty.xsd\n");
    // Written beside api.raml so that the !include path resolves from the spec's folder.
    Files.write(spec.toPath().resolveSibling("empty.xsd"),
                "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>".getBytes(StandardCharsets.UTF_8));
    // generateProjectFiles is passed as the text "false"; generate turns it into a boolean because
    // the field is declared boolean.
    Path output = generate("spec", spec.getPath(), "connectorType", "DevKit", "generateProjectFiles", "false");
    assertThat(read(output.resolve("src/main/java/org/mule/modules/plain/PlainConnector.java")),
               containsString("public String getItems() throws IOException"));
    assertFalse(Files.exists(output.resolve("pom.xml")));
  }
}
