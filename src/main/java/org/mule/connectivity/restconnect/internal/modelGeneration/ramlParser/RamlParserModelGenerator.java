/*
 * Builds the connector's API model from a RAML 1.0 file using the raml-parser library. The spec is
 * parsed through a chain of resource loaders, chosen from the proxy, token and safe-loader
 * settings of the base generator. The model builder is then filled with the title, description,
 * base URI, TLS flag and operations. Every method in the spec becomes an operation unless it is
 * marked ignored, and repeated operations are disambiguated once the full list exists. Parsing
 * throws InvalidSourceException for RAML 0.8, for specs with validation errors and for fragments.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.Charsets;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.connectivity.restconnect.api.SpecFormat;
import org.mule.connectivity.restconnect.exception.InvalidSourceException;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectModelBuilder;
import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.uri.BaseUri;
import org.mule.connectivity.restconnect.internal.model.uri.BaseUriBuilder;
import org.mule.connectivity.restconnect.internal.modelGeneration.JsonSchemaPool;
import org.mule.connectivity.restconnect.internal.modelGeneration.ModelGenerator;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.resourceLoader.RamlParserExchangeDependencyResourceLoader;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.resourceLoader.SafeFileResourceLoader;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.resourceLoader.SafeProxyResourceLoader;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlOperationMappingUtils;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils;
import org.mule.connectivity.restconnect.internal.modelGeneration.util.OperationMappingUtils;
import org.raml.v2.api.RamlModelBuilder;
import org.raml.v2.api.RamlModelResult;
import org.raml.v2.api.loader.ClassPathResourceLoader;
import org.raml.v2.api.loader.CompositeResourceLoader;
import org.raml.v2.api.loader.DefaultResourceLoader;
import org.raml.v2.api.loader.FileResourceLoader;
import org.raml.v2.api.loader.ResourceLoader;
import org.raml.v2.api.model.v10.api.Api;
import org.raml.v2.api.model.v10.methods.Method;

public class RamlParserModelGenerator extends ModelGenerator {

  private static final Logger LOGGER = LogManager.getLogger(RamlParserModelGenerator.class);
  // XML access flags for external sources referenced in the RAML
  private static final String JAVAX_XML_ACCESS_EXTERNAL_DTD = "javax.xml.accessExternalDTD";
  private static final String JAVAX_XML_ACCESS_INTERNAL_DTD = "javax.xml.accessInternalDTD";
  private static final String JAVAX_XML_ACCESS_EXTERNAL_SCHEMA = "javax.xml.accessExternalSchema";
  /**
   * Value given to each XML access property, so that DTDs and schemas referenced from the spec are
   * reached through the file protocol.
   */
  private static final String FILE_ACCESS = "file";

  public RamlParserModelGenerator(SpecFormat specFormat) {
    super(specFormat);
    // Any format other than RAML is rejected when the object is built, so an instance only ever
    // parses RAML.
    if (!specFormat.equals(SpecFormat.RAML)) {
      throw new IllegalArgumentException(
          "RamlParser does not support " + specFormat.getName() + " format");
    }
  }

  @Override
  public RestConnectModelBuilder generateAPIModel(File raml, String rootDir) throws Exception {

    // proxyUri, proxyReferer, token, orgId, safeFileLoader and tlsEnabled are fields of the base
    // generator, read at this point.
    Api api = getAPIFromRamlFile(raml, rootDir, proxyUri, proxyReferer, token, orgId,
        safeFileLoader);

    Path rootDirPath = new File(rootDir).toPath().toAbsolutePath();
    JsonSchemaPool jsonSchemaPool = new JsonSchemaPool();

    // A missing description or title becomes an empty string rather than null, and the schema pool
    // created above is shared by every operation built from this spec.
    return RestConnectModelBuilder.createModel().withRootDir(rootDirPath)
        .withApiDescription(api.description() != null ? api.description().value() : "")
        .withApiName(api.title() != null ? api.title().value() : "")
        .withBaseUri(buildBaseUri(api)).withTlsEnabled(tlsEnabled)
        .withOperations(buildOperationsModel(api, jsonSchemaPool));

  }

  private static BaseUri buildBaseUri(Api api) {
    String baseUriString = api.baseUri() != null ? api.baseUri().value() : "";
    String versionString = api.version() != null ? api.version().value() : "";
    return BaseUriBuilder.buildBaseUri(baseUriString, versionString);
  }

  private static List<Operation> buildOperationsModel(Api api, JsonSchemaPool jsonSchemaPool)
      throws Exception {

    List<Method> methods = RamlOperationMappingUtils.getMethods(api);
    List<Operation> operations = new ArrayList<>();

    // Ignored methods are logged with their verb and resource path and left out; each other method
    // becomes one operation, in the order getMethods returns them.
    for (Method method : methods) {
      if (RamlParserUtils.isIgnored(method)) {
        LOGGER.warn("Resource ignored: {} {}", method.method(), method.resource().resourcePath());
      } else {
        operations.add(RamlParserOperationGenerator.generateOperation(api, method, jsonSchemaPool));
      }
    }

    // Runs only after the loop, on the complete list of generated operations.
    OperationMappingUtils.disambiguateRepeatedOperations(operations);

    return operations;
  }

  /**
   * Entry point without proxy or safe loading. References are resolved by the default URL loader,
   * then the classpath and the working directory, then exchange dependencies under rootDir.
   */
  public static Api getAPIFromRamlFile(File raml, String rootDir) throws IOException {
    return getAPIFromRamlFile(raml, rootDir, null, null, null, null, false);
  }


  private static Api getAPIFromRamlFile(File raml, String rootDir, String proxyUri,
                                        String proxyReferer, String token, String orgId,
                                        boolean safeFileLoader) throws IOException {

    // These are JVM-wide system properties, so they stay set for the rest of the process and apply
    // to any other XML parsing in it.
    System.setProperty(JAVAX_XML_ACCESS_EXTERNAL_DTD, FILE_ACCESS);
    System.setProperty(JAVAX_XML_ACCESS_INTERNAL_DTD, FILE_ACCESS);
    System.setProperty(JAVAX_XML_ACCESS_EXTERNAL_SCHEMA, FILE_ACCESS);

    // The header is checked before any parsing, so a 0.8 file is rejected without running the
    // parser; the parse result is checked for 0.8 again further down.
    if (isRaml08(raml.toPath().toAbsolutePath())) {
      throw new InvalidSourceException("RAML 0.8 is not supported.");
    }

    CompositeResourceLoader resourceLoader =
        getResourceLoader(rootDir, proxyUri, proxyReferer, token, orgId, safeFileLoader);

    // The parser looks the spec itself up by its bare name, so its own folder comes first.
    RamlModelBuilder ramlModelBuilder = new RamlModelBuilder(new CompositeResourceLoader(
        new FileResourceLoader(raml.getAbsoluteFile().getParentFile()), resourceLoader));

    RamlModelResult ramlModelResult;
    // Any exception from the parser, checked or not, is wrapped in InvalidSourceException with its
    // message and kept as the cause.
    try {
      ramlModelResult = ramlModelBuilder.buildApi(raml);
    } catch (Exception e) {
      throw new InvalidSourceException("Invalid RAML: Error in RAML Parser: " + e.getMessage() + ".", e);
    }
    if (ramlModelResult.hasErrors()) {
      // Validation results are joined with a comma and a space, so problems A and B give the
      // message Invalid RAML: A, B.
      String ramlErrors = StringUtils.join(ramlModelResult.getValidationResults(), ", ");
      throw new InvalidSourceException("Invalid RAML: " + ramlErrors + ".");
    }

    if ( ramlModelResult.isVersion08()) {
      throw new InvalidSourceException("RAML 0.8 is not supported.");
    }

    // A fragment such as a library or data type parses without errors but has no v1.0 API, so it
    // is rejected here.
    if (ramlModelResult.getApiV10() == null) {
      throw new InvalidSourceException(
          "Invalid RAML: the provided source isn't an API definition but a fragment.");
    }

    return ramlModelResult.getApiV10();
  }

  /**
   * Builds the lookup chain for referenced resources; CompositeResourceLoader asks its loaders in
   * list order and uses the first that finds the resource. URLs go through the proxy loader when a
   * proxy URI is set, and through the default loader otherwise. Local files go through the
   * rootDir-bound safe loader when requested, and otherwise through the classpath and then the
   * current working directory. Exchange dependencies under rootDir are tried last.
   */
  protected static CompositeResourceLoader getResourceLoader(String rootDir, String proxyUri,
                                                             String proxyReferer, String token,
                                                             String orgId,
                                                             boolean safeFileLoader) {

    List<ResourceLoader> resourceLoaders = new LinkedList<>();

    if (StringUtils.isNotBlank(proxyUri)) {
      resourceLoaders.add(new SafeProxyResourceLoader(proxyUri, proxyReferer, token, orgId));
    } else {
      // raml-parser's URL loaders are not public; its default loader chains them.
      resourceLoaders.add(new DefaultResourceLoader());
    }
    if (safeFileLoader) {
      resourceLoaders.add(new SafeFileResourceLoader(rootDir));
    } else {
      resourceLoaders
          .add(new CompositeResourceLoader(new ClassPathResourceLoader(), new FileResourceLoader(".")));
    }
    resourceLoaders.add(new RamlParserExchangeDependencyResourceLoader(rootDir));
    ResourceLoader[] loadersArray = new ResourceLoader[resourceLoaders.size()];
    loadersArray = resourceLoaders.toArray(loadersArray);
    return new CompositeResourceLoader(loadersArray);
  }

  /**
   * Reads the whole file as UTF-8 and matches the exact prefix #%RAML 0.8, so the header must be
   * the very first characters of the file.
   */
  private static boolean isRaml08(Path specPath) throws IOException {
    String content = new String(Files.readAllBytes(specPath), Charsets.UTF_8);
    return content.startsWith("#%RAML 0.8");
  }

}
