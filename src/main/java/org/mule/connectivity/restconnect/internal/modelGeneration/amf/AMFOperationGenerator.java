/*
 * Maps one AMF endpoint and operation onto an OperationBuilder, field by field, and returns the
 * built Operation. Names come from the operation, the path from the endpoint, and the URI, query
 * and header parameters from the request. Input metadata comes from the request payloads and
 * output metadata from the first 2xx response, both through AMFTypeDefinitionFactory. Security
 * schemes are resolved with the whole WebApi in view, as well as the endpoint and operation. The
 * same JSON schema pool is passed to every step, so a caller that reuses one pool across
 * operations gets one type definition for each equal JSON schema built through it.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.amf;

import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static org.mule.connectivity.restconnect.internal.model.parameter.ParameterType.HEADER;
import static org.mule.connectivity.restconnect.internal.model.parameter.ParameterType.QUERY;
import static org.mule.connectivity.restconnect.internal.model.parameter.ParameterType.URI;

import amf.apicontract.client.platform.model.domain.EndPoint;
import amf.apicontract.client.platform.model.domain.api.WebApi;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.exception.GenerationException;
import org.mule.connectivity.restconnect.internal.model.HTTPMethod;
import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.operation.OperationBuilder;
import org.mule.connectivity.restconnect.internal.modelGeneration.JsonSchemaPool;
import org.mule.connectivity.restconnect.internal.modelGeneration.amf.security.AMFSecuritySchemeFactory;
import org.mule.connectivity.restconnect.internal.modelGeneration.amf.util.AMFParserUtil;

/**
 * Builds one Operation model from an AMF operation, as RamlParserOperationGenerator does from a
 * RAML method.
 */
public class AMFOperationGenerator {

  private AMFOperationGenerator() {}

  public static Operation generateOperation(WebApi webApi, EndPoint endPoint,
                                            amf.apicontract.client.platform.model.domain.Operation operation,
                                            JsonSchemaPool jsonSchemaPool)
      throws GenerationException {
    // The friendly name is also handed to the canonical name builder below.
    String friendlyName = AMFParserUtil.getMethodDisplayName(operation);
    String annotatedName = AMFParserUtil.getAnnotatedOperationName(operation);

    // A blank annotated name falls back to the friendly name, and a blank or whitespace-only
    // description becomes null through trimToNull.
    return new OperationBuilder().withFriendlyName(friendlyName)
        .withAnnotatedDisplayName(isNotBlank(annotatedName) ? annotatedName : friendlyName)
        .withCanonicalName(AMFParserUtil.getCanonicalOperationName(endPoint, operation, friendlyName))
        .withDescription(StringUtils.trimToNull(operation.description().value()))
        .withHttpMethod(HTTPMethod.fromString(operation.method().value()))
        .withUri(endPoint.path().value())
        .withUriParams(AMFParserUtil.getParameterList(operation.request().uriParameters(), URI, jsonSchemaPool))
        .withQueryParams(AMFParserUtil.getParameterList(operation.request().queryParameters(), QUERY, jsonSchemaPool))
        .withHeaders(AMFParserUtil.getParameterList(operation.request().headers(), HEADER, jsonSchemaPool))
        .withInputMetadata(AMFTypeDefinitionFactory.buildInputMetadata(operation, jsonSchemaPool))
        .withOutputMetadata(AMFTypeDefinitionFactory.buildOutputMetadata(operation, jsonSchemaPool))
        .withSecuritySchemes(AMFSecuritySchemeFactory.getSchemesForOperation(webApi, endPoint, operation, jsonSchemaPool))
        .withUserSelectedSecuritySchemes(AMFParserUtil.isUserSelectedSecuritySchemes(endPoint, operation, webApi))
        .build();
  }
}
