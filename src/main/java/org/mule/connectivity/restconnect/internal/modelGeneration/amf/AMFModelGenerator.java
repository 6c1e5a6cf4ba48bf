/*
 * Turns a RAML 1.0, OAS 2.0 or OAS 3.0 file into a RestConnectModelBuilder using the AMF parser.
 * generateAPIModel picks an AMF configuration by spec format and attaches resource loaders for
 * HTTP or proxy fetches, local files and Exchange dependencies. It then rejects RAML 0.8, parses,
 * transforms and validates the document. Finally it maps the API name, description, base URI and
 * each non-ignored endpoint operation into the model. The proxy, token, org id, TLS and safe-file
 * settings come from the superclass.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.amf;

import amf.apicontract.client.platform.AMFBaseUnitClient;
import amf.apicontract.client.platform.AMFConfiguration;
import amf.apicontract.client.platform.OASConfiguration;
import amf.apicontract.client.platform.RAMLConfiguration;
import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Server;
import amf.apicontract.client.platform.model.domain.api.WebApi;
import amf.core.client.platform.AMFParseResult;
import amf.core.client.platform.model.document.BaseUnit;
import amf.core.client.platform.model.document.Document;
import amf.core.client.platform.resource.FileResourceLoader;
import amf.core.client.platform.resource.HttpResourceLoader;
import amf.core.client.platform.resource.ResourceLoader;
import amf.core.client.platform.validation.AMFValidationReport;
import amf.core.client.platform.validation.AMFValidationResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.connectivity.restconnect.api.SpecFormat;
import org.mule.connectivity.restconnect.exception.GenerationException;
import org.mule.connectivity.restconnect.exception.InvalidSourceException;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectModelBuilder;
import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.uri.BaseUri;
import org.mule.connectivity.restconnect.internal.model.uri.BaseUriBuilder;
import org.mule.connectivity.restconnect.internal.modelGeneration.JsonSchemaPool;
import org.mule.connectivity.restconnect.internal.modelGeneration.ModelGenerator;
import org.mule.connectivity.restconnect.internal.modelGeneration.amf.resourceLoader.AMFExchangeDependencyResourceLoader;
import org.mule.connectivity.restconnect.internal.modelGeneration.amf.resourceLoader.SafeFileResourceLoader;
import org.mule.connectivity.restconnect.internal.modelGeneration.amf.resourceLoader.SafeProxyResourceLoader;
import org.mule.connectivity.restconnect.internal.modelGeneration.amf.util.AMFParserUtil;
import org.mule.connectivity.restconnect.internal.modelGeneration.util.OperationMappingUtils;

public class AMFModelGenerator extends ModelGenerator {

  private static final Logger logger = LogManager.getLogger(AMFModelGenerator.class);

  public AMFModelGenerator(SpecFormat specFormat) {
    super(specFormat);
  }

  @Override
  public RestConnectModelBuilder generateAPIModel(File raml, String rootDir)
      throws GenerationException, ExecutionException, InterruptedException {

    // The configuration must exist before parsing, because its loaders resolve every file or URL
    // the spec references.
    AMFConfiguration configuration = getAMFConfiguration(specFormat, rootDir, proxyUri, proxyReferer, token, orgId, safeFileLoader);
    WebApi webApi = getWebApi(configuration.baseUnitClient(), raml.toPath());
    Path rootDirPath = new File(rootDir).toPath().toAbsolutePath();
    // One pool is shared by all the operations of this API, so JSON schemas gathered while
    // generating one operation are kept for the others.
    JsonSchemaPool jsonSchemaPool = new JsonSchemaPool();

    return RestConnectModelBuilder.createModel()
        .withRootDir(rootDirPath)
        .withApiDescription(webApi.description().nonEmpty() ? webApi.description().value() : "")
        .withApiName(webApi.name().value())
        .withBaseUri(buildBaseUri(webApi))
        .withTlsEnabled(tlsEnabled)
        .withOperations(buildOperationsModel(webApi, jsonSchemaPool));
  }

  /**
   * Walks every endpoint and every method on it, skipping those AMFParserUtil marks as ignored,
   * with a warning that gives method and path.
   */
  private static List<Operation> buildOperationsModel(WebApi webApi, JsonSchemaPool jsonSchemaPool)
      throws GenerationException {
    List<Operation> operations = new ArrayList<>();

    for (EndPoint endPoint : webApi.endPoints()) {

      for (amf.apicontract.client.platform.model.domain.Operation operation : endPoint.operations()) {

        if (AMFParserUtil.isIgnored(endPoint, operation)) {
          logger.warn("Resource ignored: {} {}", operation.method(), endPoint.path());
        } else {
          operations.add(AMFOperationGenerator.generateOperation(webApi, endPoint, operation, jsonSchemaPool));
        }
      }
    }

    // Runs only once every operation has been collected, because spotting repeated operations
    // requires seeing them all together.
    OperationMappingUtils.disambiguateRepeatedOperations(operations);

    return operations;
  }

  /**
   * Takes the URL of the first server whose URL is set, skipping empty ones. With no such server,
   * an empty URL is passed along with the API version.
   */
  private static BaseUri buildBaseUri(final WebApi api) {
    String url = "";
    for (Server server : api.servers()) {
      if (server.url().nonEmpty()) {
        url = server.url().value();
        break;
      }
    }
    return BaseUriBuilder.buildBaseUri(url, api.version().value());
  }

  private static AMFConfiguration getAMFConfiguration(SpecFormat format, String rootDir, String proxyBaseUri,
                                                      String proxyReferer, String token, String orgId,
                                                      boolean safeFileLoader) {

    final AMFConfiguration amfConfiguration;

    // RAML maps to the RAML 1.0 configuration, JSON or YAML OAS to OAS 2.0, and JSON or YAML OAS3
    // to OAS 3.0. Any other format throws IllegalArgumentException.
    if (format.equals(SpecFormat.RAML)) {
      amfConfiguration = RAMLConfiguration.RAML10();
    } else if (format.equals(SpecFormat.JSON_OAS) || format.equals(SpecFormat.YAML_OAS)) {
      amfConfiguration = OASConfiguration.OAS20();
    } else if (format.equals(SpecFormat.YAML_OAS3) || format.equals(SpecFormat.JSON_OAS3)) {
      amfConfiguration = OASConfiguration.OAS30();
    } else {
      throw new IllegalArgumentException("Spec format " + format.getName() + "not supported");
    }

    return amfConfiguration
        .withResourceLoaders(getResourceLoaders(rootDir, proxyBaseUri, proxyReferer, token, orgId, safeFileLoader));
  }

  /**
   * Always returns three loaders in this order: a remote loader, a file loader, and the Exchange
   * dependency loader rooted at rootDir.
   */
  private static List<ResourceLoader> getResourceLoaders(String rootDir, String proxyBaseUri, String proxyReferer, String token,
                                                         String orgId, boolean safeFileLoader) {

    final List<ResourceLoader> resourceLoaders = new LinkedList<>();

    // A non-blank proxy base URI sends remote fetches through the proxy loader with the referer,
    // token and org id. Otherwise the plain HTTP loader is used.
    if (StringUtils.isNotBlank(proxyBaseUri)) {
      resourceLoaders.add(new SafeProxyResourceLoader(proxyBaseUri, proxyReferer, token, orgId));
    } else {
      resourceLoaders.add(new HttpResourceLoader());
    }

    // When the flag is set, files are read through the loader built on rootDir instead of AMF's
    // plain file loader.
    if (safeFileLoader) {
      resourceLoaders.add(new SafeFileResourceLoader(rootDir));
    } else {
      resourceLoaders.add(new FileResourceLoader());
    }

    resourceLoaders.add(new AMFExchangeDependencyResourceLoader(rootDir));

    return resourceLoaders;
  }

  public WebApi getWebApi(AMFBaseUnitClient client, final Path path) {
    // The header check runs before AMF parsing, so a RAML 0.8 file fails with a clear message
    // rather than parser errors.
    if (isRaml08(path.toAbsolutePath())) {
      throw new InvalidSourceException("RAML 0.8 is not supported.");
    } else {
      return parseWebApi(client, path);
    }
  }

  /**
   * Validates the transformed document. Any failure while waiting on the validation future becomes
   * an InvalidSourceException without the cause, and a non-conforming report is appended to the
   * error message.
   */
  private void validateDocument(AMFBaseUnitClient client, Document document) {
    AMFValidationReport report;
    try {
      report = client.validate(document).get();
    } catch (Exception e) {
      throw new InvalidSourceException("Could not validate API.");
    }
    if (!report.conforms()) {
      throw new InvalidSourceException("The provided API specification has errors.\n" + report);
    }
  }

  private WebApi parseWebApi(AMFBaseUnitClient client, final Path path) {
    AMFParseResult amfParseResult;
    try {
      // AMF is given a file URI built from the absolute path. Blocking on the future turns
      // interruption or execution failures into a RuntimeException.
      amfParseResult = client.parse("file://" + path.toAbsolutePath()).get();
    } catch (InterruptedException | ExecutionException e) {
      throw new RuntimeException("An error happened while parsing the API specification", e);
    }
    if (!amfParseResult.conforms()) {
      // Parse errors are reported as their messages only, one per line.
      throw new InvalidSourceException("The provided API specification has errors.\n" + amfParseResult.results().stream()
          .map(AMFValidationResult::message)
          .collect(Collectors.joining(System.lineSeparator())));
    }
    // Validation runs on the transformed unit rather than the raw parse result, so a spec can pass
    // parsing here yet still fail in validateDocument.
    BaseUnit baseUnit = client.transform(amfParseResult.baseUnit()).baseUnit();
    if (baseUnit instanceof Document) {
      Document document = (Document) baseUnit;
      validateDocument(client, document);
      // A Document is assumed to encode a WebApi; other base unit types are rejected with their
      // class name.
      return (WebApi) document.encodes();
    } else {
      throw new InvalidSourceException("Document type not supported: " + baseUnit.getClass());
    }
  }

  private boolean isRaml08(Path specPath) {
    String content = "";
    try {
      // The whole file is read as UTF-8 and only its opening header is tested. A read failure
      // prints the stack trace and the check continues.
      content = new String(Files.readAllBytes(specPath), StandardCharsets.UTF_8);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return content.startsWith("#%RAML 0.8");
  }
}
