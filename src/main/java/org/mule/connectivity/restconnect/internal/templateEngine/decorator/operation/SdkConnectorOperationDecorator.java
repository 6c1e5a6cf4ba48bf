/*
 * Decorates a model operation with the names, headers and security data the SDK templates need.
 * The constructor wraps the input and output metadata and every parameter in type decorators. It
 * then picks its security view: all of the user-selected schemes when there is more than one,
 * otherwise just the prioritary scheme chosen by the helper. getHeaders may prepend a fixed Accept
 * header taken from the response media type, and the DW getters render the query, URI and header
 * parameters through DataWeaveUtils. allSecuritySchemesFilename is not set here and must be
 * assigned through its setter.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.operation;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinitionBuilder;
import org.mule.connectivity.restconnect.internal.modelGeneration.util.ParserUtils;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.SmartConnectorSecuritySchemeHelper;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector.SmartConnectorSecuritySchemeDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector.SmartConnectorSecuritySchemeDecoratorFactory;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.type.SmartConnectorTypeDefinitionDecorator;
import org.mule.connectivity.restconnect.internal.util.DataWeaveUtils;

public class SdkConnectorOperationDecorator extends OperationDecorator {

  private final SmartConnectorTypeDefinitionDecorator outputMetadata;
  private final SmartConnectorTypeDefinitionDecorator inputMetadata;
  private final List<SmartConnectorTypeDefinitionDecorator> parameters;
  /**
   * The constructor sets one of these two fields and leaves the other null, depending on how many
   * schemes the user selected.
   */
  private final SmartConnectorSecuritySchemeDecorator prioritarySecuritySchemeDecorator;
  private final List<SmartConnectorSecuritySchemeDecorator> allSecuritySchemesDecorators;
  private String allSecuritySchemesFilename;


  public SdkConnectorOperationDecorator(Operation decorated, HashMap<APISecurityScheme,String> securitySchemesNames) {
    super(decorated);

    if (decorated.getInputMetadata() == null) {
      this.inputMetadata = null;
    } else {
      // getName works here because super has already stored the decorated operation. For example,
      // an operation named "get-users" yields "get-users-request-data" and
      // "get-users-request-type".
      SmartConnectorTypeDefinitionDecorator decoratedInput = new SmartConnectorTypeDefinitionDecorator(decorated.getInputMetadata());
      decoratedInput.setName(getName() + "-request-data");
      decoratedInput.setType(getName() + "-request-type");
      this.inputMetadata = decoratedInput;
    }

    if (decorated.getOutputMetadata() == null) {
      this.outputMetadata = null;
    } else {
      SmartConnectorTypeDefinitionDecorator decoratedOutput = new SmartConnectorTypeDefinitionDecorator(decorated.getOutputMetadata());
      decoratedOutput.setName(getName() + "-response-data");
      decoratedOutput.setType(getName() + "-response-type");
      this.outputMetadata = decoratedOutput;
    }
    // An empty prefix leaves parameter names unchanged.
    this.parameters = SdkConnectorOperationDecorator.buildDecoratedParameters(decorated.getParameters(), "");

    // Only a user selection of two or more schemes keeps all of them. A single scheme, or schemes
    // not chosen by the user, goes through the prioritary pick.
    if(decorated.isUserSelectedSecuritySchemes() && decorated.getSecuritySchemes().size() > 1){
      allSecuritySchemesDecorators = decorated.getSecuritySchemes().stream()
              .map(ss -> SmartConnectorSecuritySchemeDecoratorFactory.getSecuritySchemeDecorator(ss, securitySchemesNames, false))
              .collect(Collectors.toList());
      prioritarySecuritySchemeDecorator = null;
    }else{
      prioritarySecuritySchemeDecorator = SmartConnectorSecuritySchemeDecoratorFactory
              .getSecuritySchemeDecorator(SmartConnectorSecuritySchemeHelper.getPrioritarySecurityScheme(decorated.getSecuritySchemes()), securitySchemesNames, false);
      allSecuritySchemesDecorators = null;
    }
  }

  /**
   * Prefixes both the external and internal names, so prefix "body" with external name "id" gives
   * "body-id". An empty prefix adds nothing, and the result is an immutable list.
   */
  public static List<SmartConnectorTypeDefinitionDecorator> buildDecoratedParameters(List<Parameter> parameters,
                                                                                     String namePrefix) {
    ImmutableList.Builder<SmartConnectorTypeDefinitionDecorator> builder = ImmutableList.builder();
    for (Parameter param : parameters) {
      builder.add(new SmartConnectorTypeDefinitionDecorator((namePrefix.isEmpty() ? "" : namePrefix + "-") + param.getExternalName(),
                                                            (namePrefix.isEmpty() ? "" : namePrefix + "-") + param.getInternalName(),
                                                            param.getTypeDefinition(),
                                                            param.isPassword()));
    }
    return builder.build();
  }

  @Override
  public List<Parameter> getHeaders() {
    List<Parameter> headers = super.getHeaders();
    // The match on external name ignores case, so any Accept header declared in the model takes
    // precedence and no header is added.
    boolean acceptHeaderMissingInModel = !headers.stream()
        .map(Parameter::getExternalName)
        .anyMatch(s -> "accept".equalsIgnoreCase(s));
    // An Accept header is added only when the response type has a media type. Its value is fixed
    // to that media type, it is placed first, and it goes into a new list so the list from super
    // stays unchanged.
    if (acceptHeaderMissingInModel && outputMetadata != null) {
      if (outputMetadata.hasMediaType()) {
        List<Parameter> result = new LinkedList<>();
        Parameter acceptHeader =
            new Parameter("Accept", ParameterType.HEADER, TypeDefinitionBuilder.buildHeaderType());
        acceptHeader.setFixedValue(outputMetadata.getMediaType());
        result.add(acceptHeader);
        result.addAll(headers);

        return result;
      }
    }
    return headers;
  }

  /**
   * This XML-form name is the prefix for the request and response data and type names.
   */
  public String getName() {
    return ParserUtils.getXmlName(getCanonicalName());
  }

  public SmartConnectorTypeDefinitionDecorator getDecoratedInputMetadata() {
    return inputMetadata;
  }

  public SmartConnectorTypeDefinitionDecorator getDecoratedOutputMetadata() {
    return outputMetadata;
  }

  public List<SmartConnectorTypeDefinitionDecorator> getDecoratedParameters() {
    return parameters;
  }

  public String getQueryParametersDW() {
    return DataWeaveUtils.getParametersDW(getQueryParameters(), null);
  }

  public String getUriParametersDW() {
    return DataWeaveUtils.getParametersDW(getUriParameters(), null);
  }

  public String getHeadersDW() {
    return DataWeaveUtils.getParametersDW(getHeaders(), null);
  }

  /**
   * Returns true when there is request body metadata or at least one parameter.
   */
  public boolean hasInputParameters() {
    return getInputMetadata() != null || !getParameters().isEmpty();
  }

  public SmartConnectorSecuritySchemeDecorator getSecurityScheme(){
    return prioritarySecuritySchemeDecorator;
  }

  public List<SmartConnectorSecuritySchemeDecorator> getAllSecuritySchemes(){
    return allSecuritySchemesDecorators;
  }

  private List<String> getAllSecuritySchemesNames() {
    List<String> names= new LinkedList<>();
    // Friendly names keep the order of the decorated scheme list.
    for (SmartConnectorSecuritySchemeDecorator ss: getAllSecuritySchemes()){
      names.add(ss.getFriendlyName());
    }
    return names;
  }

  public String getAllSecuritySchemesNamesEnum(){
    // Produces a quoted, comma-separated list, e.g. friendly names Basic and OAuth give
    // "Basic","OAuth".
    return "\"" + String.join("\",\"",getAllSecuritySchemesNames()) + "\"";
  }

  public String getAllSecuritySchemesFilename() {
    return allSecuritySchemesFilename;
  }

  public void setAllSecuritySchemesFilename(String allSecuritySchemesFilename) {
    this.allSecuritySchemesFilename = allSecuritySchemesFilename;
  }
}
