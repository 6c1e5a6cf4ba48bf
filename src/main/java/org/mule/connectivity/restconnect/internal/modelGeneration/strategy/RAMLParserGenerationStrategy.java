/*
 * Adapts RamlParserModelGenerator to the ModelGenerationStrategy contract, passing the spec file
 * and root directory through and returning its builder.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.strategy;

import java.io.File;

import org.mule.connectivity.restconnect.api.SpecFormat;
import org.mule.connectivity.restconnect.exception.GenerationException;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectModelBuilder;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.RamlParserModelGenerator;

/**
 * Builds the model with the RAML parser. It declares only GenerationException, so as the fallback
 * it adds no other checked exceptions.
 */
public class RAMLParserGenerationStrategy extends ModelGenerationStrategy {

  public RAMLParserGenerationStrategy(SpecFormat specFormat) {
    super(specFormat);
  }

  @Override
  public RestConnectModelBuilder generateAPIModel(File raml, String rootDir) throws GenerationException {
    // A fresh generator is built on each call from the inherited specFormat.
    RamlParserModelGenerator generator = new RamlParserModelGenerator(specFormat);
    try {
      return generator.generateAPIModel(raml, rootDir);
    } catch (GenerationException | RuntimeException e) {
      // GenerationException and unchecked exceptions pass through unchanged, so only other checked
      // exceptions reach the wrap below.
      throw e;
    } catch (Exception e) {
      // The message names the file and the original message, and the original exception is kept as
      // the cause.
      throw new GenerationException("Could not read " + raml + ": " + e.getMessage(), e);
    }
  }
}
