/*
 * Enumerates the seven HTTP verbs a RAML method may use, resolves one from a string or from a RAML
 * method, and maps each verb to a verb word and a singularity flag.
 */
package org.mule.connectivity.restconnect.internal.model;

import org.raml.v2.api.model.v10.methods.Method;

public enum HTTPMethod
{
    GET,
    POST,
    PUT,
    PATCH,
    DELETE,
    OPTIONS,
    HEAD;

    /**
     * POST maps to CREATE, and both PUT and PATCH map to UPDATE. Every constant has a case, so the
     * default branch is reached only if a constant is added without one.
     */
    public String getVerbName()
    {
        switch (this)
        {
            case GET:
                return "GET";
            case POST:
                return "CREATE";
            case PUT:
            case PATCH:
                return "UPDATE";
            case DELETE:
                return "DELETE";
            case OPTIONS:
                return "GET_OPTIONS";
            case HEAD:
                return "GET_HEAD";
            default:
                throw new IllegalArgumentException("Unsupported method.");
        }
    }

    /**
     * True for POST, OPTIONS and HEAD, and false for the other four constants.
     */
    public boolean isAlwaysSingular()
    {
        return equals(POST) || equals(OPTIONS) || equals(HEAD);
    }

    /**
     * Case is ignored; any other verb throws.
     */
    public static HTTPMethod fromString(String method)
    {
        // Calls valueOf on the upper-cased text, so "patch" gives PATCH; a null argument fails
        // with a NullPointerException.
        return valueOf(method.toUpperCase());
    }

    public static HTTPMethod fromMethod(Method method)
    {
        for (HTTPMethod httpMethod : values())
        {
            // Compares the RAML verb with each constant name, ignoring case; if nothing matches,
            // the exception message includes the method's display name.
            if (method.method().equalsIgnoreCase(httpMethod.name()))
            {
                return httpMethod;
            }
        }
        throw new IllegalArgumentException("Action '" + method.displayName().value() + "' should be a get / post / put / patch / delete / options / head operation.");
    }
}
