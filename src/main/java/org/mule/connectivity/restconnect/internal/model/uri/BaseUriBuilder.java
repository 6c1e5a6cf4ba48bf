package org.mule.connectivity.restconnect.internal.model.uri;

import static org.apache.commons.lang3.StringUtils.isBlank;

import java.net.URI;

public class BaseUriBuilder {

  private BaseUriBuilder() {}

  /**
   * Null when the spec has no base URI; the "{version}" placeholder takes the API's version.
   */
  public static BaseUri buildBaseUri(String baseUri, String version) {
    if (isBlank(baseUri)) {
      return null;
    }
    return new BaseUri(URI.create(baseUri.trim().replace("{version}", version == null ? "" : version)));
  }
}
