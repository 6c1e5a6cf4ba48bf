/*
 * Builds the API model from a spec file using the AMF library. The constructor picks a parser for
 * the format (RAML 1.0, or OAS 2.0 in JSON or YAML), parses the file, optionally validates it,
 * resolves it, and keeps the WebApi that the document encodes. The builder methods then read the
 * name, description, schemes, first server URL and endpoints from that WebApi into the inherited
 * fields. Order matters: webApi must be set before any builder runs, and protocols must be built
 * before baseUri, which receives them. Parse, validation and resolution failures surface as
 * InvalidSourceException.
 */
package org.mule.connectivity.restconnect.internal.webapi.parser.amf;

import amf.ProfileNames;
import amf.client.AMF;
import amf.client.environment.DefaultEnvironment;
import amf.client.environment.Environment;
import amf.client.model.document.BaseUnit;
import amf.client.model.document.Document;
import amf.client.model.domain.EndPoint;
import amf.client.model.domain.Operation;
import amf.client.model.domain.Server;
import amf.client.model.domain.WebApi;
import amf.client.parse.Oas20Parser;
import amf.client.parse.Oas20YamlParser;
import amf.client.parse.Parser;
import amf.client.parse.Raml10Parser;
import amf.client.validate.ValidationReport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.mule.connectivity.restconnect.api.SpecFormat;
import org.mule.connectivity.restconnect.exception.InvalidSourceException;
import org.mule.connectivity.restconnect.exception.ModelGenerationException;
import org.mule.connectivity.restconnect.internal.connectormodel.Protocol;
import org.mule.connectivity.restconnect.internal.connectormodel.uri.BaseUri;
import org.mule.connectivity.restconnect.internal.util.AMFWrapper;
import org.mule.connectivity.restconnect.internal.webapi.model.APIModel;
import org.mule.connectivity.restconnect.internal.webapi.model.APIOperationModel;
import org.mule.connectivity.restconnect.internal.webapi.parser.amf.resourceloader.AMFExchangeDependencyResourceLoader;

public class AMFAPIModel extends APIModel {


    private final SpecFormat specFormat;

    private final WebApi webApi;

    public AMFAPIModel(File apiSpec, String rootDir, SpecFormat specFormat, boolean skipValidations) throws ModelGenerationException {
        // Called before any parser is created, so it runs ahead of every AMF call in this
        // constructor.
        AMFWrapper.initialize();

        this.specFormat = specFormat;
        // getParser runs outside getWebApi's try block, so an unsupported format escapes as
        // IllegalArgumentException rather than InvalidSourceException.
        this.webApi = getWebApi(getParser(specFormat, rootDir), apiSpec.toPath(), skipValidations);
        this.apiName = buildApiName();
        this.description = buildDescription();
        this.protocols = buildProtocols();
        // Uses the protocols assigned on the previous line, so these two assignments cannot be
        // swapped.
        this.baseUri = buildBaseUri(this.protocols);
        this.operationsModel = buildOperationsModel();
    }

    /*
     * Builders
     */

    private String buildApiName() {
        return webApi.name().value();
    }

    private String buildDescription() {
        // A missing description becomes an empty string rather than null.
        return webApi.description().nonEmpty() ? webApi.description().value() : "";
    }

    private BaseUri buildBaseUri(List<Protocol> supportedProtocols) {
        // When the spec has no version, null is passed through to BaseUri.
        String apiVersion = webApi.version() != null ? webApi.version().value() : null;
        String baseUri = null;

        // Takes the first server with a non-empty URL; servers with empty URLs are skipped. If
        // there is none, BaseUri receives a null URI.
        Server server = webApi.servers().stream()
                .filter(x -> x.url().nonEmpty())
                .findFirst().orElse(null);

        if (server != null) {
            baseUri = server.url().value();
        }

        return new BaseUri(baseUri, apiVersion, supportedProtocols);
    }

    private List<Protocol> buildProtocols() {
        // Produces one Protocol per declared scheme, in declaration order; an empty list results
        // when the spec declares no schemes.
        return webApi.schemes().stream()
                .map(x -> Protocol.getFromString(x.value()))
                .collect(Collectors.toList());
    }

    /**
     * Walks the endpoints in order and each endpoint's operations in order, creating one operation
     * model for each. Any ModelGenerationException thrown while building an operation, such as an
     * unsupported security scheme, aborts construction of the whole API model.
     */
    private List<APIOperationModel> buildOperationsModel() throws ModelGenerationException {
        List<APIOperationModel> operationsModel = new ArrayList<>();

        for (EndPoint endPoint : webApi.endPoints()) {

            for (Operation operation : endPoint.operations()) {
                operationsModel.add(new AMFOperationModel(endPoint, operation));
            }
        }
        return operationsModel;
    }

