package org.mule.connectivity.restconnect.internal.model.parameter;

import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;

/**
 * A part of a multipart body. The part is named after the parameter and typed with its media type
 * until annotations say otherwise; the part's name and filename may also come from other
 * parameters of the operation.
 */
public class PartParameter extends Parameter {

  private String partNameParameterName;
  private String partFilenameParameterName;
  private String partName;
  private String partFilename;
  private String partContentType;

  public PartParameter(String externalName, ParameterType parameterType, TypeDefinition typeDefinition) {
    super(externalName, parameterType, typeDefinition);
    this.partName = externalName;
    if (typeDefinition != null && typeDefinition.getMediaType() != null) {
      this.partContentType = typeDefinition.getMediaType().toString();
    }
  }

  public String getPartNameParameterName() {
    return partNameParameterName;
  }

  public void setPartNameParameterName(String partNameParameterName) {
    this.partNameParameterName = partNameParameterName;
  }

  public String getPartFilenameParameterName() {
    return partFilenameParameterName;
  }

  public void setPartFilenameParameterName(String partFilenameParameterName) {
    this.partFilenameParameterName = partFilenameParameterName;
  }

  public String getPartName() {
    return partName;
  }

  public void setPartName(String partName) {
    this.partName = partName;
  }

  public String getPartFilename() {
    return partFilename;
  }

  public void setPartFilename(String partFilename) {
    this.partFilename = partFilename;
  }

  public String getPartContentType() {
    return partContentType;
  }

  public void setPartContentType(String partContentType) {
    this.partContentType = partContentType;
  }
}
