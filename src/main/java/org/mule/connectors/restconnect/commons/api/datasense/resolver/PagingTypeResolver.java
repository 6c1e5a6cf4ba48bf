/*
 * Supplies a static output type that is a Java-format array whose item type comes from a schema.
 * The concrete subclass gives the schema path and the parsing step; the schema text is read from
 * that path using the subclass's class loader.
 */
package org.mule.connectors.restconnect.commons.api.datasense.resolver;

import org.mule.connectors.restconnect.commons.internal.util.RestConnectUtils;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.resolving.OutputStaticTypeResolver;

public abstract class PagingTypeResolver extends OutputStaticTypeResolver {

  abstract protected String getSchemaPath();

  abstract protected MetadataType loadSchema(String schemaLocation);

  @Override
  public MetadataType getStaticMetadata() {
    // getClass() returns the concrete subclass, so the schema is resolved through the class loader
    // that loaded that subclass.
    return BaseTypeBuilder.create(MetadataFormat.JAVA).arrayType()
        .of(loadSchema(RestConnectUtils.readSchema(getClass().getClassLoader(),
                                                   getSchemaPath())))
        .build();
  }
}
