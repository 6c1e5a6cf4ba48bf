/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.core.client.platform.validation;

import java.util.List;

public class AMFValidationReport {

  private final List<AMFValidationResult> results;

  public AMFValidationReport(List<AMFValidationResult> results) {
    this.results = results;
  }

  public boolean conforms() {
    return results.isEmpty();
  }

  public List<AMFValidationResult> results() {
    return results;
  }

  @Override
  public String toString() {
    StringBuilder report = new StringBuilder("Conforms: " + conforms());
    results.forEach(result -> report.append(System.lineSeparator()).append(result.message()));
    return report.toString();
  }
}
