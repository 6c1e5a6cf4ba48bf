/*
 * Builds the model of one connector operation from a RAML method: names and description, HTTP
 * method and path, URI parameters gathered from the resource and its ancestors plus placeholders
 * found in the path, query parameters, headers, and input and output metadata. The three parameter
 * maps are then merged into one, and a name repeated between them, or between URI levels, raises
 * DuplicatedParameterNameException. Every map built here is a Guava immutable map.
 */
package org.mule.connectivity.model.operation;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mule.connectivity.exception.DuplicatedParameterNameException;
import org.mule.connectivity.model.metadata.TypeDefinitionFactory;
import org.mule.connectivity.model.parameter.ImplicitUriParameterDeclaration;
import org.mule.connectivity.model.parameter.PrimitiveTypeSource;
import org.mule.connectivity.model.parameter.TypeDefinition;
import org.mule.connectivity.util.ParserUtils;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.methods.Method;
import org.raml.v2.api.model.v10.resources.Resource;

/**
 * POJO to define an Operation that will be exposed in the Connector
 */
public class Operation
{

    private final String friendlyName;
    private final String annotatedDisplayName;
    private final String description;
    private String canonicalName;
    private final Map<String, TypeDefinition> uriParameters;
    private final Map<String, TypeDefinition> queryParameters;
    private final Map<String, TypeDefinition> headers;
    private final Map<String, TypeDefinition> parameters;
    private final TypeDefinition inputMetadata;
    private final TypeDefinition outputMetadata;
    private final String httpMethod;
    private final String uri;

    public Operation(Method method) throws DuplicatedParameterNameException
    {
        this.friendlyName = ParserUtils.getMethodDisplayName(method);
        this.annotatedDisplayName = ParserUtils.getAnnotatedOperationName(method);
        this.description = ParserUtils.getMethodDescription(method);
        // ParserUtils receives this while only friendlyName, annotatedDisplayName and description
        // are set; every field below is still null at this point.
        this.canonicalName = ParserUtils.getCanonicalOperationName(method, this);
        this.httpMethod = method.method();
        this.uri = method.resource().resourcePath();
        this.uriParameters = buildUriParams(method);
        this.queryParameters = buildQueryParams(method);
        this.headers = buildHeaders(method);
        // Must come after the three builds above, since buildParameters reads those fields; the
        // merge order query, URI, headers becomes the iteration order of the result.
        this.parameters = buildParameters();
        TypeDefinitionFactory typeDefinitionFactory = new TypeDefinitionFactory(method);
        this.inputMetadata = typeDefinitionFactory.constructInputMetadata();
        this.outputMetadata = typeDefinitionFactory.constructOutputMetadata();
    }

    private Map<String, TypeDefinition> buildParameters() throws DuplicatedParameterNameException
    {
        // Validating first turns a name shared across sources into
        // DuplicatedParameterNameException instead of the IllegalArgumentException ImmutableMap's
        // build raises on duplicate keys.
        validateParameterNames(queryParameters, uriParameters, headers);
        return new ImmutableMap.Builder<String, TypeDefinition>().putAll(queryParameters).putAll(uriParameters).putAll(headers).build();
    }

    /**
     * Walks the sources in argument order, keeping each name seen in a list, and throws on the
     * first repeat. Example: query {id, page} and URI {id} accept id and page, then fail on the
     * URI id.
     */
    private void validateParameterNames(Map<String, TypeDefinition>... parameterSources) throws DuplicatedParameterNameException
    {
        List<String> keys = new ArrayList<>();
        for (Map<String, TypeDefinition> parameterSource : parameterSources)
        {
            for (String parameterName : parameterSource.keySet())
            {
                if (keys.stream().anyMatch(str -> str.equals(parameterName)))
                {
                    throw new DuplicatedParameterNameException(parameterName, this);
                }
                else
                {
                    keys.add(parameterName);
                }
            }
        }
    }

    private Map<String, TypeDefinition> buildQueryParams(Method method)
    {
        return getParameterList(method.queryParameters());
    }

