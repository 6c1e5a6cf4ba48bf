/*
 * Builds TriggerDescriptor objects from the triggers list on a descriptor's encodes element. For
 * each trigger node, parseTrigger reads name, path, method, display name and description directly.
 * Sub-nodes go to helper parsers held in static fields and shared by all instances: parameters,
 * parameter bindings, watermark, and expressions for items and identity. The HTTP method is
 * mandatory, and a missing one throws NullPointerException. Absent bindings, items or identity
 * nodes yield null, and absent parameters yield an empty list.
 */
package org.mule.connectivity.restconnect.internal.descriptor.parser;

import static java.util.Objects.requireNonNull;
import static org.mule.connectivity.restconnect.internal.descriptor.parser.DescriptorParserUtils.parseSingleStringProperty;

import amf.client.model.domain.DialectDomainElement;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.mule.connectivity.restconnect.internal.descriptor.model.ExpressionDescriptor;
import org.mule.connectivity.restconnect.internal.descriptor.model.HttpMethodDescriptor;
import org.mule.connectivity.restconnect.internal.descriptor.model.TriggerDescriptor;
import org.mule.connectivity.restconnect.internal.descriptor.model.TriggerParameterBindingsDescriptor;
import org.mule.connectivity.restconnect.internal.descriptor.model.TriggerParameterDescriptor;
import org.mule.connectivity.restconnect.internal.descriptor.model.TriggerWatermarkDescriptor;

public class DescriptorTriggerParser {

  private static final String AML_API_CONTRACT_METHOD = "http://a.ml/vocabularies.restc/apiContract#method";
  private static final String AML_REST_CONNECT_TRIGGERS = "http://a.ml/vocabularies/restConnect#triggers";
  private static final String AML_REST_CONNECT_TRIGGER_PARAMETERS =
      "http://a.ml/vocabularies/restConnect#triggerParameters";
  private static final String AML_REST_CONNECT_TRIGGER_WATERMARK =
      "http://a.ml/vocabularies/restConnect#triggerWatermark";
  private static final String AML_REST_CONNECT_TRIGGER_BINDINGS =
      "http://a.ml/vocabularies/restConnect#triggerParameterBindings";
  private static final String AML_REST_CONNECT_TRIGGER_ITEMS = "http://a.ml/vocabularies/restConnect#triggerItems";
  private static final String AML_REST_CONNECT_TRIGGER_IDENTITY =
      "http://a.ml/vocabularies/restConnect#triggerIdentity";
  private static final String AML_REST_CONNECT_TRIGGER_ITEMS_EXTRACTION =
      "http://a.ml/vocabularies/restConnect#triggerItemsExtraction";
  private static final String AML_REST_CONNECT_TRIGGER_IDENTITY_EXTRACTION =
      "http://a.ml/vocabularies/restConnect#triggerIdentityExtraction";

  private static final DescriptorTriggerWatermarkParser watermarkParser = new DescriptorTriggerWatermarkParser();
  private static final DescriptorTriggerParametersParser parameterParser = new DescriptorTriggerParametersParser();
  private static final DescriptorTriggerParameterBindingParser bindingParser =
      new DescriptorTriggerParameterBindingParser();
  private static final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();

  /**
   * A null or empty triggers property gives the immutable empty list. Otherwise there is one
   * descriptor per node in model order, and any exception from a single trigger aborts the whole
   * list.
   */
  public List<TriggerDescriptor> parseTriggers(DialectDomainElement encodes) {
    List<DialectDomainElement> triggerDescriptors = encodes.getObjectPropertyUri(AML_REST_CONNECT_TRIGGERS);
    if (triggerDescriptors == null || triggerDescriptors.isEmpty()) {
      return Collections.emptyList();
    }

    List<TriggerDescriptor> result = new LinkedList<>();
    for (DialectDomainElement triggerDescriptor : triggerDescriptors) {
      result.add(parseTrigger(triggerDescriptor));
    }
    return result;
  }

