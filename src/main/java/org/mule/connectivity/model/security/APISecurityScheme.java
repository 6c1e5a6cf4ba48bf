package org.mule.connectivity.model.security;

/**
 * POJO to define a Security Scheme that will be exposed in the Connector
 */
public interface APISecurityScheme {

	/** 
	 * The Security Scheme definition in the RAML definition.
	 */
	public String getSchemeName();

	/** 
	 * The Security Scheme configuration name of the equivalent class in the OCI definition 
	 */
	public String getConfigurationName();
	
	/** 
	 * The Template that will be used to generate the Configuration for this Security Scheme 
	 */
	public String getTemplateLocation();
	
	// Api Security Scheme Types
	static final String BASIC = "Basic Authentication";
	/**
	 * These strings are compared exactly with SecurityScheme.type() in SecuritySchemeFactory, so
	 * they must match the RAML type names.
	 */
	static final String OAUTH2 = "OAuth 2.0";
	static final String PASS_THROUGH = "Pass Through";
	static final String DIGEST_AUTHENTICATION = "Digest Authentication";
	/**
	 * Never matched in the factory switch; only UnsecuredScheme returns it.
	 */
	static final String UNSECURED = "";
}
