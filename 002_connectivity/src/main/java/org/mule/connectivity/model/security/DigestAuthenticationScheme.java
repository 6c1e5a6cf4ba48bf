package org.mule.connectivity.model.security;

public class DigestAuthenticationScheme implements APISecurityScheme {
	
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
	public String getConfigurationName() {
		return "DigestAuthenticationConfig.java";
	} 
	
	@Override
	public String getTemplateLocation() {
		return DIGEST_AUTHENTICATION_CONFIG_TEMPLATE_VM;
	}

}
