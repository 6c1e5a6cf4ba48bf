/*
 * Bridges AMF to the RAML parser's root-bounded file loader. AMF's own FileResourceLoader decides
 * which references count as files. The wrapped loader then resolves each reference against the
 * normalized root.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.amf.resourceLoader;

import amf.core.client.platform.resource.Content;
import amf.core.client.platform.resource.FileResourceLoader;
import amf.core.client.platform.resource.ResourceLoader;

import java.util.concurrent.CompletableFuture;

/**
 * Loads files from inside the root folder only, as the RAML parser's safe loader does.
 */
public class SafeFileResourceLoader implements ResourceLoader {

  private final org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.resourceLoader.SafeFileResourceLoader loader;

  public SafeFileResourceLoader(String rootDir) {
    this.loader =
        new org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.resourceLoader.SafeFileResourceLoader(rootDir);
  }

  @Override
  public CompletableFuture<Content> fetch(String resource) {
    // The reference is turned into a path with AMF's helper before it is resolved, while the
    // content keeps the reference exactly as it was given.
    return Content.of(loader.fetchResource(FileResourceLoader.path(resource)), resource);
  }

  @Override
  public boolean accepts(String resource) {
    return new FileResourceLoader().accepts(resource);
  }
}
