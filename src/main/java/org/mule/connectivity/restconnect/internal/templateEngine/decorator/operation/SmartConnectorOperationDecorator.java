/*
 * Wraps an Operation for Smart Connector templates and builds every derived value in the
 * constructor, so templates only read it back through getters. Request and response metadata are
 * renamed after the operation's XML name, and each parameter becomes a type decorator. Parameters
 * whose type needs a catalog are also added to a type map that the caller shares. Security is
 * decorated one of two ways: as a list of all schemes when the user chooses among more than one,
 * or else as the single prioritary scheme, with the other field left null. The DataWeave getters
 * render query, URI and header parameters, and the headers may gain a generated Accept header.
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
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.SmartConnectorModelDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.SmartConnectorSecuritySchemeHelper;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector.SmartConnectorSecuritySchemeDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector.SmartConnectorSecuritySchemeDecoratorFactory;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.type.SmartConnectorTypeDefinitionDecorator;
import org.mule.connectivity.restconnect.internal.util.DataWeaveUtils;

/**
 * Decorator for Operation metadata in the context of a Smart Connector
 */
public class SmartConnectorOperationDecorator extends OperationDecorator {

  private final SmartConnectorTypeDefinitionDecorator outputMetadata;
  private final SmartConnectorTypeDefinitionDecorator inputMetadata;
  private final List<SmartConnectorTypeDefinitionDecorator> parameters;
  /**
   * Null when the operation lets the user choose among several schemes;
   * allSecuritySchemesDecorators is then filled instead.
   */
  private final SmartConnectorSecuritySchemeDecorator prioritarySecuritySchemeDecorator;
  private final List<SmartConnectorSecuritySchemeDecorator> allSecuritySchemesDecorators;
  /**
   * Not set by the constructor, so it stays null until setAllSecuritySchemesFilename is called.
   */
  private String allSecuritySchemesFilename;
  private final boolean tlsEnabled;

  public SmartConnectorOperationDecorator(Operation operation, HashMap<APISecurityScheme, String> securitySchemesNames,
                                          HashMap<String, SmartConnectorTypeDefinitionDecorator> allTypeDecorators,
                                          SmartConnectorModelDecorator smartConnectorModelDecorator) {
    super(operation, smartConnectorModelDecorator);
    // A null model decorator means no TLS.
    tlsEnabled = smartConnectorModelDecorator != null && smartConnectorModelDecorator.isTlsEnabled();
    // Runs after super(...) because buildInputMetadata and buildOutputMetadata read getName() and
    // the base metadata that the superclass holds.
    this.inputMetadata = buildInputMetadata();
    this.outputMetadata = buildOutputMetadata();
    // The static helper also writes into allTypeDecorators, so the caller's map gains this
    // operation's catalog types.
    this.parameters = buildDecoratedParameters(getParameters(), allTypeDecorators);

    // Either all schemes (user selectable) or only the prioritary one are decorated.
    if (operation.isUserSelectedSecuritySchemes() && operation.getSecuritySchemes().size() > 1) {
      this.allSecuritySchemesDecorators = buildDecoratedSecuritySchemes(operation, securitySchemesNames);
      this.prioritarySecuritySchemeDecorator = null;
    } else {
      this.prioritarySecuritySchemeDecorator = buildDecoratedPrioritarySecurityScheme(operation, securitySchemesNames);
      this.allSecuritySchemesDecorators = null;
    }
  }

  /**
   * Uses an empty prefix, so buildDecoratedParameter leaves names unprefixed and adds no dash.
   */
  public static List<SmartConnectorTypeDefinitionDecorator> buildDecoratedParameters(List<Parameter> parameters,
                                                                                     HashMap<String, SmartConnectorTypeDefinitionDecorator> allTypeDecorators) {
    return buildDecoratedParameters(parameters, "", allTypeDecorators);
  }

