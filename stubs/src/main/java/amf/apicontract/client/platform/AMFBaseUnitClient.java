/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.Operation;
import amf.apicontract.client.platform.model.domain.api.WebApi;
import amf.core.client.platform.AMFParseResult;
import amf.core.client.platform.AMFResult;
import amf.core.client.platform.model.document.BaseUnit;
import amf.core.client.platform.model.document.Document;
import amf.core.client.platform.resource.Content;
import amf.core.client.platform.validation.AMFValidationReport;
import amf.core.client.platform.validation.AMFValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class AMFBaseUnitClient {

  private static final List<String> METHODS = Arrays.asList("get", "put", "post", "delete", "options", "head", "patch");

  private final AMFConfiguration configuration;

  AMFBaseUnitClient(AMFConfiguration configuration) {
    this.configuration = configuration;
  }

  /**
   * Reads the spec at the URL with the configuration's loaders; a result that does not conform
   * carries the reader's messages.
   */
  public CompletableFuture<AMFParseResult> parse(String url) {
    Content content = configuration.fetch(url);
    if (content == null) {
      return CompletableFuture.completedFuture(
          new AMFParseResult(null, Collections.singletonList(new AMFValidationResult("Could not read " + url))));
    }
    return CompletableFuture.completedFuture(configuration.spec == AMFConfiguration.Spec.RAML10
        ? RamlReader.read(content, configuration)
        : OasReader.read(content, configuration.spec == AMFConfiguration.Spec.OAS30));
  }

  /**
   * The readers resolve every reference while reading, so the unit is already in its resolved form.
   */
  public AMFResult transform(BaseUnit baseUnit) {
    return new AMFResult(baseUnit, Collections.emptyList());
  }

  /**
   * Checks that each endpoint is a path and each operation an HTTP method.
   */
  public CompletableFuture<AMFValidationReport> validate(BaseUnit baseUnit) {
    List<AMFValidationResult> results = new ArrayList<>();
    WebApi webApi = (WebApi) ((Document) baseUnit).encodes();
    for (EndPoint endPoint : webApi.endPoints()) {
      if (!endPoint.path().nonEmpty() || !endPoint.path().value().startsWith("/")) {
        results.add(new AMFValidationResult("Endpoint '" + endPoint.path() + "' is not a path"));
      }
      for (Operation operation : endPoint.operations()) {
        if (!METHODS.contains(operation.method().value())) {
          results.add(new AMFValidationResult("'" + operation.method() + "' on " + endPoint.path() + " is not an HTTP method"));
        }
      }
    }
    return CompletableFuture.completedFuture(new AMFValidationReport(results));
  }
}
