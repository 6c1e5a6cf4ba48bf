/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.core.client.platform.resource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

public class Content {

  private final String stream;
  private final String url;

  public Content(String stream, String url) {
    this.stream = stream;
    this.url = url;
  }

  /**
   * The text of the resource.
   */
  public String stream() {
    return stream;
  }

  public String url() {
    return url;
  }

  /**
   * Reads a stream as UTF-8 text; a null stream means the resource was not found.
   */
  public static CompletableFuture<Content> of(InputStream stream, String url) {
    CompletableFuture<Content> content = new CompletableFuture<>();
    if (stream == null) {
      content.completeExceptionally(new IOException("Resource not found: " + url));
      return content;
    }
    try (InputStream in = stream) {
      content.complete(new Content(new String(org.apache.commons.io.IOUtils.toByteArray(in), StandardCharsets.UTF_8), url));
    } catch (IOException e) {
      content.completeExceptionally(e);
    }
    return content;
  }
}
