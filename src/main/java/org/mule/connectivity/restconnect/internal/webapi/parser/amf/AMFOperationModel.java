/*
 * Adapts one AMF operation, together with its endpoint, into the fields of APIOperationModel. The
 * constructor fills description, path, HTTP method, name, URI, query and header parameters,
 * request and response payload types, and security schemes, in that order. Later steps read fields
 * set by earlier ones: buildName takes httpMethod and path, and the security error message uses
 * them too. Security schemes come from both the endpoint and the operation. OAuth2 schemes expand
 * into one model per flow, and an operation whose selected schemes yield no models fails
 * construction.
 */
package org.mule.connectivity.restconnect.internal.webapi.parser.amf;

import amf.client.model.StrField;
import amf.client.model.domain.AnyShape;
import amf.client.model.domain.DomainElement;
import amf.client.model.domain.EndPoint;
import amf.client.model.domain.OAuth2Settings;
import amf.client.model.domain.Operation;
import amf.client.model.domain.Parameter;
import amf.client.model.domain.ParametrizedSecurityScheme;
import amf.client.model.domain.Payload;
import amf.client.model.domain.Response;
import amf.client.model.domain.SecurityRequirement;
import amf.client.model.domain.SecurityScheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.exception.ModelGenerationException;
import org.mule.connectivity.restconnect.exception.UnsupportedSecuritySchemeException;
import org.mule.connectivity.restconnect.internal.connectormodel.HTTPMethod;
import org.mule.connectivity.restconnect.internal.connectormodel.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.webapi.model.APIOperationModel;
import org.mule.connectivity.restconnect.internal.webapi.model.APIParameterModel;
import org.mule.connectivity.restconnect.internal.webapi.model.APISecuritySchemeModel;
import org.mule.connectivity.restconnect.internal.webapi.model.APITypeModel;
import org.mule.connectivity.restconnect.internal.webapi.parser.amf.security.AMFSecuritySchemesNaming;
import org.mule.connectivity.restconnect.internal.webapi.util.OperationNamingUtils;

public class AMFOperationModel extends APIOperationModel {

    private final EndPoint endPoint;
    private final Operation operation;

    public AMFOperationModel(EndPoint endPoint, Operation operation) throws ModelGenerationException {

        this.endPoint = endPoint;
        this.operation = operation;

        this.description = buildOperationDescription();
        this.path = buildOperationPath();

        this.httpMethod = HTTPMethod.fromString(operation.method().value());
        // Needs httpMethod and path, which must already be set by the lines above.
        this.name = buildName(this.httpMethod, this.path);
        this.uriParamsModel = buildUriParamsModel();
        this.queryParamsModel = buildQueryParamsModel();
        this.headersModel = buildHeadersModel();
        this.inputMetadataModel = buildInputMetadataModels();
        this.outputMetadataModel = buildOutputMetadataModels();
        // Runs last and can throw UnsupportedSecuritySchemeException, which uses httpMethod and
        // path in its message.
        this.securitySchemesModel = buildSecuritySchemesModel();

    }

    private List<APISecuritySchemeModel> buildSecuritySchemesModel() throws ModelGenerationException {

        // Endpoint-level schemes. Security entries that are not SecurityRequirement contribute
        // nothing, and null schemes are dropped.
        final List<SecurityScheme> endPointSchemes = endPoint.security()
                .stream()
                .flatMap(AMFOperationModel::getSchemes)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());


        final List<SecurityScheme> operationSchemes = operation.security()
                .stream()
                .flatMap(AMFOperationModel::getSchemes)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // The operation-level and endpoint-level lists are both handed to selectSecuritySchemes
        // along with a new empty list, and the method decides which schemes apply.
        final List<SecurityScheme> selectedSchemes = selectSecuritySchemes(operationSchemes,
                endPointSchemes,
                new LinkedList<>());

        final List<APISecuritySchemeModel> securitySchemesModel = new ArrayList<>();

