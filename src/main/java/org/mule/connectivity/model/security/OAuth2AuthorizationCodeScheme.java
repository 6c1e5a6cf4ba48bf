/*
 * OAuth 2.0 scheme for the authorization_code grant; it fixes only the generated configuration
 * file name and template path, and SecuritySchemeFactory creates it when a scheme lists that
 * grant.
 */
package org.mule.connectivity.model.security;

import org.raml.v2.api.model.v10.security.SecurityScheme;

/**
 * The implementation of a OAuth2 Authorization Code Connector's
 * Configuration
 *
 */
public class OAuth2AuthorizationCodeScheme extends OAuth2Scheme{

	private static final String OAUTH2_CONFIG_TEMPLATE_VM = "templates/devkit/OAuth2AuthorizationCodeConfig.vm";

	public OAuth2AuthorizationCodeScheme(SecurityScheme securityScheme) {
		super(securityScheme);
	}

	@Override
	public String getConfigurationName() {
		return "OAuth2AuthorizationCodeConfig.java";
	} 

	@Override
	public String getTemplateLocation() {
		return OAUTH2_CONFIG_TEMPLATE_VM;
	} 
}