    /**
     * Collects declared URI parameters from the method's resource and every ancestor, rejects a
     * level that redeclares an earlier name, then adds path placeholders nobody declared. Example:
     * /users/{userId}/items/{itemId} with only userId declared gives userId plus an implicit
     * itemId.
     */
    private Map<String, TypeDefinition> buildUriParams(Method method) throws DuplicatedParameterNameException
    {
        //avoid duplication of uri parameters
        List<Map<String, TypeDefinition>> maps = new ArrayList<>();
        Resource resource = method.resource();
        Map<String, TypeDefinition> implicitParams = getImplicitParameterList(resource);
        while (resource != null)
        {
            // Inserting at index 0 while climbing leaves the list ordered root first, so the outer
            // declaration is kept and the inner one is reported.
            maps.add(0, getParameterList(resource.uriParameters()));
            resource = resource.parentResource();
        }
        ImmutableMap.Builder<String, TypeDefinition> mapBuilder = new ImmutableMap.Builder<>();
        for (Map<String, TypeDefinition> map : maps)
        {
            // The builder cannot be queried, so build() makes a fresh snapshot of everything
            // merged so far to check this level against.
            validateParameterNames(mapBuilder.build(), map);
            mapBuilder.putAll(map);
        }
        for (String key : implicitParams.keySet())
        {
            // Declared parameters take precedence; an implicit one is added only for a name no
            // level declared.
            if (!mapBuilder.build().containsKey(key))
            {
                mapBuilder.put(key, implicitParams.get(key));
            }
        }

        return mapBuilder.build();
    }

    private Map<String, TypeDefinition> getImplicitParameterList(Resource resource)
    {
        Map<String, TypeDefinition> implicitParams = new HashMap<>();
        // Each find() captures the text inside one pair of braces, left to right, so /a/{x}/b/{y}
        // gives x then y; a repeated placeholder reuses its key.
        Pattern pattern = Pattern.compile(".*?\\{([^\\}]*?)\\}");
        Matcher m = pattern.matcher(resource.resourcePath());
        while (m.find())
        {
            String uriParam = m.group(1);
            ImplicitUriParameterDeclaration implicitParam = new ImplicitUriParameterDeclaration(uriParam);
            // Implicit parameters are always typed as strings and carry no media type.
            TypeDefinition td = new TypeDefinition(implicitParam, new PrimitiveTypeSource(PrimitiveTypeSource.PrimitiveType.STRING), null);
            implicitParams.put(uriParam, td);
        }
        return implicitParams;
    }

    private Map<String, TypeDefinition> buildHeaders(Method method)
    {
        return getParameterList(method.headers());
    }

    /**
     * Keeps list order; an empty list gives an empty map, and two declarations with the same name
     * make build() throw IllegalArgumentException.
     */
    public static Map<String, TypeDefinition> getParameterList(List<TypeDeclaration> typeDeclarationParameters)
    {
        ImmutableMap.Builder<String, TypeDefinition> mapBuilder = new ImmutableMap.Builder<>();
        for (TypeDeclaration typeDeclaration : typeDeclarationParameters)
        {
            mapBuilder.put(typeDeclaration.name(), TypeDefinitionFactory.getTypeDefinition(typeDeclaration));
        }
        return mapBuilder.build();
    }

    public Map<String, TypeDefinition> getQueryParameters()
    {
        return queryParameters;
    }

    public Map<String, TypeDefinition> getUriParameters()
    {
        return uriParameters;
    }

    public Map<String, TypeDefinition> getHeaders()
    {
        return headers;
    }

    public String getHttpMethod()
    {
        return httpMethod;
    }

    public String getUri()
    {
        return uri;
    }

    public Map<String, TypeDefinition> getParameters()
    {
        return parameters;
    }

    public String getFriendlyName()
    {
        return friendlyName;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCanonicalName()
    {
        return canonicalName;
    }
    
    public void setCanonicalName(String canonicalName){
    	this.canonicalName = canonicalName;
    }
    public TypeDefinition getInputMetadata()
    {
        return inputMetadata;
    }

    public TypeDefinition getOutputMetadata()
    {
        return outputMetadata;
    }
    
    public String getAnnotatedDisplayName()
    {
        return annotatedDisplayName;
    }
}
