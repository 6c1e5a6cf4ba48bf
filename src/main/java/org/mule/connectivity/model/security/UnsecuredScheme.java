/*
 * Fallback scheme for an API that declares no security; it reports the UNSECURED name and points
 * at the plain connector configuration template.
 */
package org.mule.connectivity.model.security;

public class UnsecuredScheme implements APISecurityScheme
{
	private static final String CONNECTOR_CONFIG_TEMPLATE_VM = "templates/devkit/ConnectorConfig.vm";

	@Override
	public String getSchemeName()
	{
		return APISecurityScheme.UNSECURED;
	}

	@Override
	public String getConfigurationName()
	{
		return "ConnectorConfig.java";
	}

	@Override
	public String getTemplateLocation()
	{
		return CONNECTOR_CONFIG_TEMPLATE_VM;
	}
}