  /**
   * Arguments are positional and must follow the TriggerDescriptor constructor order. Several of
   * them are Strings, so a swap compiles without complaint.
   */
  private TriggerDescriptor parseTrigger(DialectDomainElement triggerDescriptor) {
    return new TriggerDescriptor(DescriptorParserUtils.parseCoreName(triggerDescriptor),
                                 DescriptorParserUtils.parseApiContractPath(triggerDescriptor),
                                 parseMethod(triggerDescriptor),
                                 DescriptorParserUtils.parseFriendlyName(triggerDescriptor),
                                 DescriptorParserUtils.parseCoreDescription(triggerDescriptor),
                                 parseParameters(triggerDescriptor),
                                 parseParameterBindings(triggerDescriptor),
                                 parseWatermark(triggerDescriptor),
                                 parseItemsExpression(triggerDescriptor),
                                 parseIdentityExpression(triggerDescriptor));
  }

  /**
   * Identity sits two levels deep, under trigger, then triggerIdentity, then
   * triggerIdentityExtraction. A missing triggerIdentity node gives null. Otherwise the content of
   * the expression parsed from the inner extraction node is returned.
   */
  private String parseIdentityExpression(DialectDomainElement triggerDescriptor) {
    DialectDomainElement itemsDescriptor =
        DescriptorParserUtils.getSingleObjectProperty(triggerDescriptor, AML_REST_CONNECT_TRIGGER_IDENTITY);
    if (itemsDescriptor == null) {
      return null;
    }
    ExpressionDescriptor expressionDescriptor =
        expressionParser.parseExpression(DescriptorParserUtils.getSingleObjectProperty(itemsDescriptor,
                                                                                       AML_REST_CONNECT_TRIGGER_IDENTITY_EXTRACTION));
    return expressionDescriptor.getContent();
  }

  /**
   * Same two-level lookup as parseIdentityExpression, under triggerItems and then
   * triggerItemsExtraction.
   */
  private String parseItemsExpression(DialectDomainElement triggerDescriptor) {
    DialectDomainElement itemsDescriptor =
        DescriptorParserUtils.getSingleObjectProperty(triggerDescriptor, AML_REST_CONNECT_TRIGGER_ITEMS);
    if (itemsDescriptor == null) {
      return null;
    }
    ExpressionDescriptor expressionDescriptor =
        expressionParser.parseExpression(DescriptorParserUtils.getSingleObjectProperty(itemsDescriptor,
                                                                                       AML_REST_CONNECT_TRIGGER_ITEMS_EXTRACTION));
    return expressionDescriptor.getContent();
  }

  /**
   * The watermark node is passed to watermarkParser even when absent (null), so how a missing
   * watermark is handled is decided there.
   */
  private TriggerWatermarkDescriptor parseWatermark(DialectDomainElement triggerDescriptor) {
    DialectDomainElement watermarkDescriptor =
        DescriptorParserUtils.getSingleObjectProperty(triggerDescriptor, AML_REST_CONNECT_TRIGGER_WATERMARK);
    return watermarkParser.parseWatermark(watermarkDescriptor);

  }

  /**
   * requireNonNull makes a missing method property fail at once with NullPointerException. A
   * present string is then mapped through HttpMethodDescriptor.forName.
   */
  private HttpMethodDescriptor parseMethod(DialectDomainElement triggerDescriptor) {
    return HttpMethodDescriptor.forName(requireNonNull(parseSingleStringProperty(triggerDescriptor,
                                                                                 AML_API_CONTRACT_METHOD)));
  }

  /**
   * The property list goes straight to parameterParser, which turns a null list into an empty one.
   */
  private List<TriggerParameterDescriptor> parseParameters(DialectDomainElement triggerDescriptor) {
    return parameterParser.parseParameters(triggerDescriptor.getObjectPropertyUri(AML_REST_CONNECT_TRIGGER_PARAMETERS));
  }

  /**
   * Only a single bindings node is read, and when it is absent bindingParser returns null.
   */
  private TriggerParameterBindingsDescriptor parseParameterBindings(DialectDomainElement triggerDescriptor) {
    return bindingParser
        .parseParameterBindings(DescriptorParserUtils.getSingleObjectProperty(triggerDescriptor,
                                                                              AML_REST_CONNECT_TRIGGER_BINDINGS));
  }

}
