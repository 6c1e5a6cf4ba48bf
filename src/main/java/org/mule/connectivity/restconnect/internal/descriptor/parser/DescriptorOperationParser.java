/*
 * Turns each supported-operation node under an endpoint element of an AMF dialect model into an
 * OperationDescriptor. parseOperations walks the endpoint's supportedOperation list, and
 * parseOperation reads each field from the operation node by its property URI. Request parsing
 * goes to a DescriptorRequestParser and the skip-output-validation flag to a
 * DescriptorEncodesParser. Both helpers are created once per instance and reused for every
 * operation. Input and output schema references are resolved against the descriptor file's
 * directory and loaded as strings.
 */
package org.mule.connectivity.restconnect.internal.descriptor.parser;

import static org.mule.connectivity.restconnect.internal.descriptor.parser.DescriptorParserUtils.getSchemaContent;
import static org.mule.connectivity.restconnect.internal.descriptor.parser.DescriptorParserUtils.parseAlternativeBaseUri;
import static org.mule.connectivity.restconnect.internal.descriptor.parser.DescriptorParserUtils.parseIgnore;
import static org.mule.connectivity.restconnect.internal.descriptor.parser.DescriptorParserUtils.parseSingleBooleanOrNullProperty;
import static org.mule.connectivity.restconnect.internal.descriptor.parser.DescriptorParserUtils.parseSingleStringProperty;

import amf.client.model.domain.DialectDomainElement;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.mule.connectivity.restconnect.exception.ModelGenerationException;
import org.mule.connectivity.restconnect.internal.descriptor.model.OperationDescriptor;

public class DescriptorOperationParser {

  /**
   * Property URIs are matched as exact strings, so each constant must equal the vocabulary term
   * used in the descriptor.
   */
  private static final String API_CONTRACT_SUPPORTED_OPERATION = "http://a.ml/vocabularies.restc/apiContract#supportedOperation";
  private static final String API_CONTRACT_METHOD = "http://a.ml/vocabularies.restc/apiContract#method";

  private static final String REST_CONNECT_OPERATION_NAME = "http://a.ml/vocabularies/restConnect#operationName";
  private static final String REST_CONNECT_OPERATION_DESCRIPTION =
      "http://a.ml/vocabularies/restConnect#operationDescription";
  private static final String REST_CONNECT_DEFAULT_INPUT_MEDIA_TYPE = "http://a.ml/vocabularies/restConnect#inputMediaType";
  private static final String REST_CONNECT_DEFAULT_OUTPUT_MEDIA_TYPE = "http://a.ml/vocabularies/restConnect#outputMediaType";
  private static final String REST_CONNECT_INPUT_TYPE = "http://a.ml/vocabularies/restConnect#inputType";
  private static final String REST_CONNECT_OUTPUT_TYPE = "http://a.ml/vocabularies/restConnect#outputType";
  private static final String REST_CONNECT_PAGINATION = "http://a.ml/vocabularies/restConnect#paginationReference";
  private static final String REST_CONNECT_VOID_OPERATION = "http://a.ml/vocabularies/restConnect#voidOperation";
  private static final String QUERY_PARAM_ARRAY_FORMAT = "http://a.ml/vocabularies/restConnect#queryParameterArrayFormat";

  private DescriptorRequestParser descriptorRequestParser;
  private DescriptorEncodesParser descriptorEncodesParser;

  public DescriptorOperationParser() {
    this.descriptorRequestParser = new DescriptorRequestParser();
    this.descriptorEncodesParser = new DescriptorEncodesParser();
  }

  /**
   * Returns one descriptor per supported operation, in the order the model lists them, and an
   * empty list when there are none. A ModelGenerationException from any operation propagates, so
   * no partial list is returned.
   */
  public List<OperationDescriptor> parseOperations(DialectDomainElement endpointElement,
                                                   Path descriptorFilePath)
      throws ModelGenerationException {
    List<OperationDescriptor> operationDescriptors = new ArrayList<>();
    for (DialectDomainElement x : getSupportedOperations(endpointElement)) {
      operationDescriptors.add(parseOperation(x, descriptorFilePath));
    }
    return operationDescriptors;
  }

