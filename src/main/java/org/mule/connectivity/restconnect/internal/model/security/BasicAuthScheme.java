/*
 * Basic authentication scheme whose configuration parameters come from the inherited
 * addUsernameAndPassword, with a fixed configuration file name and template path.
 */
package org.mule.connectivity.restconnect.internal.model.security;

/** The implementation of a BasicAuth Connector's Configuration
 *
 */
public class BasicAuthScheme extends APISecurityScheme {
	
	private static final String BASIC_AUTH_CONFIG_TEMPLATE_VM = "templates/devkit/BasicAuthConfig.vm";
	
	@Override
	public String getSchemeName() {
		return APISecurityScheme.BASIC;
	}
	
	@Override
	public void initializeConfigParameters() {
		addUsernameAndPassword();
	}

	/**
	 * Has no properties of its own, so it reports equal properties for any scheme passed in.
	 */
	@Override
	protected boolean equalProperties(APISecurityScheme scheme) {
		return true;
	}

	public String getConfigurationName() {
		return "BasicAuthConfig.java";
	} 
	
	public String getTemplateLocation() {
		return BASIC_AUTH_CONFIG_TEMPLATE_VM;
	}

}
