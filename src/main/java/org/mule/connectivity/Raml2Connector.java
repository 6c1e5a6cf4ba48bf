/*
 * Turns a RAML 1.0 document into generated Mule connector sources. getAPI parses and validates the
 * file, getMethods flattens every resource tree into its HTTP methods, and buildOperationsModel
 * keeps those with a display name as Operation objects. createPOJOs then writes request and
 * response classes from each operation's body schema, and applyTemplates renders Velocity
 * templates for the connector, its config provider and functional tests. POJO creation runs before
 * templating because XML operations get their main input and output class names set there, and
 * those operations are what the template context carries.
 */
package org.mule.connectivity;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.TreeTraverser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.mule.connectivity.exception.Raml2ConnectorException;
import org.mule.connectivity.generator.JsonPojoGenerator;
import org.mule.connectivity.generator.XmlPojoGenerator;
import org.mule.connectivity.model.Operation;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils;
import org.raml.v2.api.RamlModelBuilder;
import org.raml.v2.api.RamlModelResult;
import org.raml.v2.api.model.v10.api.Api;
import org.raml.v2.api.model.v10.methods.Method;
import org.raml.v2.api.model.v10.resources.Resource;

public class Raml2Connector {

    /**
     * Keys under which values are put into the VelocityContext; the templates look them up by
     * these exact strings.
     */
    public static final String CONNECTOR_NAME = "connectorName";
    public static final String PACKAGE_NAME = "connectorBasePackage";
    public static final String OPERATIONS = "operations";
    public static final String OPERATION = "operation";
    public static final String BASE_PATH = "basePath";
    /**
     * Template names that applyTemplate resolves on the classpath.
     */
    public static final String CONNECTOR_TEMPLATE_VM = "ConnectorTemplate.vm";
    public static final String REST_CLIENT_CONFIG_PROVIDER_VM = "RestClientConfigProvider.vm";
    public static final String FUNCTIONAL_TEST_CASE_VM = "FunctionalTestCase.vm";
    public static final String ABSTRACT_TEST_CASE_VM = "AbstractTestCases.vm";
    /**
     * Treats a RAML resource as a tree node whose children are its nested resources, so Guava can
     * walk every level below a top-level resource.
     */
    private static final TreeTraverser<Resource> TRAVERSER = new TreeTraverser<Resource>() {

        @Override
        public Iterable<Resource> children(Resource root) {
            return root.resources();
        }
    };
    private Logger logger = LogManager.getLogger(Raml2Connector.class);

    /**
     * The main method of this engine. It takes the name of the connector and the RAML file as parameters and generates the connector sources and POJOs.
     *
     * @param connectorName The connector name (friendly) --e.g: "Twitter"
     * @param ramlFileName The filename or URL of the RAML file representing the connectivity API.
     * @throws Exception In case something unexpected goes wrong.
     */
    public void parseRamlAndMakeConnector(String connectorName, String ramlFileName) throws Exception {
        final Api api = getAPI(ramlFileName);
        // A RAML without baseUri yields null here, and applyTemplates then leaves basePath out of
        // the context.
        final String baseUri = api.baseUri() == null ? null : api.baseUri().value();

        List<Operation> operations = buildOperationsModel(api);

        // Only the package drops spaces and lowercases; the class name keeps the name as given, so
        // "My Api" gives package org.mule.modules.myapi while the class name is "My ApiConnector".
        final String connectorClassName = connectorName + "Connector";
        final String connectorBasePackage = "org.mule.modules." + connectorName.replace(" ", "").toLowerCase();

        createPOJOs(operations, connectorBasePackage);

        applyTemplates(connectorName, baseUri, operations, connectorClassName, connectorBasePackage);

    }

