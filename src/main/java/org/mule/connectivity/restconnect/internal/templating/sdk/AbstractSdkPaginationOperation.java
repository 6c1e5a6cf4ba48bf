/*
 * Generates, with JavaPoet, the parts of a paged connector operation: an int parameter for the
 * first page value, a method returning a PagingProvider of RestConnection and TypedValue<String>,
 * and a body that returns a new paging provider. The body wraps the shared request-building code
 * in a requestFactory lambda, which is passed to the provider along with the token name, the
 * initial parameter and the payload expression. The pagination model found in the constructor
 * supplies the initial value and the payload expression. Connection and callback parameters and
 * the media type annotation are switched off for these operations.
 */
package org.mule.connectivity.restconnect.internal.templating.sdk;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;

import java.nio.file.Path;
import java.util.function.Function;

import javax.inject.Inject;
import javax.lang.model.element.Modifier;

import org.mule.connectivity.restconnect.exception.TemplatingException;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorModel;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorOperation;
import org.mule.connectivity.restconnect.internal.connectormodel.pagination.InPaginationParameter;
import org.mule.connectivity.restconnect.internal.connectormodel.pagination.OutPaginationParameter;
import org.mule.connectivity.restconnect.internal.connectormodel.pagination.Pagination;
import org.mule.connectivity.restconnect.internal.connectormodel.pagination.PaginationParameter;
import org.mule.connectivity.restconnect.internal.util.JavaUtils;
import org.mule.connectors.restconnect.commons.api.connection.RestConnection;
import org.mule.connectors.restconnect.commons.internal.util.RestRequestBuilder;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;

public abstract class AbstractSdkPaginationOperation extends AbstractSdkOperation implements SdkPaginationStrategy{

  /**
   * Name of the pagination parameter whose value extraction holds the expression that selects each
   * page's payload from the response.
   */
  public static final String PAGING_RESPONSE_EXPRESSION = "pagingResponseExpression";

  private final Pagination pagination;

  public abstract String getInitialPagingParameterSummary();

  public AbstractSdkPaginationOperation(Path outputDir, ConnectorModel connectorModel,
                                        SdkConnector sdkConnector, ConnectorOperation operation)
      throws TemplatingException {
    super(outputDir, connectorModel, sdkConnector, operation);

    // The operation names its pagination, and the connector model resolves that name;
    // getInitialValue and getPayloadExpression read the result.
    this.pagination = connectorModel.getPagination(operation.getPagination());
  }

  /**
   * The connection reaches the generated code as the argument of the requestFactory lambda, so the
   * method itself takes no connection parameter.
   */
  @Override
  protected boolean requiresConnectionParameter() {
    return false;
  }

  @Override
  protected boolean requiresCallbackParameter() {
    return false;
  }

  @Override
  protected boolean requiresMediaTypeAnnotation() {
    return false;
  }

  public Pagination getPagination() {
    return pagination;
  }

  public AnnotationSpec buildSummaryAnnotation() {
    // The summary text is abbreviated by JavaUtils.abbreviateText before being placed in the
    // annotation.
    return AnnotationSpec.builder(Summary.class).addMember("value", "$S",
                                                           JavaUtils.abbreviateText(getInitialPagingParameterSummary())).build();
  }

  public AnnotationSpec buildDefaultAnnotation() {
    // The default is emitted as a string literal, for example "0" when the pagination has no
    // parameter with the initial parameter's name.
    return AnnotationSpec.builder(Optional.class).addMember("defaultValue", "$S", getInitialValue()).build();
  }

  @Override
  public ParameterSpec generateInitialPagingParameter() {
    return ParameterSpec.builder(TypeName.INT, getInitialParamName()).addAnnotation(buildDefaultAnnotation())
        .addAnnotation(buildSummaryAnnotation())
        .build();
  }

  @Override
  public CodeBlock getPagingMethodOperation() {
    return CodeBlock.builder()
        .addStatement("return new $T($S, $L, requestFactory, expressionLanguage, streamingHelper, $S, resolveDefaultResponseMediaType(config), overrides.getResponseTimeoutAsMillis())",
                      getPagingProvider(), getTokenParamName(), generateInitialPagingParameter().name, getPayloadExpression())
        .build();
  }

  @Override
  public TypeName generateMethodReturn() {
    return ParameterizedTypeName.get(ClassName.get(PagingProvider.class), TypeName.get(RestConnection.class),
                                     ParameterizedTypeName.get(TypedValue.class, String.class));
  }


  @Override
  public CodeBlock generateOperationMethodBody() {
    CodeBlock.Builder paginationBody = CodeBlock.builder();

    CodeBlock.Builder requestMethodBodyBuilder = super.generateCommonOperationMethodBody();
    // Ending the shared body with "return builder" makes the lambda hand back the
    // RestRequestBuilder for each page request.
    requestMethodBodyBuilder.addStatement("return builder");

    paginationBody.add("$T<$T,$T> requestFactory = connection -> { $L }; ",
                       Function.class, RestConnection.class, RestRequestBuilder.class, requestMethodBodyBuilder.build());

    paginationBody.add(getPagingMethodOperation());

    return paginationBody.build();
  }

  @Override
  public FieldSpec generateExpressionLanguageField() {
    // The field name must stay "expressionLanguage", because the statement built by
    // getPagingMethodOperation refers to it by that name.
    return FieldSpec.builder(ExpressionLanguage.class, "expressionLanguage", Modifier.PRIVATE)
        .addAnnotation(AnnotationSpec.builder(Inject.class).build())
        .build();

  }

  @Override
  public String getInitialValue() {
    PaginationParameter parameter = getPagination().getParameter(getInitialParamName());
    // With no matching parameter, the first page value falls back to "0".
    if (parameter == null) {
      return "0";
    }
    // An In parameter supplies the content of its value extraction. Any other parameter is cast to
    // OutPaginationParameter and supplies its fixed value.
    return parameter instanceof InPaginationParameter ?
        ((InPaginationParameter) parameter).getValueExtraction().getContent() :
        ((OutPaginationParameter) parameter).getValue();
  }

  @Override
  public String getPayloadExpression() {
    PaginationParameter parameter = pagination.getParameter(PAGING_RESPONSE_EXPRESSION);
    // Yields null when the pagination defines no response expression. Otherwise the parameter is
    // read as an InPaginationParameter.
    return parameter == null ? null : ((InPaginationParameter) parameter).getValueExtraction().getContent();
  }
}
