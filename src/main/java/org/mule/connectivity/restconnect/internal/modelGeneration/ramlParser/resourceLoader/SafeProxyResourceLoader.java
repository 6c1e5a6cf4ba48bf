/*
 * Opens http and https references through an HTTP proxy built from the configured URI, adding each
 * optional header that was supplied. Any other scheme, a non-200 response or an IO failure gives
 * null, so the caller treats the resource as not found.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.resourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;

import org.raml.v2.api.loader.ResourceLoader;

/**
 * Fetches remote (http and https) references through an HTTP proxy, sending the referer, the bearer
 * token and the organization along; it loads nothing else.
 */
public class SafeProxyResourceLoader implements ResourceLoader {

  private final URI proxyUri;
  private final String referer;
  private final String token;
  private final String orgId;

  public SafeProxyResourceLoader(String proxyUri, String referer, String token, String orgId) {
    this.proxyUri = URI.create(proxyUri);
    this.referer = referer;
    this.token = token;
    this.orgId = orgId;
  }

  @Override
  public InputStream fetchResource(String resourceName) {
    if (!resourceName.startsWith("http://") && !resourceName.startsWith("https://")) {
      return null;
    }
    try {
      // Only the host and port of the proxy URI are used; its scheme and path play no part.
      Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUri.getHost(), proxyUri.getPort()));
      HttpURLConnection connection = (HttpURLConnection) new URL(resourceName).openConnection(proxy);
      if (referer != null) {
        connection.setRequestProperty("Referer", referer);
      }
      if (token != null) {
        connection.setRequestProperty("Authorization", "Bearer " + token);
      }
      if (orgId != null) {
        connection.setRequestProperty("X-Organization-Id", orgId);
      }
      // getResponseCode sends the request, and only status 200 is returned as content, so a 204 or
      // a 404, for example, gives null.
      return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : null;
    } catch (IOException e) {
      return null;
    }
  }
}
