/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.core.client.platform.resource;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

public class HttpResourceLoader implements ResourceLoader {

  @Override
  public CompletableFuture<Content> fetch(String resource) {
    try {
      return Content.of(new URL(resource).openStream(), resource);
    } catch (IOException e) {
      return Content.of(null, resource);
    }
  }

  @Override
  public boolean accepts(String resource) {
    return resource.startsWith("http://") || resource.startsWith("https://");
  }
}
