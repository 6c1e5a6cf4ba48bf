/*
 * Supplies input metadata from a fixed schema resource, ignoring the metadata context and key. The
 * concrete subclass gives the schema path and the parsing step; the schema text is read using the
 * subclass's class loader.
 */
package org.mule.connectors.restconnect.commons.api.datasense.resolver;

import org.mule.connectors.restconnect.commons.internal.util.RestConnectUtils;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.api.metadata.resolving.InputTypeResolver;

public abstract class SchemaInputTypeResolver implements InputTypeResolver<Object> {

  abstract protected String getSchemaPath();

  abstract protected MetadataType loadSchema(String schemaLocation);

  @Override
  public MetadataType getInputMetadata(MetadataContext metadataContext, Object keyLess) {
    // Loads the schema again on every call; nothing is cached here.
    return loadSchema(RestConnectUtils.readSchema(getClass().getClassLoader(),
                                                  getSchemaPath()));
  }
}
