package org.mule.connectivity.restconnect.internal.model.typesource;

/**
 * An XML schema, with the element that the body holds and the path the schema was read from, when
 * known.
 */
public class XmlTypeSource implements TypeSource {

  private final String schema;
  private final String elementName;
  private final String schemaPath;

  public XmlTypeSource(String schema) {
    this(schema, null, null);
  }

  public XmlTypeSource(String schema, String elementName, String schemaPath) {
    this.schema = schema;
    this.elementName = elementName;
    this.schemaPath = schemaPath;
  }

  @Override
  public String getValue() {
    return schema;
  }

  public String getElementName() {
    return elementName;
  }

  public String getSchemaPath() {
    return schemaPath;
  }
}
