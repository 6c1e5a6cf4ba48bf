/*
 * Generates Mule SDK connectors through SmartConnectorTest.generate and checks the written sources
 * by substring. It covers the operation classes with their parameters, annotations and send calls,
 * and the schema resources behind typed outputs and inputs. It also checks that the configuration
 * lists the operations in order, the extension's XML prefix, and the connection provider's default
 * base URI. A second spec, holding only a DELETE with a path parameter, checks the derived
 * operation name and a send with no body.
 */
package org.mule.connectivity.restconnect;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mule.connectivity.restconnect.SmartConnectorTest.SPEC;
import static org.mule.connectivity.restconnect.SmartConnectorTest.file;
import static org.mule.connectivity.restconnect.SmartConnectorTest.generate;
import static org.mule.connectivity.restconnect.SmartConnectorTest.read;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class SdkConnectorTest {

  @Test
  public void writesAnSdkConnector() throws Exception {
    Path output = generate("spec", SPEC.getPath(), "connectorType", "SDK");
    Path sources = output.resolve("src/main/java/org/mule/modules/extensions/shop");
    Path resources = output.resolve("src/main/resources");

    String list = read(sources.resolve("internal/operation/ListOrders1Operation.java"));
    assertThat(list, containsString("@OutputJsonType(schema = \"ListOrders1-schema.json\")"));
    // Unlike DevKit, the header parameter starts lower case (xTenant), and status is a plain
    // String rather than a POJO.
    assertThat(list, containsString("public String listOrders1(@Connection ShopConnection connection,\n"
        + "            @Optional(defaultValue = \"10\") Integer limit,\n            String status,\n            String xTenant)"));
    assertThat(list, containsString("queryParameters.put(\"limit\", limit);"));
    assertThat(list, containsString("headers.put(\"X-Tenant\", xTenant);"));

    String create = read(sources.resolve("internal/operation/CreateOrderOperation.java"));
    // The body parameter is named after the operation, arrives as a stream with a JSON input type,
    // and is handed to send as its last argument.
    assertThat(create, containsString("@Content @InputJsonType(schema = \"createOrder-content-schema.json\") java.io.InputStream createOrder)"));
    assertThat(create, containsString("connection.send(\"POST\", path, queryParameters, headers, createOrder)"));

    String fetch = read(sources.resolve("internal/operation/FetchOrderOperation.java"));
    // The placeholder keeps orderId while the Java parameter is all lower case, orderid.
    assertThat(fetch, containsString("\"/orders/{orderId}\".replace(\"{orderId}\", String.valueOf(orderid))"));
    // The output schemas are written to src/main/resources for the output-type annotations to
    // refer to.
    assertThat(read(resources.resolve("FetchOrder-schema.xsd")), containsString("<xs:element name=\"order\">"));
    assertThat(read(resources.resolve("CreateOrder-schema.json")), containsString("\"total\""));

    // The five operation classes are listed in the same order as the spec's operations.
    assertThat(read(sources.resolve("internal/config/ShopConfiguration.java")),
               containsString("@Operations({ListOrders1Operation.class, CreateOrderOperation.class, FetchOrderOperation.class, "
                   + "CreateOrdersAttachmentOperation.class, ListOrders2Operation.class})"));
    assertThat(read(sources.resolve("ShopExtension.java")), containsString("@Xml(prefix = \"shop\")"));
    assertThat(read(sources.resolve("internal/connection/ShopConnectionProvider.java")),
               containsString("@Optional(defaultValue = \"https://shop.example.com/api/v2\")"));
    assertTrue(Files.isRegularFile(sources.resolve("internal/connection/ShopConnection.java")));
  }

  @Test
  public void namesAnOperationWithoutBodyInJavaCase() throws Exception {
    // The title Store Items gives the package store/items and the connection class
    // StoreItemsConnection; delete on /user-items/{itemId} gives deleteUserItemByItemId.
    Path spec = file("api.raml", "#%RAML 1.0\ntitle: Store Items\n/user-items/{itemId}:\n  delete:\n").toPath();
    Path operation = generate("spec", spec.toString(), "connectorType", "SDK")
        .resolve("src/main/java/org/mule/modules/extensions/store/items/internal/operation/DeleteUserItemByItemIdOperation.java");
    String source = read(operation);
    assertThat(source, containsString("public String deleteUserItemByItemId(@Connection StoreItemsConnection connection,\n"
        + "            String itemid)"));
    // An operation without a body sends null, and no @Content parameter is declared.
    assertThat(source, containsString("connection.send(\"DELETE\", path, queryParameters, headers, null)"));
    assertThat(source, not(containsString("@Content")));
  }
}
