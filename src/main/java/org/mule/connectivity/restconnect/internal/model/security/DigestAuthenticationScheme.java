/*
 * Describes digest authentication as an API security scheme: it gives the digest scheme name, adds
 * username and password as its configuration parameters, and names the template and the generated
 * config file.
 */
package org.mule.connectivity.restconnect.internal.model.security;

public class DigestAuthenticationScheme extends APISecurityScheme {
	
	/**
	 * getTemplateLocation() returns this path; getConfigurationName() names the file generated
	 * from it.
	 */
	private static final String DIGEST_AUTHENTICATION_CONFIG_TEMPLATE_VM = "templates/devkit/DigestAuthenticationConfig.vm";
	
	@Override
	public String getSchemeName() {
		return APISecurityScheme.DIGEST_AUTHENTICATION;
	}
	
	@Override
	public void initializeConfigParameters() {
		addUsernameAndPassword();
	}

	@Override
	protected boolean equalProperties(APISecurityScheme scheme) {
		return true;
	}

	public String getConfigurationName() {
		return "DigestAuthenticationConfig.java";
	} 
	
	public String getTemplateLocation() {
		return DIGEST_AUTHENTICATION_CONFIG_TEMPLATE_VM;
	}

}
