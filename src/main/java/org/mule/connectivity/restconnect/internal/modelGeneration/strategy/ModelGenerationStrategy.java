/*
 * Base of the model generation strategies, holding the spec format that subclasses pass to their
 * parsers. Callers obtain a concrete strategy from get according to the requested Parser and then
 * call generateAPIModel. The one-argument form supplies "." as the root directory.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.strategy;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.mule.connectivity.restconnect.api.Parser;
import org.mule.connectivity.restconnect.api.SpecFormat;
import org.mule.connectivity.restconnect.exception.GenerationException;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectModelBuilder;

public abstract class ModelGenerationStrategy {

  protected final SpecFormat specFormat;

  public ModelGenerationStrategy(SpecFormat specFormat) {
    this.specFormat = specFormat;
  }

  /**
   * Parser.ANY selects the AMF-then-RAML-parser fallback, and the other two values select a single
   * parser. A null parser fails with NullPointerException at the first equals call, and any other
   * value throws IllegalArgumentException.
   */
  public static ModelGenerationStrategy get(SpecFormat specFormat, Parser parser) {
    if (parser.equals(Parser.ANY)) {
      return new AnyParserGenerationStrategy(specFormat);
    } else if (parser.equals(Parser.RAMLParser)) {
      return new RAMLParserGenerationStrategy(specFormat);
    } else if (parser.equals(Parser.AMF)) {
      return new AMFParserGenerationStrategy(specFormat);
    } else {
      throw new IllegalArgumentException("Parser not supported");
    }
  }

  public abstract RestConnectModelBuilder generateAPIModel(File raml, String rootDir)
      throws GenerationException, ExecutionException, InterruptedException;

  /**
   * Defaults the root directory to "." and delegates to the subclass's two-argument method.
   */
  public RestConnectModelBuilder generateAPIModel(File raml)
      throws GenerationException, ExecutionException, InterruptedException {
    return this.generateAPIModel(raml, ".");
  }

}
