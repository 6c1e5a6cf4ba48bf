/*
 * Strategy that tries AMF first and falls back to the RAML parser strategy only when AMF throws
 * GenerationException. ExecutionException and InterruptedException from AMF propagate without a
 * fallback.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.strategy;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.connectivity.restconnect.api.SpecFormat;
import org.mule.connectivity.restconnect.exception.GenerationException;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectModelBuilder;

public class AnyParserGenerationStrategy extends ModelGenerationStrategy {

  private static final Logger logger = LogManager.getLogger(AnyParserGenerationStrategy.class);

  public AnyParserGenerationStrategy(SpecFormat specFormat) {
    super(specFormat);
  }

  @Override
  public RestConnectModelBuilder generateAPIModel(File raml, String rootDir)
      throws GenerationException, ExecutionException, InterruptedException {
    AMFParserGenerationStrategy amfStrategy = new AMFParserGenerationStrategy(specFormat);
    // Both strategies are built before the attempt, so the RAML parser strategy exists even when
    // AMF succeeds.
    RAMLParserGenerationStrategy ramlParserStrategy = new RAMLParserGenerationStrategy(specFormat);
    try {
      return amfStrategy.generateAPIModel(raml, rootDir);
    } catch (GenerationException ex) {
      logger.error("Could not generate model using AMF. Falling back to RAMLParser", ex);
      return ramlParserStrategy.generateAPIModel(raml, rootDir);
    }
  }
}