  private OperationDescriptor parseOperation(DialectDomainElement operationElement, Path descriptorFilePath)
      throws ModelGenerationException {
    // Relative paths in the descriptor are resolved against this directory. For a path with no
    // parent component, getParent returns null, and that null is passed on to the request and
    // schema readers.
    Path descriptorDirectory = descriptorFilePath.getParent();
    // Arguments are positional and several neighbouring ones are Strings, so their order must
    // match the OperationDescriptor constructor exactly or values land in the wrong fields without
    // a compile error.
    return new OperationDescriptor(getMethod(operationElement),
                                   getName(operationElement),
                                   getDescription(operationElement),
                                   getDefaultInputMediaType(operationElement),
                                   getDefaultOutputMediaType(operationElement),
                                   descriptorRequestParser.parseRequest(operationElement, descriptorDirectory),
                                   parseIgnore(operationElement),
                                   parseAlternativeBaseUri(operationElement),
                                   getPagination(operationElement),
                                   descriptorEncodesParser.parseSkipOutputTypeValidation(operationElement),
                                   parseVoidOperation(operationElement),
                                   getInputTypeSchema(operationElement, descriptorDirectory),
                                   getOutputTypeSchema(operationElement, descriptorDirectory),
                                   getQueryParamArrayFormat(operationElement));
  }

  private List<DialectDomainElement> getSupportedOperations(DialectDomainElement endpointElement) {
    return endpointElement.getObjectPropertyUri(API_CONTRACT_SUPPORTED_OPERATION);
  }

  /**
   * Returns a boxed Boolean, leaving room for null when the property is absent instead of forcing
   * false.
   */
  private Boolean parseVoidOperation(DialectDomainElement operationElement) {
    return parseSingleBooleanOrNullProperty(operationElement, REST_CONNECT_VOID_OPERATION);
  }

  /**
   * Public, so a caller can read an operation's HTTP method without building the whole descriptor.
   */
  public String getMethod(DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, API_CONTRACT_METHOD);
  }

  private String getDescription(DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, REST_CONNECT_OPERATION_DESCRIPTION);
  }

  private String getName(DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, REST_CONNECT_OPERATION_NAME);
  }

  private String getDefaultInputMediaType(DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, REST_CONNECT_DEFAULT_INPUT_MEDIA_TYPE);
  }

  /**
   * Reads the schema path property, then loads that file relative to descriptorDirectory. What an
   * absent path yields is decided by getSchemaContent.
   */
  private String getInputTypeSchema(DialectDomainElement operationElement,
                                    Path descriptorDirectory)
      throws ModelGenerationException {
    String inputSchemaPath = parseSingleStringProperty(operationElement, REST_CONNECT_INPUT_TYPE);
    return getSchemaContent(descriptorDirectory, inputSchemaPath);
  }

  /**
   * Same steps as getInputTypeSchema, applied to the output type property.
   */
  private String getOutputTypeSchema(DialectDomainElement operationElement,
                                     Path descriptorDirectory)
      throws ModelGenerationException {
    String outputSchemaPath = parseSingleStringProperty(operationElement, REST_CONNECT_OUTPUT_TYPE);
    return DescriptorParserUtils.getSchemaContent(descriptorDirectory, outputSchemaPath);
  }

  private String getDefaultOutputMediaType(DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, REST_CONNECT_DEFAULT_OUTPUT_MEDIA_TYPE);
  }

  /**
   * Returns the pagination reference as a raw name; it is not resolved against any pagination
   * definition here.
   */
  private String getPagination(DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, REST_CONNECT_PAGINATION);
  }

  /**
   * Kept as the raw string from the descriptor, with no check against known formats at this point.
   */
  private String getQueryParamArrayFormat(DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, QUERY_PARAM_ARRAY_FORMAT);
  }
}