    /*
     * AMF Stuff
     */

    private Parser getParser(SpecFormat format, String rootDir) {
        // The default environment is extended with a resource loader built from rootDir, and
        // whichever parser is chosen below uses this environment.
        Environment env = DefaultEnvironment.apply().add(new AMFExchangeDependencyResourceLoader(rootDir));

        if (format.equals(SpecFormat.RAML)) {
            return new Raml10Parser(env);
        }
        if (format.equals(SpecFormat.JSON_OAS)) {
            return new Oas20Parser(env);
        }
        if (format.equals(SpecFormat.YAML_OAS)) {
            return new Oas20YamlParser(env);
        }
        throw new IllegalArgumentException("Spec format " + format.getName() + " not supported");
    }

    private WebApi getWebApi(Parser parser, Path path, boolean skipValidations) throws InvalidSourceException {
        // The raw file text is checked before parsing, so a RAML 0.8 spec is rejected with a clear
        // message instead of an AMF parse error.
        if (isRaml08(path.toAbsolutePath())) {
            throw new InvalidSourceException("RAML 0.8 is not supported.");
        }

        Document ramlDocument;
        try {
            ramlDocument = parseFile(parser, "file://" + path.toAbsolutePath().toString());
            if (!skipValidations) {
                // Validation runs on the unresolved document, before resolve replaces it.
                validate(ramlDocument, specFormat);
            }
            ramlDocument = resolve(ramlDocument, specFormat);
        } catch (Exception e) {
            throw new InvalidSourceException("Invalid Spec: Error in AMF: " + e.getMessage() + ".", e);
        }
        return getWebApi(ramlDocument);
    }

    private Document resolve(Document ramlDocument, SpecFormat specFormat) {
        if (specFormat.equals(SpecFormat.RAML)) {
            return (Document) AMF.resolveRaml10(ramlDocument);
        }
        if (specFormat.equals(SpecFormat.JSON_OAS) || specFormat.equals(SpecFormat.YAML_OAS)) {
            return (Document) AMF.resolveOas20(ramlDocument);
        }
        throw new IllegalArgumentException("Unrecognised spec format");
    }

    private void validate(Document ramlDocument, SpecFormat specFormat) throws ExecutionException, InterruptedException, InvalidSourceException {
        if (specFormat.equals(SpecFormat.RAML)) {
            // Blocks until AMF validation finishes. A non-conforming report is turned into text
            // and becomes the exception message.
            ValidationReport report = (ValidationReport) AMF.validate(ramlDocument, ProfileNames.RAML(), ProfileNames.AMF().messageStyle()).get();
            if (!report.conforms()) {
                throw new InvalidSourceException(report.toString());
            }
        } else if (specFormat.equals(SpecFormat.JSON_OAS) || specFormat.equals(SpecFormat.YAML_OAS)) {
            ValidationReport report = (ValidationReport) AMF.validate(ramlDocument, ProfileNames.OAS(), ProfileNames.AMF().messageStyle()).get();
            if (!report.conforms()) {
                throw new InvalidSourceException(report.toString());
            }
        } else {
            throw new IllegalArgumentException("Unrecognised spec format");
        }
    }

    private WebApi getWebApi(Document document) {
        // Casts the encoded element to WebApi without a check, so the document is expected to
        // encode a web API.
        return (WebApi) document.encodes();
    }

    private Document parseFile(Parser parser, String url) {
        return handleFuture(parser.parseFileAsync(url));
    }

    /**
     * Waits for the asynchronous parse to finish. Failures are rethrown unchecked, and getWebApi
     * then converts them to InvalidSourceException.
     */
    private Document handleFuture(CompletableFuture<BaseUnit> future) {
        try {
            return ((Document) future.get());
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occurred while parsing the api. Message: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            // Restores the thread's interrupt flag before rethrowing, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException("An error occurred while parsing the api. Message: " + e.getMessage(), e);
        }
    }

    private boolean isRaml08(Path specPath) throws InvalidSourceException {
        String content;

        try {
            // Reads the whole file into memory as UTF-8. An unreadable file is reported as
            // InvalidSourceException before any parsing starts.
            content = new String(Files.readAllBytes(specPath), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new InvalidSourceException("Could not load raml file content", e);
        }

        // Only an exact "#%RAML 0.8" prefix at the very start of the file counts. Leading
        // whitespace or a byte order mark means the check does not match.
        return content.startsWith("#%RAML 0.8");
    }

}
