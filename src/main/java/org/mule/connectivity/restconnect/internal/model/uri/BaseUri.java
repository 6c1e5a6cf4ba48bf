package org.mule.connectivity.restconnect.internal.model.uri;

import java.net.URI;

/**
 * The base URI of an API, its version placeholder filled in.
 */
public class BaseUri {

  private final URI uri;

  BaseUri(URI uri) {
    this.uri = uri;
  }

  public String getScheme() {
    return uri.getScheme();
  }

  public String getHost() {
    return uri.getHost();
  }

  /**
   * -1 when the URI names no port.
   */
  public int getPort() {
    return uri.getPort();
  }

  public String getPath() {
    return uri.getPath();
  }

  @Override
  public String toString() {
    return uri.toString();
  }
}
