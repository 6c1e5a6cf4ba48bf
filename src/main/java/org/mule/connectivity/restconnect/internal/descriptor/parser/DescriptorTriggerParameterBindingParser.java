/*
 * Turns a trigger's parameter-bindings node into a TriggerParameterBindingsDescriptor holding
 * three binding lists (URI parameters, query parameters, headers) and an optional request-body
 * expression. Each binding pairs a parameter name with the content of the expression parsed from
 * the same node. Expression parsing uses one DescriptorExpressionParser shared through a static
 * field.
 */
package org.mule.connectivity.restconnect.internal.descriptor.parser;

import static org.mule.connectivity.restconnect.internal.descriptor.parser.DescriptorParserUtils.getSingleObjectProperty;

import amf.client.model.domain.DialectDomainElement;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.mule.connectivity.restconnect.internal.descriptor.model.TriggerParameterBindingDescriptor;
import org.mule.connectivity.restconnect.internal.descriptor.model.TriggerParameterBindingsDescriptor;

public class DescriptorTriggerParameterBindingParser {

  private static final String API_CONTRACT_URI_PARAMETER = "http://a.ml/vocabularies.restc/apiContract#uriParameter";
  private static final String API_CONTRACT_QUERY_PARAMETER = "http://a.ml/vocabularies.restc/apiContract#queryParameter";
  private static final String API_CONTRACT_HEADER = "http://a.ml/vocabularies.restc/apiContract#header";
  private static final String REQUEST_BODY_EXPRESSION =
      "http://a.ml/vocabularies/restConnect#triggerRequestBodyBinding";
  private static final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();

  /**
   * A null node gives null, not an empty descriptor, so a trigger without bindings carries null
   * downstream.
   */
  public TriggerParameterBindingsDescriptor parseParameterBindings(DialectDomainElement triggerParameterBindingDescriptor) {
    if (triggerParameterBindingDescriptor == null) {
      return null;
    }
    return new TriggerParameterBindingsDescriptor(parseBindings(triggerParameterBindingDescriptor
        .getObjectPropertyUri(API_CONTRACT_URI_PARAMETER)),
                                                  parseBindings(triggerParameterBindingDescriptor
                                                      .getObjectPropertyUri(API_CONTRACT_QUERY_PARAMETER)),
                                                  parseBindings(triggerParameterBindingDescriptor
                                                      .getObjectPropertyUri(API_CONTRACT_HEADER)),
                                                  parseRequestBodyExpression(triggerParameterBindingDescriptor));
  }

  /**
   * The body binding is optional, and an absent node gives null. Otherwise only the content string
   * of the parsed expression is kept.
   */
  private String parseRequestBodyExpression(DialectDomainElement triggerParameterBindingDescriptor) {
    DialectDomainElement requestBodyExpression = getSingleObjectProperty(triggerParameterBindingDescriptor,
                                                                         REQUEST_BODY_EXPRESSION);
    if (requestBodyExpression == null) {
      return null;
    }
    return expressionParser.parseExpression(requestBodyExpression).getContent();
  }

  /**
   * Null and empty input both map to the immutable empty list, so each binding group is never
   * null. Otherwise the result is a new LinkedList in model order.
   */
  private List<TriggerParameterBindingDescriptor> parseBindings(List<DialectDomainElement> parameterBindingDescriptors) {
    if (parameterBindingDescriptors == null || parameterBindingDescriptors.isEmpty()) {
      return Collections.emptyList();
    }
    List<TriggerParameterBindingDescriptor> result = new LinkedList<>();
    for (DialectDomainElement binding : parameterBindingDescriptors) {
      result.add(parseBinding(binding));
    }
    return result;
  }

  /**
   * The name comes from the apiContract parameter-name property, and the value from the expression
   * content of the same node.
   */
  private TriggerParameterBindingDescriptor parseBinding(DialectDomainElement binding) {
    return new TriggerParameterBindingDescriptor(DescriptorParserUtils.parseApiContractParamName(binding),
                                                 expressionParser.parseContent(binding));
  }
}
