package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.resourceLoader;

import java.io.InputStream;

import org.raml.v2.api.loader.FileResourceLoader;
import org.raml.v2.api.loader.ResourceLoader;

/**
 * Resolves references to Exchange dependencies, "exchange_modules/<group>/<asset>/<version>/...",
 * from the exchange_modules folder under the root folder, wherever the referring file stands.
 */
public class RamlParserExchangeDependencyResourceLoader implements ResourceLoader {

  private static final String EXCHANGE_MODULES = "exchange_modules/";

  private final FileResourceLoader rootLoader;

  public RamlParserExchangeDependencyResourceLoader(String rootDir) {
    this.rootLoader = new FileResourceLoader(rootDir);
  }

  @Override
  public InputStream fetchResource(String resourceName) {
    int start = resourceName.indexOf(EXCHANGE_MODULES);
    return start < 0 ? null : rootLoader.fetchResource(resourceName.substring(start));
  }
}
