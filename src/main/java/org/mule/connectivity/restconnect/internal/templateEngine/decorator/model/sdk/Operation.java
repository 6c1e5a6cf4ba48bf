/*
 * Turns one model operation into a template-ready view used to generate a single SDK operation
 * class. The constructor converts the names to camel case and maps URI, query and header
 * parameters to Parameter entities. It wraps any request body metadata in Content, and writes the
 * response schema to the resources path when the response type is not primitive. The getters feed
 * the Velocity template that generate applies.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.sdk;

import com.google.common.base.CaseFormat;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.velocity.VelocityContext;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;
import org.mule.connectivity.restconnect.internal.util.FileGenerationUtils;

public class Operation extends ExtensionEntity {

  private final String name;
  private final String httpMethod;
  private final String relativePath;
  private final String summary;
  private final String lowerCaseName;
  private final List<Parameter> pathParameters;
  private final List<Parameter> queryParameters;
  private final List<Parameter> headers;
  private final Content content;
  private String resultSchemaFile;
  private String resultSchemaType;

  public Operation(org.mule.connectivity.restconnect.internal.model.operation.Operation operation,
                   Path sourcesPath,
                   Path resourcesPath,
                   VelocityContext velocityContext) {
    super(sourcesPath, resourcesPath, velocityContext);

    // Hyphens become underscores and the result is read as UPPER_UNDERSCORE, so "PAGE-SIZE"
    // becomes the Java name "pageSize". The external name is kept for the HTTP side.
    Function<org.mule.connectivity.restconnect.internal.model.parameter.Parameter, Parameter> fromModel =
        p -> new Parameter(CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, p.getInternalName().replace("-", "_")),
                           p.getTypeDefinition(), sourcesPath, resourcesPath, velocityContext).withExternalName(p.getExternalName());

    // A canonical name such as "GET_USERS" gives name "GetUsers" here and lowerCaseName "getUsers"
    // on the next line.
    this.name = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, operation.getCanonicalName());
    this.lowerCaseName = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, operation.getCanonicalName());
    this.httpMethod = operation.getHttpMethod().toLowerCase();
    this.relativePath = operation.getUri();

    // Backslashes, quotes and newlines are escaped so the summary can sit inside a Java string
    // literal in the generated source; a missing description stays null.
    this.summary = Optional.ofNullable(operation.getDescription())
        .map(d -> d.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n"))
        .orElse(null);

    this.pathParameters = operation.getUriParameters().stream().map(fromModel).collect(Collectors.toList());
    this.queryParameters = operation.getQueryParameters().stream().map(fromModel).collect(Collectors.toList());
    this.headers = operation.getHeaders().stream().map(fromModel).collect(Collectors.toList());

    // This depends on lowerCaseName already being assigned above. Content is null when the
    // operation has no request body metadata.
    this.content = Optional.ofNullable(operation.getInputMetadata())
        .map(t -> new Content(this.lowerCaseName,
                              t,
                              sourcesPath,
                              resourcesPath,
                              resourcesPath,
                              velocityContext))
        .orElse(null);

    // A schema file is written only for non-primitive output. For missing or primitive output,
    // both result fields stay null.
    if (operation.getOutputMetadata() != null && !(operation.getOutputMetadata().getSource() instanceof PrimitiveTypeSource)) {
      this.resultSchemaFile = Optional.ofNullable(operation.getOutputMetadata())
          .map(TypeDefinition::getSource)
          .map(s -> FileGenerationUtils.writeSchema(s, String.format("%s-schema", this.name), resourcesPath))
          .orElse(null);
      // The type is the text after the last dot of the schema file name, converted from lowerCamel
      // to UPPER_UNDERSCORE, e.g. "json" becomes "JSON". A name with no dot is used whole.
      this.resultSchemaType = Optional.ofNullable(this.resultSchemaFile).map(f -> CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, f.substring(f.lastIndexOf(".") + 1))).orElse(null);
    }
  }

  public String getName() {
    return name;
  }

  public String getSummary() {
    return summary;
  }

  public String getHttpMethod() {
    return httpMethod;
  }

  public String getLowerCaseName() {
    return lowerCaseName;
  }

  public String getRelativePath() {
    return relativePath;
  }

  public List<Parameter> getPathParameters() {
    return pathParameters;
  }

  public List<Parameter> getQueryParameters() {
    return queryParameters;
  }

  public List<Parameter> getHeaders() {
    return headers;
  }

  public Content getContent() {
    return content;
  }

  public String getResultSchemaFile() {
    return resultSchemaFile;
  }

  public String getResultSchemaType() {
    return resultSchemaType;
  }

  /**
   * The order is path, then query, then headers, with the request body Content appended last only
   * when it exists.
   */
  public List<Parameter> getParameters() {
    return Stream
        .concat(Stream
                    .concat(pathParameters.stream(), queryParameters.stream()), Stream.concat(headers.stream(),
                                                                                              Optional.ofNullable(content)
                                                                                                  .map(Stream::of)
                                                                                                  .orElseGet(Stream::empty)))
        .collect(Collectors.toList());
  }


  @Override
  public void generate() {
    // For example, name "GetUsers" renders to internal/operation/GetUsersOperation.java.
    applyTemplate("templates/sdk/operation/Operation.vm", String.format("internal/operation/%sOperation.java", name));
  }

}
