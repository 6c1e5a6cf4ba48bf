/*
 * Builds a trigger watermark descriptor from an AML dialect element by reading two of its
 * properties. A nested object holds the extraction expression, which goes through the expression
 * parser and keeps only its content. A string property names the data type, which
 * DataTypeDescriptor.forName resolves.
 */
package org.mule.connectivity.restconnect.internal.descriptor.parser;

import static org.mule.connectivity.restconnect.internal.descriptor.parser.DescriptorParserUtils.getSingleObjectProperty;
import static org.mule.connectivity.restconnect.internal.descriptor.parser.DescriptorParserUtils.parseSingleStringProperty;

import amf.client.model.domain.DialectDomainElement;

import org.mule.connectivity.restconnect.internal.descriptor.model.DataTypeDescriptor;
import org.mule.connectivity.restconnect.internal.descriptor.model.TriggerWatermarkDescriptor;

public class DescriptorTriggerWatermarkParser {

  /**
   * Vocabulary IRIs that select the two properties read from the element.
   */
  private static final String AML_REST_CONNECT_TRIGGER_WATERMARK_EXTRACTION = "http://a.ml/vocabularies/restConnect#triggerWatermarkExtraction";
  private static final String AML_REST_CONNECT_TRIGGER_WATERMARK_TYPE = "http://a.ml/vocabularies/restConnect#triggerWatermarkType";

  /**
   * One static parser shared by every instance of this class.
   */
  private static final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();

  public TriggerWatermarkDescriptor parseWatermark(DialectDomainElement triggerWatermarkDescriptor) {
    // A missing watermark element gives a null descriptor rather than an error.
    if (triggerWatermarkDescriptor == null) {
      return null;
    }
    return new TriggerWatermarkDescriptor(parseExtractionExpression(triggerWatermarkDescriptor),
                                          parseDataType(triggerWatermarkDescriptor));
  }

  private String parseExtractionExpression(DialectDomainElement triggerWatermarkDescriptor) {
    DialectDomainElement singleObjectProperty =
        getSingleObjectProperty(triggerWatermarkDescriptor, AML_REST_CONNECT_TRIGGER_WATERMARK_EXTRACTION);
    // Only the expression's text content is kept.
    return expressionParser.parseExpression(singleObjectProperty).getContent();
  }

  private DataTypeDescriptor parseDataType(DialectDomainElement triggerWatermarkDescriptor) {
    return DataTypeDescriptor.forName(parseSingleStringProperty(triggerWatermarkDescriptor, AML_REST_CONNECT_TRIGGER_WATERMARK_TYPE));
  }

}
