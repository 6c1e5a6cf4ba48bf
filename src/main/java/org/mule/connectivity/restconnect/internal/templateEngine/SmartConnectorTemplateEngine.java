/*
 * Turns a decorated connector model into a generated project on disk by rendering Velocity
 * templates and copying files under outputDir, recording every produced path in a
 * SmartConnectorGeneratedSources instance. applyTemplates first writes the catalog JSON schemas
 * and any XML schemas found under the model's root directory. It then renders pom, module, catalog
 * and artifact from one shared context, and finally writes the icon. packageProject reads those
 * recorded paths to assemble a plugin jar, so it must run after applyTemplates on the same
 * instance.
 */
package org.mule.connectivity.restconnect.internal.templateEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.velocity.VelocityContext;
import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.model.security.OAuth2Scheme;
import org.mule.connectivity.restconnect.internal.templateEngine.builder.SmartConnectorTemplateEngineBuilder;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.SmartConnectorModelDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.operation.SmartConnectorOperationDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.type.SmartConnectorTypeDefinitionDecorator;
import org.mule.connectivity.restconnect.internal.util.FileGenerationUtils;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class SmartConnectorTemplateEngine extends TemplateEngine {

	private static final String EXTENSION = "extension";
	private static final String OPERATION = "operation";

	private static final String CATALOG_VM = "templates/smartConnector/catalog.vm";
	private static final String MODULE_VM = "templates/smartConnector/module.vm";
	private static final String MULE_ARTIFACT_VM = "templates/smartConnector/mule-artifact.vm";
	private static final String SECURITY_SCHEME_ENUM_VM = "templates/smartConnector/possible-security-scheme-enum.vm";
	private static final String REQ_STREAMING_MODE_ENUM_VM = "templates/smartConnector/request-streaming-mode-enum.vm";
	private static final String POM_VM = "templates/smartConnector/pom.vm";

	private static final String ICON_PATH = "jarResources/images/icon.svg";

	private static final Path RESOURCES_DIR = Paths.get("src/main/resources");

	private static final String PROPERTIES_RESOURCE = "/project.properties";
	private static final String APPLICATION_PROPERTIES = "properties";

	/**
	 * Decorated wrapper of the builder's model; the templates and the catalog step read
	 * operations, the module prefix and Maven coordinates from it.
	 */
	private final SmartConnectorModelDecorator model;
	private final Path outputDir;
	/**
	 * Collects every output path; createJarFile later reads them back, which ties applyTemplates
	 * to packageProject.
	 */
	private SmartConnectorGeneratedSources generatedSources;

	public SmartConnectorTemplateEngine(SmartConnectorTemplateEngineBuilder builder) {
		this.model = new SmartConnectorModelDecorator(builder.getModel());
		this.outputDir = builder.getOutputDir();
		this.generatedSources = new SmartConnectorGeneratedSources(this.outputDir);
	}

	@Override
	public void applyTemplates() throws Exception {
		// The catalog step runs first: it stores the security-scheme enum filename on each
		// user-selected operation before the VM templates render that same model.
		generateCatalog();
		generateVMTemplates();
		generateAssetFiles();
	}

	private void generateAssetFiles() throws IOException {
		generateIconFile();
	}

	/**
	 * Copies the bundled icon.svg from the classpath to outputDir/icon.svg byte for byte and
	 * records the path. Both streams are closed in finally if they were opened.
	 */
	private void generateIconFile() throws IOException {
		ClassLoader classLoader = this.getClass().getClassLoader();
		InputStream stream = null;
		OutputStream outStream = null;
		try {
			Path output = outputDir.resolve("icon.svg");
			stream = classLoader.getResourceAsStream(ICON_PATH);
			byte[] buffer = IOUtils.toByteArray(stream);
			File targetFile = output.toFile();
			outStream = new FileOutputStream(targetFile);
			outStream.write(buffer);
			generatedSources.setIcon(output);
		}
		finally{
			if (stream != null) {
				stream.close();
			}
			if (outStream != null) {
				outStream.close();
			}
		}

	}

	private void generateCatalog() throws Exception {
		Path outputResourcesDir = outputDir.resolve(RESOURCES_DIR);

		// The request-streaming-mode enum schema is rendered unconditionally with an empty
		// context.
		generatedSources.addCatalogSchema(this.applyTemplate(REQ_STREAMING_MODE_ENUM_VM, outputResourcesDir.resolve("request-streaming-mode-enum.json"), new VelocityContext()));

		for (SmartConnectorOperationDecorator operation : model.getDecoratedOperations()) {
			// Input metadata, output metadata and each parameter write a schema only when they
			// report requiresCatalog, and each written path is added to the catalog schema list.
			if (operation.getDecoratedInputMetadata() != null && operation.getDecoratedInputMetadata().requiresCatalog()) {
				generatedSources.addCatalogSchema(operation.getDecoratedInputMetadata().writeSchema(outputResourcesDir));
			}
			if (operation.getDecoratedOutputMetadata() != null && operation.getDecoratedOutputMetadata().requiresCatalog()) {
				generatedSources.addCatalogSchema(operation.getDecoratedOutputMetadata().writeSchema(outputResourcesDir));
			}
			for (SmartConnectorTypeDefinitionDecorator parameter : operation.getDecoratedParameters()) {
				if (parameter.requiresCatalog()) {
					generatedSources.addCatalogSchema(parameter.writeSchema(outputResourcesDir));
				}
			}
			if (operation.isUserSelectedSecuritySchemes()) {
				VelocityContext context = new VelocityContext(velocityToolManager.createContext());
				context.internalPut(OPERATION, operation);
				// The file is named after the operation, so operation "getUser" gives
				// "getUser-security-scheme-enum.json", and the same name is stored on the
				// operation.
				String fileName = String.format("%s-security-scheme-enum.json", operation.getName());
				operation.setAllSecuritySchemesFilename(fileName);
				generatedSources.addCatalogSchema(this.applyTemplate(SECURITY_SCHEME_ENUM_VM, outputResourcesDir.resolve(fileName), context));
			}
		}
		// Scans the whole model root directory after the JSON schemas, so XML files found there
		// outside target directories are carried into the output as complementary schemas.
		addXmlSchemasRecursivelyToOutput(model.getRootDir().toFile(), outputResourcesDir);
	}

	/**
	 * Walks the tree depth first, skipping directories named "target" in any case. Every path,
	 * directories included, reaches the parse attempt. Only files that parse as XML are copied
	 * under outputDirectory at their path relative to the model root and recorded. Any exception
	 * from parsing or copying is swallowed, and that file is left out.
	 */
	public void addXmlSchemasRecursivelyToOutput(File file, Path outputDirectory) {
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory() && !file.getName().equalsIgnoreCase("target")) {
			// listFiles returns null if the directory cannot be read. requireNonNull then throws
			// NullPointerException, which is outside the try and propagates to the caller.
			for (File subFile : Objects.requireNonNull(file.listFiles())) {
				addXmlSchemasRecursivelyToOutput(subFile, outputDirectory);
			}
		}
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs of the parsed files
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbFactory.setXIncludeAware(false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			dBuilder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException exception) {
					// Do nothing, don't want warnings
				}

				public void error(SAXParseException exception) {
					// Do nothing, don't want error
				}

				public void fatalError(SAXParseException exception) {
					// Do nothing, don't want to stop
				}
			});
			// Parsing serves only as a check: the resulting document is discarded, and success
			// alone decides whether the file is copied.
			dBuilder.parse(file);
			copyRelativizedFile(outputDirectory, file.toPath());
			generatedSources.addComplementaryXmlSchema(file.toPath());
		} catch (Exception e) {
			// Do nothing, is not a XML file
		}
	}

	private void generateVMTemplates() throws Exception {
		// One context is shared by all four templates, exposing the model as "extension" and the
		// bundled project properties as "properties".
		VelocityContext context = new VelocityContext(velocityToolManager.createContext());
		context.internalPut(EXTENSION, model);
		context.internalPut(APPLICATION_PROPERTIES, getApplicationProperties());
		Path outputResourcesDir = outputDir.resolve(RESOURCES_DIR);
		generatedSources.setPom(this.applyTemplate(POM_VM, outputDir.resolve("pom.xml"), context));
		// Runs on the freshly written pom before the module, catalog and artifact files are
		// rendered.
		checkPomIsConsistent(generatedSources.getPom());
		// Both module files are named from the module prefix: prefix "acme" gives module-acme.xml
		// and module-acme-catalog.xml under src/main/resources.
		generatedSources.setModule(this.applyTemplate(MODULE_VM, outputResourcesDir.resolve(String.format("module-%s.xml", model.getModulePrefix())), context));
		generatedSources.setCatalog(this.applyTemplate(CATALOG_VM, outputResourcesDir.resolve(String.format("module-%s-catalog.xml", model.getModulePrefix())), context));
		generatedSources.setArtifact(this.applyTemplate(MULE_ARTIFACT_VM, outputDir.resolve("mule-artifact.json"), context));
	}

	public void packageProject() throws Exception {
		Path packageFolder = outputDir.resolve("package");
		Files.createDirectories(packageFolder);
		createJarFile(packageFolder);
	}

	/**
	 * Stages the jar contents in a temporary directory. Catalog, module and catalog schemas go at
	 * the root, and complementary XML schemas at their root-relative paths. mule-artifact.json and
	 * the icon go under META-INF/mule-artifact, and the pom under
	 * META-INF/maven/<groupId>/<artifactId>. The staging directory is deleted after the jar is
	 * written.
	 */
	private void createJarFile(Path packageFolder) throws Exception {
		Path jarDir = Files.createTempDirectory("jar-temp");
		Path metaInfDir = jarDir.resolve(Paths.get("META-INF"));
		metaInfDir.toFile().mkdirs();
		Path muleArtifactDir = metaInfDir.resolve(Paths.get("mule-artifact"));
		muleArtifactDir.toFile().mkdirs();
		Path mavenDir = metaInfDir.resolve(Paths.get("maven/" + model.getGroupId() + "/" + model.getArtifactId()));
		mavenDir.toFile().mkdirs();
		Files.copy(generatedSources.getCatalog(), jarDir.resolve(generatedSources.getCatalog().getFileName()));
		Files.copy(generatedSources.getModule(), jarDir.resolve(generatedSources.getModule().getFileName()));
		Files.copy(generatedSources.getArtifact(), muleArtifactDir.resolve(generatedSources.getArtifact().getFileName()));
		Files.copy(generatedSources.getIcon(), muleArtifactDir.resolve(generatedSources.getIcon().getFileName()));
		Files.copy(generatedSources.getPom(), mavenDir.resolve(generatedSources.getPom().getFileName()));
		for (Path catalogSchemaPath : generatedSources.getDistinctCatalogSchemas()) {
			Files.copy(catalogSchemaPath, jarDir.resolve(catalogSchemaPath.getFileName()));
		}
		for (Path complementaryXmlSchemaPath : generatedSources.getDistinctComplementaryXmlSchemas()) {
			copyRelativizedFile(jarDir, complementaryXmlSchemaPath);
		}
		// For example, artifactId "acme-api" and version "1.0.0" give
		// acme-api-1.0.0-mule-plugin.jar in outputDir/package.
		String jarName = String.format("%s-%s-mule-plugin.jar", model.getArtifactId(), model.getVersion());
		Path outputJarFile = packageFolder.resolve(jarName);
		FileGenerationUtils.generateJarFileFromDirectory(jarDir, outputJarFile);
		FileUtils.deleteDirectory(jarDir.toFile());
	}

	/**
	 * Strips the model root from the file path to get a relative path, trying the root followed by
	 * "/", then by "\", then the bare root, so either separator style is handled. For example,
	 * root /api and file /api/schemas/a.xsd give schemas/a.xsd. The file is then copied to
	 * destinationDir/schemas/a.xsd, with parent directories created as needed.
	 */
	private void copyRelativizedFile(Path destinationDir, Path fileToCopy) throws IOException {
		String stringPathInJar = fileToCopy.toString().replace(model.getRootDir().toString() + "/", "");
		stringPathInJar = stringPathInJar.replace(model.getRootDir().toString() + "\\", "");
		stringPathInJar = stringPathInJar.replace(model.getRootDir().toString(), "");
		Path jarPath = destinationDir.resolve(stringPathInJar);
		if (!jarPath.getParent().toFile().exists()) {
			jarPath.getParent().toFile().mkdirs();
		}
		// A schema that an earlier run left in the output is replaced, so that it is still packaged.
		Files.copy(fileToCopy, jarPath, StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The leading slash in PROPERTIES_RESOURCE makes Class.getResourceAsStream resolve
	 * project.properties from the classpath root rather than relative to this class's package.
	 */
	private Properties getApplicationProperties() throws IOException {
		// try-with-resources will close this automatically
		try (InputStream input = this.getClass().getResourceAsStream(PROPERTIES_RESOURCE)) {
			Properties prop = new Properties();
			prop.load(input);
			return prop;
		}
	}

	private String getGrants(List<APISecurityScheme> schemas) {
		List<String> grants = new ArrayList<>();
		for (APISecurityScheme schema : schemas) {
			if (schema instanceof OAuth2Scheme) {
				grants.addAll(((OAuth2Scheme) schema).getAuthorizationGrants());
			}
		}
		return StringUtils.join(grants, ", ");
	}

}
