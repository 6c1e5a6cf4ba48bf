/*
 * Turns an API's RAML security schemes into connector security schemes: each input scheme maps by
 * its type string to zero or more results, concatenated in input order, and an API with no schemes
 * gets a single unsecured scheme. Schemes of an unmatched type are dropped unless nothing at all
 * is supported, in which case an exception lists the declared names and OAuth2 grants.
 */
package org.mule.connectivity.model.security;

import java.util.ArrayList;
import java.util.List;

import org.mule.connectivity.exception.UnsupportedSecuritySchemeException;
import org.raml.v2.api.model.v10.security.SecurityScheme;

/**
 * This class is able to create the correct {@link APISecurityScheme} depending on the {@link SecurityScheme} to parse.
 * 
 *
 */
public class SecuritySchemeFactory {
	
	/**
	 * Returns the valid {@link APISecurityScheme}s for the specified {@link SecurityScheme}s
	 * @param securitySchemes a {@link List} of {@link SecurityScheme}
	 * @return the valid {@link List} of {@link APISecurityScheme}
	 * @throws UnsupportedSecuritySchemeException if schemes are specified but none of them is supported
	 */
	public static List<APISecurityScheme> getSchemes(List<SecurityScheme> securitySchemes) throws UnsupportedSecuritySchemeException {
		List<APISecurityScheme> apiSecuritySchemes =  new ArrayList<APISecurityScheme>();
		for (SecurityScheme securityScheme : securitySchemes) 
		{
			List<APISecurityScheme> apiSecuritySchemesAux =  createSecuritySchemes(securityScheme);
			for (APISecurityScheme apiSecurityScheme : apiSecuritySchemesAux) {
				apiSecuritySchemes.add(apiSecurityScheme);
			}
		}
		// Throws only when schemes were declared and every one was dropped; one supported scheme
		// among unsupported ones is enough to pass.
		if (!securitySchemes.isEmpty() && (apiSecuritySchemes.isEmpty()))
		{
			throw new UnsupportedSecuritySchemeException("None of the specified security schemes ( " + listSchemes(securitySchemes) +") are supported.");
		}
		if (securitySchemes.isEmpty()){
			apiSecuritySchemes.add(new UnsecuredScheme());
		}
		return apiSecuritySchemes;
	}

	private static List<APISecurityScheme> createSecuritySchemes(SecurityScheme securityScheme)
	{
		ArrayList<APISecurityScheme> apiSecuritySchemes = new ArrayList<>();
		switch (securityScheme.type()) {
		case APISecurityScheme.BASIC:
		{
			apiSecuritySchemes.add(new BasicAuthScheme());
			break;
		}
		case APISecurityScheme.PASS_THROUGH:
		{
			apiSecuritySchemes.add(new PassThroughScheme(securityScheme));
			break;
		}
		case APISecurityScheme.OAUTH2:
		{
			// Adds one scheme per recognized grant, so a scheme granting both authorization_code
			// and client_credentials yields two entries; other grants are skipped.
			for (String grant: securityScheme.settings().authorizationGrants())
			{
				if (grant.equals("authorization_code"))
				{
					apiSecuritySchemes.add(new OAuth2AuthorizationCodeScheme(securityScheme));
				}
				else if (grant.equals("client_credentials"))
				{
					apiSecuritySchemes.add(new OAuth2ClientCredentialsScheme(securityScheme));
				}
			}
			break;
		}
		case APISecurityScheme.DIGEST_AUTHENTICATION:
		{
			apiSecuritySchemes.add(new DigestAuthenticationScheme());
			break;
		}
		}
		return apiSecuritySchemes;
	}

	/**
	 * Example: an OAuth2 scheme named oauth with grants implicit and password gives "oauth :
	 * implicit password. "; other types contribute just the name followed by ". ".
	 */
	private static String listSchemes(List<SecurityScheme> securitySchemes)
	{
		StringBuilder builder = new StringBuilder();
		for (SecurityScheme securityScheme : securitySchemes) {
			builder.append(securityScheme.name());
			if (securityScheme.type().equals(APISecurityScheme.OAUTH2)){
				builder.append(" :");
				for (String grant: securityScheme.settings().authorizationGrants()){
					builder.append(" ");
					builder.append(grant);
				}
			}
			builder.append(". ");
		}
		return builder.toString();
	}

}