    /**
     * All templates share one context; connector and config-provider sources go under
     * target/generated-sources in the package's folder path, and test classes go under
     * target/generated-test-sources.
     */
    private void applyTemplates(String connectorName, String baseUri, List<Operation> operations,
                                String connectorClassName, String connectorBasePackage) throws Exception {

        VelocityContext context = new VelocityContext();
        context.internalPut(CONNECTOR_NAME, connectorName);
        context.internalPut(PACKAGE_NAME, connectorBasePackage);
        context.internalPut(OPERATIONS, operations);

        // Only the path part of the base URI is exposed, so a base URI whose path is /v1 gives
        // basePath "/v1"; a blank or null base URI leaves basePath unset.
        if (StringUtils.isNotBlank(baseUri)) {
            URI uri = new URI(baseUri);
            context.internalPut(BASE_PATH, uri.getPath());
        }

        applyTemplate(CONNECTOR_TEMPLATE_VM,
                "target/generated-sources/raml2connector/" + connectorBasePackage.replace('.', File.separatorChar),
                "Base" + connectorClassName, ".java",
                context);

        applyTemplate(REST_CLIENT_CONFIG_PROVIDER_VM,
                "target/generated-sources/raml2connector/" + connectorBasePackage.replace('.', File.separatorChar),
                "RestClientConfigProvider", ".java",
                context);

        // Hand-written tests in src/test/java take precedence: a test template is only rendered
        // when no file of the same class name exists there, so an existing test of that name is
        // not regenerated.
        final String existingTestFolder = String.format("src/test/java/%s/automation/functional",
                                                        connectorBasePackage.replace('.', File.separatorChar));
        final String createTestFolder = String.format("target/generated-test-sources/raml2connector/%s/automation/functional",
                                                      connectorBasePackage.replace('.', File.separatorChar));

        if (!new File(existingTestFolder, "AbstractTestCases.java").exists()) {
            applyTemplate(ABSTRACT_TEST_CASE_VM, createTestFolder, "AbstractTestCases", ".java", context);
        }

        for (Operation op : operations) {
            // The OPERATION key is overwritten on each pass, so each test template sees only the
            // current operation, and after the loop the context still holds the last one.
            context.internalPut(OPERATION, op);
            File classFile = new File(existingTestFolder, op.getTestClassName() + ".java");
            if (!classFile.exists()) {
                applyTemplate(FUNCTIONAL_TEST_CASE_VM, createTestFolder, op.getTestClassName(), ".java", context);
            }
        }
    }

    /**
     * For each operation with a body schema, writes POJO sources under
     * target/generated-sources/raml2connector; an operation named getUsers with both bodies yields
     * types generated from the names getUsersRequest and getUsersResponse, in packages ending
     * pojo.getusersrequest and pojo.getusersresponse.
     */
    private void createPOJOs(List<Operation> operations, String connectorBasePackage) throws URISyntaxException, IOException {
        File metaDataFolder = new File("target/generated-sources/raml2connector");
        metaDataFolder.mkdirs();

        for (Operation op : operations) {
            try {
                if (isInput(op)) {
                    // A missing subtype is treated as JSON; any subtype other than json or xml
                    // produces no POJO for that body.
                    if (op.getSubType() == null || op.getSubType().equals("json")) {
                        JsonPojoGenerator.generate(op.getMethodName() + "Request",
                                                   metaDataFolder.getPath(), connectorBasePackage, op.getInputMetaData());
                    } else if (op.getSubType().equals("xml")) {
                        // Only the XML path records its generated class on the operation; the type
                        // name returned by the JSON generator is discarded.
                        op.setXmlMainInputClass(XmlPojoGenerator.generate(op.getMethodName() + "Request",
                                                                          metaDataFolder.getPath(), connectorBasePackage, op.getInputMetaData()));
                    }
                }

                if (isOutput(op)) {
                    if (op.getSubType() == null || op.getSubType().equals("json")) {
                        JsonPojoGenerator.generate(op.getMethodName() + "Response",
                                                   metaDataFolder.getPath(), connectorBasePackage, op.getOutputMetaData());
                    } else if (op.getSubType().equals("xml")) {
                        op.setXmlMainOutputClass(XmlPojoGenerator.generate(op.getMethodName() + "Response",
                                                                           metaDataFolder.getPath(), connectorBasePackage, op.getOutputMetaData()));
                    }
                }
            } catch (IOException | JAXBException e) {
                // The first failing operation stops the whole run; IOException and JAXBException
                // are both rethrown as an IOException naming the method, while URISyntaxException
                // from the JSON generator passes through unwrapped.
                throw new IOException("Error while creating POJO file: " + op.getMethodName(), e);
            }
        }
    }

    /**
     * A null or empty output schema means the operation has no response body to model.
     */
    private boolean isOutput(Operation op) {
        return op.getOutputMetaData() != null && !op.getOutputMetaData().isEmpty();
    }

