/*
 * Model generation strategy that always parses the specification with the AMF-based generator,
 * passing along the spec format given at construction.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.strategy;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.mule.connectivity.restconnect.api.SpecFormat;
import org.mule.connectivity.restconnect.exception.GenerationException;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectModelBuilder;
import org.mule.connectivity.restconnect.internal.modelGeneration.amf.AMFModelGenerator;

public class AMFParserGenerationStrategy extends ModelGenerationStrategy {

  public AMFParserGenerationStrategy(SpecFormat specFormat) {
    super(specFormat);
  }

  @Override
  public RestConnectModelBuilder generateAPIModel(File raml, String rootDir)
      throws GenerationException, ExecutionException, InterruptedException {
    // A new generator is created for each call, so no parser state carries over between calls on
    // the same strategy instance.
    AMFModelGenerator generator = new AMFModelGenerator(specFormat);
    return generator.generateAPIModel(raml, rootDir);
  }
}
