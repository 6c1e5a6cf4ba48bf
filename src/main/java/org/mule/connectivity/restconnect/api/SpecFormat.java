/*
 * Formats a spec can be read as; each constant carries the readable label that getName() returns.
 */
package org.mule.connectivity.restconnect.api;

public enum SpecFormat {
  RAML("RAML 1.0"), JSON_OAS("OAS 2.0 (JSON)"), YAML_OAS("OAS 2.0 (YAML)"), JSON_OAS3("OAS 3.0 (JSON)"), YAML_OAS3(
      "OAS 3.0 (YAML)");

  private final String name;

  SpecFormat(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