    /**
     * Same test applied to the request body schema.
     */
    private boolean isInput(Operation op) {
        return op.getInputMetaData() != null && !op.getInputMetaData().isEmpty();
    }

    /**
     * Get the operations model from the RAML Api.
     *
     * @param api The RAML API.
     * @return List of operations containing interesting metadata for the connector generator.
     */
    public List<Operation> buildOperationsModel(Api api) {
        List<Method> methods = getMethods(api);
        List<Operation> operations = new ArrayList<>();

        // Methods whose display name is null are dropped with a warning, so they get neither POJOs
        // nor templates; the remaining operations keep the order given by getMethods.
        for (Method method : methods) {
            if (RamlParserUtils.getMethodDisplayName(method) == null) {
                logger.warn("Resource ignored because it doesn't have a displayName: {}", method.resource().relativeUri());
            } else {
                operations.add(new Operation(method));
            }
        }
        return operations;

    }

    /**
     * Utility to get the RAML model from the file or URL. Throws exceptions for invalid RAMLs or 0.8 APIs.
     *
     * @param ramlFileName The RAML URL or filename
     * @return A RAML v1.0 model
     */
    public Api getAPI(String ramlFileName) {

        RamlModelResult ramlModelResult = new RamlModelBuilder().buildApi(ramlFileName);
        // Errors are checked before the version, so an invalid 0.8 document is reported as invalid
        // RAML; the validation results are logged joined by commas before the unchecked exception
        // is thrown.
        if (ramlModelResult.hasErrors()) {
            logger.error("Error detected in RAML: " + StringUtils.join(ramlModelResult.getValidationResults(), ", "));
            throw new Raml2ConnectorException("Invalid RAML.");
        }

        if (ramlModelResult.isVersion08()) {
            throw new Raml2ConnectorException("RAML 0.8 is not supported.");
        }

        // Reached only for a valid RAML 1.0 model.
        return ramlModelResult.getApiV10();
    }

    /**
     * Look for all the methods (one per resource/HTTP method) in the RAML Api, including nested resources.
     *
     * @param api The RAML API
     * @return A list of Methods
     */
    public List<Method> getMethods(Api api) {
        List<Resource> resources = api.resources();

        // Each top-level resource is walked pre-order, a parent before its nested resources, and
        // their methods are concatenated in that order; for /users with child /{id}, the methods
        // of /users come before those of /users/{id}. The result is an immutable Guava list.
        return FluentIterable.from(resources)
                .transformAndConcat(new Function<Resource, Iterable<Resource>>() {

                    @Nullable
                    @Override
                    public Iterable<Resource> apply(@Nullable Resource input) {
                        return TRAVERSER.preOrderTraversal(input);
                    }
                })
                .transformAndConcat(new Function<Resource, Iterable<Method>>() {

                    @Nullable
                    @Override
                    public Iterable<Method> apply(@Nullable Resource input) {
                        return input.methods();
                    }
                })
                .toList();
    }

    /**
     * Apply a given template to a single file.
     *
     * @param templateVm The template file name, loaded from the classpath
     * @param outputDirectory The output path. It will be created if it doesn't exist yet
     * @param outputFilename The output filename without extension
     * @param extension The output extension (e.g. ".java")
     * @param context The VelocityContext with all the parameters to be used within the templates.
     * @throws Exception If the template can't be loaded or the output file can't be written
     */
    public void applyTemplate(String templateVm,
                              String outputDirectory,
                              String outputFilename,
                              String extension,
                              VelocityContext context)
            throws Exception {
        File directory = new File(outputDirectory);
        // mkdirs creates any missing parent folders as well.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // A fresh engine is configured on each call to load templates from the classpath rather
        // than the file system, so templateVm names a classpath resource.
        VelocityEngine ve = new VelocityEngine();
        ve.setProperty("resource.loader", "classpath");
        ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
        ve.init();

        // The writer is opened with append set to false, so an existing output file is
        // overwritten; try-with-resources closes it even if merging fails.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(
                outputDirectory + File.separator + outputFilename + extension), false))) {
            Template template = ve.getTemplate(templateVm, "UTF-8");
            logger.info("Writing " + outputDirectory + File.separator + outputFilename + extension);
            template.merge(context, writer);
        }
    }

}
