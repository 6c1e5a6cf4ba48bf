/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.core.client.platform;

import amf.core.client.platform.model.document.BaseUnit;
import amf.core.client.platform.validation.AMFValidationResult;

import java.util.List;

public class AMFParseResult extends AMFResult {

  public AMFParseResult(BaseUnit baseUnit, List<AMFValidationResult> results) {
    super(baseUnit, results);
  }
}
