/*
 * Holds one selectable base URI: an identifier, the URI path value and a flag marking it as the
 * default, all set only at construction.
 */
package org.mule.connectivity.restconnect.internal.connectormodel.uri;

public class MultipleBaseUri {

  private String uriId;
  private String value;
  private boolean defaultUri;

  public MultipleBaseUri(String uriId, String path, boolean defaultUri) {
    this.uriId = uriId;
    this.value = path;
    this.defaultUri = defaultUri;
  }

  public String getUriId() {
    return uriId;
  }

  public String getValue() {
    return value;
  }

  public boolean isDefaultUri() {
    return defaultUri;
  }
}
