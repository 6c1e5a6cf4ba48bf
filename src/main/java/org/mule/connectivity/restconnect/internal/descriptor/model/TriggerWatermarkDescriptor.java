/*
 * Pairs a watermark extraction expression with the data type of the value it yields, storing both
 * exactly as given.
 */
package org.mule.connectivity.restconnect.internal.descriptor.model;

public class TriggerWatermarkDescriptor {

  private final String extraction;
  private final DataTypeDescriptor dataType;

  public TriggerWatermarkDescriptor(String extraction, DataTypeDescriptor dataType) {
    this.extraction = extraction;
    this.dataType = dataType;
  }

  public String getExtraction() {
    return extraction;
  }

  public DataTypeDescriptor getDataType() {
    return dataType;
  }
}
