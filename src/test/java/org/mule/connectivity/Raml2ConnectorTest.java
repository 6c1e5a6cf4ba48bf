/*
 * Runs Raml2Connector end to end and checks the Java it writes. For the users example it checks
 * the connector class, the request and response POJOs and the functional test stubs, which must
 * then compile against the test class path. Other cases cover a spec without baseUri next to a
 * hand-written test already under src/test, and the refusal of an invalid spec and of a RAML 0.8
 * spec with their exact messages. All tests share one working directory, which
 * cleanWorkingDirectory empties once before any of them runs.
 */
package org.mule.connectivity;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.connectivity.exception.Raml2ConnectorException;

/**
 * The goal writes under the working directory, which surefire sets to target/test-run.
 */
public class Raml2ConnectorTest {

    /**
     * Relative to the working directory; the package and class names follow from the connector
     * name "Users" passed to the goal.
     */
    private static final String SOURCES = "target/generated-sources/raml2connector/org/mule/modules/users/";
    private static final String TESTS = "target/generated-test-sources/raml2connector/org/mule/modules/users/automation/functional/";

    /**
     * Runs once per class, not per test, so the tests must write to folders whose names differ by
     * connector name.
     */
    @BeforeClass
    public static void cleanWorkingDirectory() throws Exception {
        // Removing src as well drops the hand-written test stub that an earlier run left there.
        FileUtils.deleteDirectory(new File("target"));
        FileUtils.deleteDirectory(new File("src"));
    }

    private static String example() {
        // The basedir property gives the project root; the spec is resolved from it because the
        // working directory is elsewhere.
        return Paths.get(System.getProperty("basedir"), "examples/users-api/api.raml").toAbsolutePath().toString();
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    @Test
    public void generatesConnectorPojosAndTestStubsThatCompile() throws Exception {
        new Raml2Connector().parseRamlAndMakeConnector("Users", example());

        String connector = read(SOURCES + "BaseUsersConnector.java");
        assertThat(connector, containsString("BASE_PATH = \"/api\""));
        assertThat(connector, containsString("pojo.getusersresponse.GetUsersResponse getUsers()"));
        assertThat(connector, containsString("createUser(org.mule.modules.users.pojo.createuserrequest.CreateUserRequest body)"));
        assertThat(connector, containsString("pojo.getuserresponse.User getUser(String userId)"));
        // The update body class is named User, taken from its type, while the create body gets a
        // class named after the operation.
        assertThat(connector, containsString("String updateUser(String userId, org.mule.modules.users.pojo.updateuserrequest.User body)"));
        // The DELETE method declares no displayName and is skipped.
        assertThat(connector, not(containsString("\"DELETE\"")));
        assertThat(read(SOURCES + "pojo/createuserrequest/CreateUserRequest.java"), containsString("private String name;"));
        assertThat(read(SOURCES + "pojo/updateuserrequest/User.java"), containsString("@XmlRootElement(name = \"user\")"));
        for (String test : new String[] {"AbstractTestCases", "GetUsersTestCase", "CreateUserTestCase", "GetUserTestCase", "UpdateUserTestCase"}) {
            assertTrue(test, new File(TESTS + test + ".java").isFile());
        }

        // Compiles every .java file under target, including the test stubs, into a fresh folder
        // with the test JVM's class path; a result of 0 means no compile errors.
        List<String> arguments = new ArrayList<>();
        arguments.add("-d");
        arguments.add(Files.createTempDirectory("compiled").toString());
        arguments.add("-cp");
        arguments.add(System.getProperty("java.class.path"));
        try (Stream<Path> files = Files.walk(Paths.get("target"))) {
            arguments.addAll(files.map(Path::toString).filter(f -> f.endsWith(".java")).collect(Collectors.toList()));
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])));
    }

    @Test
    public void keepsTestsThatStandUnderSrcTestAndCopesWithoutBaseUri() throws Exception {
        // A spec with no baseUri and a single operation whose test stub name, ListItemsTestCase,
        // is already taken by a file under src/test/java.
        File raml = File.createTempFile("nobase", ".raml");
        FileUtils.writeStringToFile(raml, "#%RAML 1.0\ntitle: No Base\n/items:\n  get:\n    displayName: List Items\n", StandardCharsets.UTF_8);
        File ownTest = new File("src/test/java/org/mule/modules/nobase/automation/functional/ListItemsTestCase.java");
        FileUtils.writeStringToFile(ownTest, "// written by hand", StandardCharsets.UTF_8);

        new Raml2Connector().parseRamlAndMakeConnector("NoBase", raml.getAbsolutePath());

        String connector = read("target/generated-sources/raml2connector/org/mule/modules/nobase/BaseNoBaseConnector.java");
        // With no baseUri the base path is the empty string rather than a missing constant.
        assertThat(connector, containsString("BASE_PATH = \"\""));
        assertThat(connector, containsString("public String listItems()"));
        String tests = "target/generated-test-sources/raml2connector/org/mule/modules/nobase/automation/functional/";
        assertTrue(new File(tests + "AbstractTestCases.java").isFile());
        assertFalse(new File(tests + "ListItemsTestCase.java").exists());
        assertEquals("// written by hand", read(ownTest.getPath()));
    }

    @Test
    public void refusesInvalidAndRaml08Specs() throws Exception {
        // The body type Missing is declared nowhere, which makes the spec invalid.
        assertRefused("#%RAML 1.0\ntitle: Broken\n/items:\n  get:\n    responses:\n      200:\n        body:\n          application/json:\n            type: Missing\n",
                      "Invalid RAML.");
        assertRefused("#%RAML 0.8\ntitle: Old\n/items:\n  get:\n", "RAML 0.8 is not supported.");
    }

    private static void assertRefused(String content, String message) throws Exception {
        File raml = File.createTempFile("refused", ".raml");
        FileUtils.writeStringToFile(raml, content, StandardCharsets.UTF_8);
        try {
            new Raml2Connector().parseRamlAndMakeConnector("Refused", raml.getAbsolutePath());
            fail("Expected " + message);
        } catch (Raml2ConnectorException e) {
            assertEquals(message, e.getMessage());
        }
        // A refused spec leaves no output folder for the connector, so validation fails before
        // anything is written.
        assertFalse(new File("target/generated-sources/raml2connector/org/mule/modules/refused").exists());
    }
}