        for (SecurityScheme securityScheme : selectedSchemes) {
            // An OAuth2 scheme yields one model per flow in its settings. For example, a scheme
            // with authorization-code and client-credentials flows gives two models. The cast
            // relies on the OAuth2 type check above.
            if (AMFSecuritySchemesNaming.isOauth2(securityScheme.type().value())) {
                securitySchemesModel.addAll(((OAuth2Settings) securityScheme.settings()).flows()
                        .stream()
                        .map(x -> new AMFSecuritySchemeModel(securityScheme, x))
                        .collect(Collectors.toList()));
            } else {
                securitySchemesModel.add(new AMFSecuritySchemeModel(securityScheme));
            }
        }
        // Schemes were selected but produced no model, for instance a single OAuth2 scheme with no
        // flows. Such an operation is rejected rather than treated as unsecured.
        if (!selectedSchemes.isEmpty() && securitySchemesModel.isEmpty()) {
            throw new UnsupportedSecuritySchemeException(httpMethod.toString() + " " + path + ": None of the specified security schemes are supported.");
        }
        return securitySchemesModel;
    }

    /**
     * Maps one security entry to the schemes it references. Anything other than a
     * SecurityRequirement gives an empty stream.
     */
    private static Stream<SecurityScheme> getSchemes(DomainElement domainElement) {
        if (domainElement instanceof SecurityRequirement) {
            final SecurityRequirement securityRequirement = (SecurityRequirement) domainElement;
            return securityRequirement.schemes()
                    .stream()
                    .map(ParametrizedSecurityScheme::scheme);
        }
        return Stream.empty();
    }

    /**
     * Collects payload types from responses whose status code starts with "2", such as 200, 201 or
     * 204. Payloads from "default" responses are used only when no 2xx response produced a type.
     * For example, responses 404 and default give the default payloads, while 200 and default give
     * only the 200 payloads. Responses without a status code are ignored.
     */
    private List<APITypeModel> buildOutputMetadataModels() {
        List<APITypeModel> models = new ArrayList<>();
        List<APITypeModel> defaultModel = new ArrayList<>();
        if (operation.responses() != null) {
            for (Response response : operation.responses()) {
                if (response.statusCode().nonEmpty()) {
                    if (response.statusCode().value().startsWith("2")) {
                        models.addAll(buildAMFTypeModel(response));
                    } else if (response.statusCode().value().startsWith("default")) {
                        defaultModel.addAll(buildAMFTypeModel(response));
                    }
                }
            }
        }
        if (models.isEmpty()) {
            return defaultModel;
        }

        return models;
    }

    private List<APITypeModel> buildAMFTypeModel(Response response) {
        // Response payloads without their own media type fall back to the operation's contentType
        // list.
        return buildIOMetadataModels(response.payloads(), operation.contentType());
    }

    private List<APITypeModel> buildInputMetadataModels() {
        if (operation.request() != null) {
            // Request payloads without their own media type fall back to the operation's accepts
            // list. An operation with no request has no input types.
            return buildIOMetadataModels(operation.request().payloads(), operation.accepts());
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Builds one type model per payload, or one per global media type when the payload declares
     * none. For example, an untyped payload with globals application/json and application/xml
     * yields two models sharing its schema. When both are missing, a single model is built with
     * the payload's own media type value.
     */
    private List<APITypeModel> buildIOMetadataModels(List<Payload> payloads, List<StrField> globalMediaTypes) {
        List<APITypeModel> models = new ArrayList<>();

        if (payloads == null) {
            return models;
        }

        // The global media type strings are computed once, outside the loop, and reused for every
        // payload.
        List<String> globalMediaTypesString = globalMediaTypes.stream().map(StrField::value).collect(Collectors.toList());
        for (Payload payload : payloads) {
            if (payload.mediaType().isNullOrEmpty() && !globalMediaTypesString.isEmpty()) {
                globalMediaTypesString.forEach(x -> models.add(new AMFTypeModel((AnyShape) payload.schema(), x)));
            } else {
                models.add(new AMFTypeModel((AnyShape) payload.schema(), payload.mediaType().value()));
            }
        }

        return models;
    }

    private String buildName(HTTPMethod httpMethod, String path) {
        // The canonical name from the method and path is used when the operation has no name, a
        // blank name, or a name equal to its HTTP method ignoring case, such as "get" on a GET
        // operation.
        if (!operation.name().nonEmpty() || StringUtils.isBlank(operation.name().value()) || operation.name().value().equalsIgnoreCase(operation.method().value())) {
            return OperationNamingUtils.buildFriendlyCanonicalOperationName(httpMethod, path);
        }

        return operation.name().value();
    }

    private String buildOperationPath() {
        return endPoint.path().value();
    }

    private String buildOperationDescription() {
        // The endpoint's description is used whenever the operation's is empty, without checking
        // whether that one is empty too.
        return operation.description().nonEmpty() ? operation.description().value() : endPoint.description().value();
    }

    private List<APIParameterModel> buildUriParamsModel() {
        // Request-level URI parameters come first, then the endpoint's parameters. Duplicate names
        // are kept, not merged.
        List<APIParameterModel> list = new LinkedList<>();
        if (operation.request() != null) {
            for (Parameter x : operation.request().uriParameters()) {
                AMFParameterModel parameterModel = new AMFParameterModel(x, ParameterType.URI, false);
                list.add(parameterModel);
            }
        }
        for (Parameter x : endPoint.parameters()) {
            AMFParameterModel parameterModel = new AMFParameterModel(x, ParameterType.URI, false);
            list.add(parameterModel);
        }
        return list;
    }

    private List<APIParameterModel> buildQueryParamsModel() {
        List<APIParameterModel> list = new ArrayList<>();
        if (operation.request() != null) {
            for (Parameter x : operation.request().queryParameters()) {
                AMFParameterModel parameterModel = new AMFParameterModel(x, ParameterType.QUERY, false);
                list.add(parameterModel);
            }
        }
        return list;
    }

    private List<APIParameterModel> buildHeadersModel() {
        List<APIParameterModel> list = new ArrayList<>();
        if (operation.request() != null) {
            for (Parameter x : operation.request().headers()) {
                AMFParameterModel parameterModel = new AMFParameterModel(x, ParameterType.HEADER, false);
                list.add(parameterModel);
            }
        }
        return list;
    }
}
