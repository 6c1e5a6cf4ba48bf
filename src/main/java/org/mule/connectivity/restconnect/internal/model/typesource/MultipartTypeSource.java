/*
 * Pairs a multipart body's parts with an XML type source, whose schema text serves as this
 * source's value.
 */
package org.mule.connectivity.restconnect.internal.model.typesource;

import java.util.ArrayList;
import java.util.List;

import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;

/**
 * A multipart body: its parts, and the XML schema of the whole body.
 */
public class MultipartTypeSource implements TypeSource {

  private final List<Parameter> parts;
  private final XmlTypeSource xmlSource;

  public MultipartTypeSource(List<? extends Parameter> parts, XmlTypeSource xmlSource) {
    // Copying into a new ArrayList lets a list of any Parameter subtype be stored as
    // List<Parameter>; a null list throws NullPointerException.
    this.parts = new ArrayList<>(parts);
    this.xmlSource = xmlSource;
  }

  public List<Parameter> getParts() {
    return parts;
  }

  @Override
  public String getValue() {
    return xmlSource.getValue();
  }

  public String getXmlSourceElementName() {
    return xmlSource.getElementName();
  }
}
