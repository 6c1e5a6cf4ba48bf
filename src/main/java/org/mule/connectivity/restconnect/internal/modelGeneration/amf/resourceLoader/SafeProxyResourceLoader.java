/*
 * Adapts the RAML parser's proxy loader to AMF. AMF's HttpResourceLoader decides which references
 * are remote. fetch passes each one unchanged to the wrapped loader, which opens it through the
 * configured proxy and adds the referer, token and organization headers.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.amf.resourceLoader;

import amf.core.client.platform.resource.Content;
import amf.core.client.platform.resource.HttpResourceLoader;
import amf.core.client.platform.resource.ResourceLoader;

import java.util.concurrent.CompletableFuture;

/**
 * Fetches remote references through an HTTP proxy, as the RAML parser's proxy loader does.
 */
public class SafeProxyResourceLoader implements ResourceLoader {

  private final org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.resourceLoader.SafeProxyResourceLoader loader;

  public SafeProxyResourceLoader(String proxyUri, String referer, String token, String orgId) {
    this.loader = new org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.resourceLoader.SafeProxyResourceLoader(
        proxyUri, referer, token, orgId);
  }

  @Override
  public CompletableFuture<Content> fetch(String resource) {
    return Content.of(loader.fetchResource(resource), resource);
  }

  @Override
  public boolean accepts(String resource) {
    // A new HttpResourceLoader is used here only for its accepts test; fetching never goes through
    // it.
    return new HttpResourceLoader().accepts(resource);
  }
}
