/*
 * Adapts the RAML parser's Exchange dependency loader to AMF's ResourceLoader: fetch passes the
 * resource name through unchanged and wraps the returned stream as content keyed by that same
 * name.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.amf.resourceLoader;

import amf.core.client.platform.resource.Content;
import amf.core.client.platform.resource.ResourceLoader;

import java.util.concurrent.CompletableFuture;

import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.resourceLoader.RamlParserExchangeDependencyResourceLoader;

/**
 * Resolves references to Exchange dependencies from the exchange_modules folder under the root
 * folder, as the RAML parser's loader does.
 */
public class AMFExchangeDependencyResourceLoader implements ResourceLoader {

  private final RamlParserExchangeDependencyResourceLoader loader;

  public AMFExchangeDependencyResourceLoader(String rootDir) {
    this.loader = new RamlParserExchangeDependencyResourceLoader(rootDir);
  }

  @Override
  public CompletableFuture<Content> fetch(String resource) {
    return Content.of(loader.fetchResource(resource), resource);
  }

  @Override
  public boolean accepts(String resource) {
    // This checks whether the marker appears anywhere, not only at the start, so
    // "../exchange_modules/g/a/1.0.0/x.raml" is accepted; the wrapped loader likewise cuts the
    // name at the marker's first occurrence.
    return resource.contains("exchange_modules/");
  }
}