  public static List<SmartConnectorTypeDefinitionDecorator> buildDecoratedParameters(List<Parameter> parameters,
                                                                                     String namePrefix,
                                                                                     HashMap<String, SmartConnectorTypeDefinitionDecorator> allTypeDecorators) {
    // The builder keeps the order of the input parameters, and the returned list cannot be
    // modified.
    ImmutableList.Builder<SmartConnectorTypeDefinitionDecorator> builder = ImmutableList.builder();

    for (Parameter param : parameters) {
      SmartConnectorTypeDefinitionDecorator smartConnectorTypeDefinitionDecorator = buildDecoratedParameter(param, namePrefix);
      builder.add(smartConnectorTypeDefinitionDecorator);

      // Only the first decorator seen for a type name is kept. A later parameter with the same
      // type does not replace the entry already in the map, even across calls that share the map.
      if (smartConnectorTypeDefinitionDecorator.requiresCatalog()) {
        String typeName = smartConnectorTypeDefinitionDecorator.getType();
        if (!allTypeDecorators.containsKey(typeName)) {
          allTypeDecorators.put(typeName, smartConnectorTypeDefinitionDecorator);
        }

      }
    }
    return builder.build();
  }

  public static SmartConnectorTypeDefinitionDecorator buildDecoratedParameter(Parameter param, String namePrefix) {
    // With prefix "body" and internal name "limit", prefix becomes "body-", the internal name
    // becomes "body-limit", and an external name "Limit" becomes "body-Limit".
    String prefix = !namePrefix.isEmpty() ? namePrefix + "-" : "";
    String internalName = prefix + param.getInternalName();

    // The reserved-word check uses the unprefixed internal name, but "sc-" goes in front of the
    // whole prefixed name, as in "sc-body-limit". The external name never gets "sc-".
    if (ParserUtils.isReservedMuleKeyword(param.getInternalName())) {
      internalName = "sc-" + internalName;
    }

    return new SmartConnectorTypeDefinitionDecorator(
                                                     prefix + param.getExternalName(),
                                                     internalName,
                                                     param.getTypeDefinition(),
                                                     param.isPassword());
  }

  /**
   * The helper picks one scheme from the operation's list, and the factory decorates it with the
   * TLS flag set in the constructor.
   */
  protected SmartConnectorSecuritySchemeDecorator buildDecoratedPrioritarySecurityScheme(Operation operation,
                                                                                                HashMap<APISecurityScheme, String> securitySchemesNames) {

    return SmartConnectorSecuritySchemeDecoratorFactory
        .getSecuritySchemeDecorator(SmartConnectorSecuritySchemeHelper.getPrioritarySecurityScheme(operation.getSecuritySchemes()),
                                    securitySchemesNames, tlsEnabled);
  }

  /**
   * Builds one decorator per scheme, in the order of the operation's scheme list.
   */
  protected List<SmartConnectorSecuritySchemeDecorator> buildDecoratedSecuritySchemes(Operation operation,
                                                                                             HashMap<APISecurityScheme, String> securitySchemesNames) {
    return operation.getSecuritySchemes().stream()
        .map(x -> SmartConnectorSecuritySchemeDecoratorFactory.getSecuritySchemeDecorator(x, securitySchemesNames, tlsEnabled))
        .collect(Collectors.toList());
  }

  /**
   * Returns null when the operation has no response metadata. For an operation named "get-users"
   * it yields name "get-users-response-data" and type "get-users-response-type".
   */
  private SmartConnectorTypeDefinitionDecorator buildOutputMetadata() {
    if (getOutputMetadata() == null) {
      return null;
    }

    SmartConnectorTypeDefinitionDecorator outputMetadata = new SmartConnectorTypeDefinitionDecorator(getOutputMetadata());
    outputMetadata.setName(getName() + "-response-data");
    outputMetadata.setType(getName() + "-response-type");
    return outputMetadata;
  }

  /**
   * Mirrors buildOutputMetadata for the request body, using the "-request-data" and
   * "-request-type" suffixes.
   */
  private SmartConnectorTypeDefinitionDecorator buildInputMetadata() {
    if (getInputMetadata() == null) {
      return null;
    }

    SmartConnectorTypeDefinitionDecorator inputMetadata = new SmartConnectorTypeDefinitionDecorator(getInputMetadata());
    inputMetadata.setName(getName() + "-request-data");
    inputMetadata.setType(getName() + "-request-type");
    return inputMetadata;
  }

