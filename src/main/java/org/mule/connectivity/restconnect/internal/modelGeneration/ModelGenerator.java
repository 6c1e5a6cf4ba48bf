package org.mule.connectivity.restconnect.internal.modelGeneration;

import java.io.File;

import org.mule.connectivity.restconnect.api.SpecFormat;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectModelBuilder;

/**
 * Reads a spec of one format into a model. The proxy, Exchange credentials, safe file loading and
 * TLS settings keep their defaults unless a subclass sets them.
 */
public abstract class ModelGenerator {

  protected final SpecFormat specFormat;
  protected String proxyUri;
  protected String proxyReferer;
  protected String token;
  protected String orgId;
  protected boolean safeFileLoader;
  protected boolean tlsEnabled;

  public ModelGenerator(SpecFormat specFormat) {
    this.specFormat = specFormat;
  }

  /**
   * @param rootDir the folder that holds the spec and the files it refers to
   */
  public abstract RestConnectModelBuilder generateAPIModel(File spec, String rootDir) throws Exception;
}
