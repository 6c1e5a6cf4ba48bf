/*
 * Drives RestConnectMojo directly and shares helpers with the DevKit and SDK tests. generate
 * presets the fields Maven would inject, applies name and value overrides by reflection, runs the
 * goal into a new temporary folder and returns that folder. The tests check the smart connector's
 * pom, module XML, catalog and plugin jar. They also cover a spec given as a zip with exactly one
 * RAML, and two runs whose output folder lies inside the spec folder. The remaining cases are
 * operations with user-selected security schemes and a spec without baseUri.
 */
package org.mule.connectivity.restconnect;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.plugin.MojoExecutionException;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SmartConnectorTest {

  /**
   * The shared shop spec; order.json and order.xsd sit beside it, and the zip and folder tests
   * copy them along with it.
   */
  static final File SPEC = new File(System.getProperty("basedir"), "src/test/resources/model/api.raml");

  /**
   * Runs the goal as Maven would, with the given parameters.
   */
  static Path generate(String... parameters) throws Exception {
    // A fresh folder per call keeps runs apart unless outputDir is overridden.
    Path output = Files.createTempDirectory("connector");
    // Defaults: RAML read with the RAML parser, a smart connector, project files on; an override
    // naming the same field replaces the default.
    RestConnectMojo mojo = new RestConnectMojo();
    set(mojo, "specFormat", org.mule.connectivity.restconnect.api.SpecFormat.RAML);
    set(mojo, "parser", org.mule.connectivity.restconnect.api.Parser.RAMLParser);
    set(mojo, "connectorType", RestConnectMojo.ConnectorType.SmartConnector);
    set(mojo, "outputDir", output.toFile());
    set(mojo, "generateProjectFiles", true);
    // Parameters alternate name and value. For example ("connectorType", "DevKit") looks up the
    // field's enum type and sets Enum.valueOf(ConnectorType, "DevKit"), while "false" for a
    // boolean field becomes Boolean.FALSE and a File field gets new File(value). An odd count
    // fails at i + 1, and an unknown name throws NoSuchFieldException.
    for (int i = 0; i < parameters.length; i += 2) {
      Class<?> type = RestConnectMojo.class.getDeclaredField(parameters[i]).getType();
      set(mojo, parameters[i], type.isEnum() ? Enum.valueOf((Class) type, parameters[i + 1])
          : type == boolean.class ? Boolean.valueOf(parameters[i + 1])
          : type == File.class ? new File(parameters[i + 1]) : parameters[i + 1]);
    }
    mojo.execute();
    return output;
  }

  private static void set(Object target, String name, Object value) throws Exception {
    // getDeclaredField finds only fields declared on the target's own class, not inherited ones.
    Field field = target.getClass().getDeclaredField(name);
    // setAccessible lets the field be written whatever its access modifier.
    field.setAccessible(true);
    field.set(target, value);
  }

  static String read(Path file) throws Exception {
    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
  }

  static Document xml(Path file) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
  }

  /**
   * Each file gets its own temporary folder, so sibling includes written next to it stay with that
   * spec only.
   */
  static File file(String name, String content) throws Exception {
    File file = new File(Files.createTempDirectory("spec").toFile(), name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  @Test
  public void writesAndPackagesASmartConnector() throws Exception {
    // The artifactId is not overridden; it is derived from the spec title Shop, giving
    // mule-module-shop.
    Path output = generate("spec", SPEC.getPath(), "groupId", "com.example", "version", "2.0.0");
    Path resources = output.resolve("src/main/resources");

    Model pom;
    try (Reader reader = Files.newBufferedReader(output.resolve("pom.xml"))) {
      pom = new MavenXpp3Reader().read(reader);
    }
    assertEquals("com.example:mule-module-shop:2.0.0", pom.getGroupId() + ":" + pom.getArtifactId() + ":" + pom.getVersion());
    assertThat(pom.getDependencies().toString(), containsString("mule-oauth-module"));

    Document module = xml(resources.resolve("module-shop.xml"));
    assertEquals("shop", module.getDocumentElement().getAttribute("prefix"));
    NodeList operations = module.getElementsByTagName("operation");
    // Five operations, named in hyphenated form, so the first, ListOrders1, becomes list-orders-1.
    assertEquals(5, operations.getLength());
    assertEquals("list-orders-1", ((Element) operations.item(0)).getAttribute("name"));
    NodeList requests = module.getElementsByTagName("http:request");
    // The second request uses the OAuth2 request config, and two request configs exist in total.
    assertEquals("shop-httpreq-config-oauth2", ((Element) requests.item(1)).getAttribute("config-ref"));
    assertEquals(2, module.getElementsByTagName("http:request-config").getLength());

    List<String> locations = new ArrayList<>();
    NodeList schemas = xml(resources.resolve("module-shop-catalog.xml")).getElementsByTagName("schema");
    for (int i = 0; i < schemas.getLength(); i++) {
      // Catalog locations start with "./"; substring(2) strips it, so "./order.json" becomes
      // "order.json" under resources.
      String location = ((Element) schemas.item(i)).getAttribute("location").substring(2);
      assertTrue(location, Files.isRegularFile(resources.resolve(location)));
      locations.add(location);
    }
    assertThat(locations, hasItems("request-streaming-mode-enum.json", "create-order-request-type-schema.json",
                                   "fetch-order-response-type-schema.xsd"));

    List<String> entries = new ArrayList<>();
    // The plugin jar is named artifactId-version-mule-plugin.jar and written under package in the
    // output folder.
    try (JarFile jar = new JarFile(output.resolve("package/mule-module-shop-2.0.0-mule-plugin.jar").toFile())) {
      Collections.list(jar.entries()).forEach(entry -> entries.add(entry.getName()));
    }
    assertThat(entries, hasItems("module-shop.xml", "module-shop-catalog.xml", "order.xsd",
                                 "META-INF/mule-artifact/mule-artifact.json", "META-INF/mule-artifact/icon.svg",
                                 "META-INF/maven/com.example/mule-module-shop/pom.xml"));
    // Every schema named in the catalog must also be packaged in the jar.
    assertTrue(entries.containsAll(locations));
  }

  @Test
  public void readsTheSpecOfAZipHoldingOneRaml() throws Exception {
    // Holds the spec and both sibling files at the archive root.
    File zip = File.createTempFile("spec", ".zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      for (String name : new String[] {"api.raml", "order.json", "order.xsd"}) {
        out.putNextEntry(new ZipEntry(name));
        out.write(Files.readAllBytes(SPEC.toPath().resolveSibling(name)));
      }
    }
    assertTrue(Files.isRegularFile(generate("spec", zip.getPath()).resolve("src/main/resources/module-shop.xml")));

    // zip() with no names holds only readme.txt, so the archive contains no RAML.
    assertRefused(zip(), "The provided zip file doesn't contain any RAML files.");
    assertRefused(zip("a.raml", "b.raml"), "The provided zip file contains more than one RAML file.");
  }

  @Test
  public void runsTwiceInTheSpecFolderWithoutTakingInItsOwnOutput() throws Exception {
    Path folder = Files.createTempDirectory("spec");
    for (String name : new String[] {"api.raml", "order.json", "order.xsd"}) {
      Files.copy(SPEC.toPath().resolveSibling(name), folder.resolve(name));
    }
    // The goal's default outputDir, as Maven resolves it against the folder it runs in.
    NodeList defaults = xml(Paths.get(System.getProperty("basedir"), "target/classes/META-INF/maven/plugin.xml"))
        .getElementsByTagName("outputDir");
    // The plugin descriptor in target/classes gives the goal's default outputDir, resolved here
    // against the spec folder so the output lands inside it.
    Path output = folder.resolve(((Element) defaults.item(0)).getAttribute("default-value"));
    String spec = folder.resolve("api.raml").toString();
    generate("spec", spec, "outputDir", output.toString());
    // The second run finds the first run's output inside the spec folder.
    generate("spec", spec, "outputDir", output.toString());

    Path resources = output.resolve("src/main/resources");
    try (Stream<Path> files = Files.walk(resources)) {
      // Relative paths holding "src/", "pom.xml" or "/module-" show output copied back in. A
      // top-level module-shop.xml has no slash before module- and passes, while a nested
      // x/module-shop.xml would match.
      assertEquals(Collections.emptyList(), files.map(resources::relativize).map(Path::toString)
          .filter(name -> name.matches(".*(src/|pom\\.xml|/module-).*")).collect(Collectors.toList()));
    }
    try (JarFile jar = new JarFile(output.resolve("package/mule-module-shop-1.0.0-mule-plugin.jar").toFile())) {
      // The spec's own order.xsd must still be packaged after the second run.
      assertTrue(jar.getEntry("order.xsd") != null);
    }
  }

  /**
   * readme.txt is always written first, and each given name gets a minimal RAML 1.0 header, so
   * zip("a.raml", "b.raml") holds two RAML files.
   */
  private static String zip(String... ramls) throws Exception {
    File zip = File.createTempFile("spec", ".zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("readme.txt"));
      for (String raml : ramls) {
        out.putNextEntry(new ZipEntry(raml));
        out.write("#%RAML 1.0\ntitle: T\n".getBytes(StandardCharsets.UTF_8));
      }
    }
    return zip.getPath();
  }

  private static void assertRefused(String spec, String message) throws Exception {
    try {
      generate("spec", spec);
      fail();
    } catch (MojoExecutionException e) {
      // The goal wraps the failure, so the expected message is on the cause.
      assertEquals(message, e.getCause().getMessage());
    }
  }

  @Test
  public void letsTheUserSelectTheSchemeOfAnOperation() throws Exception {
    // The annotation marks the get as letting the user choose between the basic and digest schemes
    // it is secured by.
    File spec = file("api.raml", "#%RAML 1.0\ntitle: Pick\nbaseUri: http://localhost:8081/api\nannotationTypes:\n"
        + "  userSelectedSecuritySchemes: nil\nsecuritySchemes:\n  basic:\n    type: Basic Authentication\n"
        + "  digest:\n    type: Digest Authentication\n/items:\n  get:\n    (userSelectedSecuritySchemes):\n"
        + "    securedBy: [basic, digest]\n");
    Path resources = generate("spec", spec.getPath()).resolve("src/main/resources");
    String schemes = new String(Files.readAllBytes(resources.resolve("get-items-security-scheme-enum.json")), StandardCharsets.UTF_8);
    assertThat(schemes, containsString("[\"Basic Authentication\",\"Digest Authentication\"]"));
    Document module = xml(resources.resolve("module-pick.xml"));
    // One mule:when branch per selectable scheme, so two here.
    assertEquals(2, module.getElementsByTagName("mule:when").getLength());
    assertThat(new String(Files.readAllBytes(resources.resolve("module-pick-catalog.xml")), StandardCharsets.UTF_8),
               containsString("location=\"./get-items-security-scheme-enum.json\""));
  }

  @Test
  public void writesAConnectorForASpecWithoutBaseUri() throws Exception {
    File spec = file("api.raml", "#%RAML 1.0\ntitle: Local\n/items:\n  get:\n");
    Document module = xml(generate("spec", spec.getPath()).resolve("src/main/resources/module-local.xml"));
    NodeList properties = module.getElementsByTagName("property");
    // Without a baseUri the fourth property, property_basePath, defaults to "/", and the first
    // property defaults to the empty string.
    assertEquals("property_basePath", ((Element) properties.item(3)).getAttribute("name"));
    assertEquals("/", ((Element) properties.item(3)).getAttribute("defaultValue"));
    assertEquals("", ((Element) properties.item(0)).getAttribute("defaultValue"));
  }
}
