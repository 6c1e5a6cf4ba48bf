/*
 * Converts a trigger's parameter nodes into TriggerParameterDescriptor objects, in model order.
 * Each parameter's name, friendly name, description and required flag are read through
 * DescriptorParserUtils. The data type comes from the parameterType property.
 */
package org.mule.connectivity.restconnect.internal.descriptor.parser;

import static org.mule.connectivity.restconnect.internal.descriptor.parser.DescriptorParserUtils.parseSingleStringProperty;

import amf.client.model.domain.DialectDomainElement;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.mule.connectivity.restconnect.internal.descriptor.model.DataTypeDescriptor;
import org.mule.connectivity.restconnect.internal.descriptor.model.TriggerParameterDescriptor;

public class DescriptorTriggerParametersParser {

  private static final String AML_REST_CONNECT_PARAMETER_TYPE = "http://a.ml/vocabularies/restConnect#parameterType";

  /**
   * Null input returns the immutable empty list. A non-null list, even an empty one, returns a new
   * LinkedList.
   */
  public List<TriggerParameterDescriptor> parseParameters(List<DialectDomainElement> triggerParameterDescriptors) {
    if (triggerParameterDescriptors == null) {
      return Collections.emptyList();
    }
    List<TriggerParameterDescriptor> result = new LinkedList<>();
    for (DialectDomainElement parameterDescriptor : triggerParameterDescriptors) {
      result.add(parseParameter(parameterDescriptor));
    }
    return result;
  }

  private TriggerParameterDescriptor parseParameter(DialectDomainElement parameterDescriptor) {
    return new TriggerParameterDescriptor(DescriptorParserUtils.parseApiContractParamName(parameterDescriptor),
                                          DescriptorParserUtils.parseFriendlyName(parameterDescriptor),
                                          DescriptorParserUtils.parseCoreDescription(parameterDescriptor),
                                          parseParameterType(parameterDescriptor),
                                          DescriptorParserUtils.parseRequired(parameterDescriptor));
  }

  /**
   * The type string is mapped through DataTypeDescriptor.forName, which decides how an absent or
   * unknown type is handled.
   */
  private DataTypeDescriptor parseParameterType(DialectDomainElement parameterDescriptor) {
    return DataTypeDescriptor.forName(parseSingleStringProperty(parameterDescriptor, AML_REST_CONNECT_PARAMETER_TYPE));
  }

}