  @Override
  public List<Parameter> getHeaders() {
    List<Parameter> baseHeaders = operation.getHeaders();
    boolean hasAcceptHeader = false;
    // The match ignores case, so a declared "ACCEPT" or "accept" header also prevents the
    // generated one.
    for (Parameter param : baseHeaders) {
      if (param.getExternalName().equalsIgnoreCase("accept")) {
        hasAcceptHeader = true;
      }
    }
    // Adds an Accept header only when none is declared and the decorated response metadata has a
    // media type. The new header goes first in a new list, and the operation's own header list is
    // left unchanged.
    if (!hasAcceptHeader && outputMetadata != null && outputMetadata.hasMediaType()) {
      // Output metadata from the response definition has media type.
      List<Parameter> headers = new LinkedList<>();
      Parameter fixedValueHeader = new Parameter("Accept", ParameterType.HEADER, TypeDefinitionBuilder.buildHeaderType());
      fixedValueHeader.setFixedValue(outputMetadata.getMediaType());
      headers.add(fixedValueHeader);
      headers.addAll(baseHeaders);
      return headers;
    } else {
      return baseHeaders;
    }
  }

  /**
   * Get the name of the operation, derived from its canonical name
   *
   * @return String with the name of the operation
   */
  public String getName() {
    // Also supplies the base for the request and response metadata names built in the constructor.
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

  /**
   * Get the representation of query parameters in DataWeave
   */
  public String getQueryParametersDW() {
    // Renders the operation's query parameters with DataWeaveUtils.getParametersDW, passing null
    // as its second argument.
    return DataWeaveUtils.getParametersDW(getQueryParameters(), null);
  }

  /**
   * Get the representation of uri parameters in DataWeave
   */
  public String getUriParametersDW() {
    return DataWeaveUtils.getParametersDW(getUriParameters(), null);
  }

  /**
   * Get the representation of headers in DataWeave
   */
  public String getHeadersDW() {
    // Uses the overridden getHeaders(), so any generated Accept header with its fixed value is
    // rendered too.
    return DataWeaveUtils.getParametersDW(getHeaders(), null);
  }

  public boolean hasInputParameters() {
    // Reads the undecorated base metadata and parameter list: true if there is a request body or
    // at least one parameter.
    return getInputMetadata() != null || !getParameters().isEmpty();
  }

  public SmartConnectorSecuritySchemeDecorator getSecurityScheme() {
    return prioritarySecuritySchemeDecorator;
  }

  public boolean isUserSelectedSecuritySchemes() {
    // An operation with zero or one scheme is never user-selected, whatever the operation's flag
    // says.
    if (operation.getSecuritySchemes().size() > 1) {
      return operation.isUserSelectedSecuritySchemes();
    } else {
      return false;
    }
  }

  public List<SmartConnectorSecuritySchemeDecorator> getAllSecuritySchemes() {
    return allSecuritySchemesDecorators;
  }

  /**
   * Iterates getAllSecuritySchemes(), which is non-null only when isUserSelectedSecuritySchemes()
   * is true, so call it only in that case.
   */
  private List<String> getAllSecuritySchemesNames() {
    List<String> names = new LinkedList<>();
    for (SmartConnectorSecuritySchemeDecorator ss : getAllSecuritySchemes()) {
      names.add(ss.getFriendlyName());
    }
    return names;
  }

  public String getAllSecuritySchemesNamesEnum() {
    // For friendly names A and B this returns "A","B" with the quotes included. An empty list
    // gives just a pair of quote characters.
    return "\"" + String.join("\",\"", getAllSecuritySchemesNames()) + "\"";
  }

  public void setAllSecuritySchemesFilename(String allSecuritySchemesFilename) {
    this.allSecuritySchemesFilename = allSecuritySchemesFilename;
  }

  public String getAllSecuritySchemesFilename() {
    return this.allSecuritySchemesFilename;
  }

}
