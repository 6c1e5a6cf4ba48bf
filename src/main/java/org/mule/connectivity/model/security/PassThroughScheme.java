/*
 * Pass-through security scheme whose query parameters and headers are read at construction from
 * the describedBy part of the RAML security scheme, using the same name-to-type mapping as
 * operations. It exposes them as raw maps, as emptiness checks, and as two kinds of decorated
 * lists: connector decorators built here one per parameter, and smart-connector decorators
 * produced by SmartConnectorOperationDecorator.
 */
package org.mule.connectivity.model.security;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

import org.mule.connectivity.model.operation.Operation;
import org.mule.connectivity.model.parameter.TypeDefinition;
import org.mule.connectivity.templateEngine.decorator.operation.SmartConnectorOperationDecorator;
import org.mule.connectivity.templateEngine.decorator.type.ConnectorTypeDefinitionDecorator;
import org.mule.connectivity.templateEngine.decorator.type.SmartConnectorTypeDefinitionDecorator;
import org.raml.v2.api.model.v10.security.SecurityScheme;
import org.raml.v2.api.model.v10.security.SecuritySchemePart;

/** The implementation of a PassThrough Connector's Configuration
 *
 */
public class PassThroughScheme implements APISecurityScheme {
	
	private static final String PASS_THROUGH_CONFIG_TEMPLATE_VM = "templates/devkit/PassThroughConfig.vm";
	
	private Map<String, TypeDefinition> queryParameters;

	private Map<String, TypeDefinition> headers;

	
	/**
	 * Both maps are assigned here, so the has and get methods below can be called on any
	 * constructed instance.
	 */
	public PassThroughScheme(SecurityScheme securityScheme){
	    buildParameters(securityScheme);
	}
	
	@Override
	public String getSchemeName() {
		return APISecurityScheme.PASS_THROUGH;
	}
	
	@Override
	public String getConfigurationName() {
		return "PassThroughConfig.java";
	} 
	
	@Override
	public String getTemplateLocation() {
		return PASS_THROUGH_CONFIG_TEMPLATE_VM;
	}

	public boolean hasQueryParameters()
	{
	    return !queryParameters.isEmpty();
	}
	
	public boolean hasHeaders()
	{
	    return !headers.isEmpty();
	}
	
	public Map<String,TypeDefinition> getQueryParameters()
	{
	    return queryParameters;
	}
	
	public Map<String,TypeDefinition> getHeaders()
	{
	    return headers;
	}

	/**
	 * Builds one decorator per query parameter in the map's iteration order, which is declaration
	 * order since getParameterList returns an ImmutableMap; the package argument is always the
	 * fixed string dummy-package.
	 */
	public List<ConnectorTypeDefinitionDecorator> getDecoratedConnectorQueryParameters()
	{
	    ImmutableList.Builder<ConnectorTypeDefinitionDecorator> builder = ImmutableList.builder();
		for (String parameterName : queryParameters.keySet())
		{
			ConnectorTypeDefinitionDecorator connectorTypeDefinitionDecorator = new ConnectorTypeDefinitionDecorator(parameterName,queryParameters.get(parameterName),"dummy-package");
			builder.add(connectorTypeDefinitionDecorator);
		}
		return builder.build();
	}

	/**
	 * Same as the query-parameter version, applied to headers.
	 */
	public List<ConnectorTypeDefinitionDecorator> getDecoratedConnectorHeaders()
	{
	    ImmutableList.Builder<ConnectorTypeDefinitionDecorator> builder = ImmutableList.builder();
		for (String parameterName : headers.keySet())
		{
			ConnectorTypeDefinitionDecorator connectorTypeDefinitionDecorator = new ConnectorTypeDefinitionDecorator(parameterName,headers.get(parameterName),"dummy-package");
			builder.add(connectorTypeDefinitionDecorator);
		}
		return builder.build();
	}

	/**
	 * Conversion is left to SmartConnectorOperationDecorator's static helper, which receives the
	 * map itself.
	 */
	public List<SmartConnectorTypeDefinitionDecorator> getDecoratedQueryParameters()
	{
	    return SmartConnectorOperationDecorator.buildDecoratedParameters(this.queryParameters);
	}

	public List<SmartConnectorTypeDefinitionDecorator> getDecoratedHeaders()
	{
	    return SmartConnectorOperationDecorator.buildDecoratedParameters(this.headers);
	}

	private void buildParameters(SecurityScheme securityScheme)
	{
		SecuritySchemePart describedBy = securityScheme.describedBy();
		// Two query parameters or two headers with the same name in describedBy make
		// getParameterList throw out of the constructor.
		queryParameters = Operation.getParameterList(describedBy.queryParameters());
		headers = Operation.getParameterList(describedBy.headers());
	}
}
