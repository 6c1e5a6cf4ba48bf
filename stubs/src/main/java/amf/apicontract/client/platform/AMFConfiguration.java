/*
 * Replacement for the AMF spec library, which no registry serves: only the members that this
 * project calls, written from its callers. RAML 1.0 is read by raml-parser-2, OAS 2.0 and 3.0 by
 * swagger-parser.
 */
package amf.apicontract.client.platform;

import amf.core.client.platform.resource.Content;
import amf.core.client.platform.resource.FileResourceLoader;
import amf.core.client.platform.resource.ResourceLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which spec a client reads, and the loaders it fetches the spec and its references with.
 */
public class AMFConfiguration {

  enum Spec {
    RAML10, OAS20, OAS30
  }

  final Spec spec;
  private final List<ResourceLoader> resourceLoaders;

  AMFConfiguration(Spec spec, List<ResourceLoader> resourceLoaders) {
    this.spec = spec;
    this.resourceLoaders = resourceLoaders;
  }

  public AMFConfiguration withResourceLoaders(List<ResourceLoader> resourceLoaders) {
    return new AMFConfiguration(spec, new ArrayList<>(resourceLoaders));
  }

  public AMFBaseUnitClient baseUnitClient() {
    return new AMFBaseUnitClient(this);
  }

  /**
   * The resource from the first loader that accepts it and has it; null when none has.
   */
  Content fetch(String url) {
    for (ResourceLoader loader : resourceLoaders) {
      if (loader.accepts(url)) {
        try {
          return loader.fetch(url).get();
        } catch (Exception e) {
          // Not there: the next loader may have it.
        }
      }
    }
    return null;
  }

  static AMFConfiguration of(Spec spec) {
    return new AMFConfiguration(spec, Collections.singletonList(new FileResourceLoader()));
  }
}
