/*
 * Reads the optional test-connection block of a descriptor element into a
 * TestConnectionDescriptor. Path, method and media type are single string properties, and valid
 * status codes are collected into a set. Response validations are delegated to a
 * response-validation parser held in a static field. A missing block produces null rather than a
 * descriptor.
 */
package org.mule.connectivity.restconnect.internal.descriptor.parser;

import static org.mule.connectivity.restconnect.internal.descriptor.parser.DescriptorParserUtils.parseSingleStringProperty;

import amf.client.model.domain.DialectDomainElement;
import amf.core.model.domain.AmfArray;
import amf.core.model.domain.AmfElement;
import amf.core.parser.Value;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.validation.constraints.NotNull;

import org.mule.connectivity.restconnect.internal.descriptor.model.TestConnectionDescriptor;

import scala.collection.Iterator;

public class DescriptorTestConnectionParser {

  private static final String REST_CONNECT_TEST_CONNECTION =
      "http://a.ml/vocabularies/restConnect#testConnection";
  private static final String REST_CONNECT_TEST_CONNECTION_PATH =
      "http://a.ml/vocabularies/restConnect#testConnectionPath";
  private static final String REST_CONNECT_TEST_CONNECTION_METHOD =
      "http://a.ml/vocabularies/restConnect#testConnectionMethod";
  private static final String REST_CONNECT_TEST_CONNECTION_STATUS_CODES =
      "http://a.ml/vocabularies/restConnect#testConnectionValidStatusCodes";
  private static final String REST_CONNECT_TEST_CONNECTION_MEDIA_TYPE =
      "http://a.ml/vocabularies/restConnect#testConnectionMediaType";
  /**
   * Static, so every instance of this parser shares the same delegate.
   */
  private static final DescriptorTestConnectionResponseValidationParser responseValidationParser =
      new DescriptorTestConnectionResponseValidationParser();

  /**
   * Only the first testConnection node is read, and any further ones are ignored. Returns null
   * when there is none, so callers must check for null before use.
   */
  public TestConnectionDescriptor parseTestConnection(DialectDomainElement parentElement) {
    final DialectDomainElement testConnectionElement =
        parentElement.getObjectPropertyUri(REST_CONNECT_TEST_CONNECTION).stream().findFirst().orElse(null);
    if (testConnectionElement == null) {
      return null;
    }
    return new TestConnectionDescriptor(getPath(testConnectionElement),
                                        getMethod(testConnectionElement),
                                        getValidStatusCodes(testConnectionElement),
                                        getMediaType(testConnectionElement),
                                        responseValidationParser.parseResponseValidations(testConnectionElement));
  }

  private String getPath(@NotNull DialectDomainElement testConnectionElement) {
    return parseSingleStringProperty(testConnectionElement, REST_CONNECT_TEST_CONNECTION_PATH);
  }

  private String getMethod(@NotNull DialectDomainElement testConnectionElement) {
    return parseSingleStringProperty(testConnectionElement, REST_CONNECT_TEST_CONNECTION_METHOD);
  }

  /**
   * Handles only the case where the first scalar is an AMF Value wrapping an AmfArray. Each array
   * element's toString is added to a HashSet, so duplicate codes collapse into one entry. No
   * property, or any other shape, gives the immutable empty set.
   */
  private Set<String> getValidStatusCodes(@NotNull DialectDomainElement testConnectionElement) {

    List<Object> validStatusCodes = testConnectionElement.getScalarByPropertyUri(REST_CONNECT_TEST_CONNECTION_STATUS_CODES);

    if (!validStatusCodes.isEmpty()) {
      if (validStatusCodes.get(0) instanceof Value && ((Value) validStatusCodes.get(0)).value() instanceof AmfArray) {

        Set<String> result = new HashSet<>();
        AmfArray amfArray = ((AmfArray) ((Value) validStatusCodes.get(0)).value());

        // values() is a Scala collection, hence the Scala iterator instead of a Java loop.
        Iterator<AmfElement> iterator = amfArray.values().iterator();

        while (iterator.hasNext()) {
          result.add(iterator.next().toString());
        }

        return result;
      }
    }
    return Collections.emptySet();
  }

  private String getMediaType(@NotNull DialectDomainElement testConnectionElement) {
    return parseSingleStringProperty(testConnectionElement, REST_CONNECT_TEST_CONNECTION_MEDIA_TYPE);
  }

}
