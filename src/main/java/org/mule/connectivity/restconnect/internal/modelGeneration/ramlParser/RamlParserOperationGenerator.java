/*
 * Turns one RAML 1.0 method into an Operation model. generateOperation reads names, description,
 * HTTP verb and resource path from the method, then fills the builder with URI, query and header
 * parameters, input and output metadata from a RamlParserTypeDefinitionFactory, and security
 * schemes. Each private build helper returns one list for the builder. Every helper except the
 * query-string path receives the caller's JsonSchemaPool, so definitions for identical JSON
 * schemas can be shared across one run. All methods are static and the class holds no state
 * between calls.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser;

import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static org.mule.connectivity.restconnect.internal.model.parameter.ParameterType.HEADER;
import static org.mule.connectivity.restconnect.internal.model.parameter.ParameterType.URI;
import static org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.security.RamlParserSecuritySchemeFactory.getOperationSecuritySchemes;
import static org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils.getCanonicalOperationName;
import static org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils.getMethodDescription;
import static org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils.getMethodDisplayName;
import static org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils.isGenerateUserSelectedSecuritySchemes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.mule.connectivity.restconnect.internal.model.HTTPMethod;
import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.operation.OperationBuilder;
import org.mule.connectivity.restconnect.internal.model.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.model.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinitionBuilder;
import org.mule.connectivity.restconnect.internal.modelGeneration.JsonSchemaPool;
import org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.util.RamlParserUtils;
import org.raml.v2.api.model.v10.api.Api;
import org.raml.v2.api.model.v10.datamodel.ObjectTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.UnionTypeDeclaration;
import org.raml.v2.api.model.v10.methods.Method;
import org.raml.v2.api.model.v10.resources.Resource;

public class RamlParserOperationGenerator
{
    /**
     * Builds the Operation in a single builder chain whose arguments are evaluated top to bottom,
     * so URI params, query params and headers are resolved before the input and output metadata,
     * all against the same pool. Any checked exception from a helper propagates to the caller
     * unchanged.
     */
    public static Operation generateOperation(Api api,
                                              Method method,
                                              JsonSchemaPool jsonSchemaPool)
                                                      throws Exception
    {
        // The factory is bound to this method and pool, so input metadata comes from method.body()
        // and output metadata from the method's responses.
        RamlParserTypeDefinitionFactory typeDefinitionFactory = new RamlParserTypeDefinitionFactory(method,
                                                                                              jsonSchemaPool);

        String friendlyName = getMethodDisplayName(method);
        // A blank or missing annotated name falls back to the friendly name, so the annotated
        // display name is only blank when the friendly name is.
        String annotatedName = RamlParserUtils.getAnnotatedOperationName(method);

        Operation operation = new OperationBuilder().withFriendlyName(friendlyName)
                                                    .withAnnotatedDisplayName(isNotBlank(annotatedName) ? annotatedName : friendlyName)
                                                    .withCanonicalName(getCanonicalOperationName(method,
                                                                                                 getMethodDisplayName(method)))
                                                    .withDescription(getMethodDescription(method))
                                                    .withHttpMethod(HTTPMethod.fromString(method.method()))
                                                    .withUri(method.resource().resourcePath())
                                                    .withUriParams(buildUriParams(method,
                                                                                  jsonSchemaPool))
                                                    .withQueryParams(buildQueryParams(method,
                                                                                      jsonSchemaPool))
                                                    .withHeaders(buildHeaders(method,
                                                                              jsonSchemaPool))
                                                    .withInputMetadata(typeDefinitionFactory.constructInputMetadata())
                                                    .withOutputMetadata(typeDefinitionFactory.constructOutputMetadata())
                                                    .withSecuritySchemes(buildSecuritySchemes(api,
                                                                                              method,
                                                                                              jsonSchemaPool))
                                                    .withUserSelectedSecuritySchemes(isGenerateUserSelectedSecuritySchemes(method,
                                                                                                                           api))
                                                    .build();
        return operation;
    }

    /**
     * Thin wrapper that forwards the whole API as well as the method to
     * getOperationSecuritySchemes; its list goes straight to the builder.
     */
    private static List<APISecurityScheme> buildSecuritySchemes(Api api,
                                                                Method method,
                                                                JsonSchemaPool jsonSchemaPool)
                                                                        throws Exception
    {
        return getOperationSecuritySchemes(api,
                                           method,
                                           jsonSchemaPool);
    }

    /**
     * A declared queryString takes priority: when it is present, the separate queryParameters
     * declaration is ignored and the pool is not consulted.
     */
    private static List<Parameter> buildQueryParams(Method method,
                                                    JsonSchemaPool jsonSchemaPool)
                                                            throws Exception
    {
        if (method.queryString() != null)
        {
            return buildQueryParametersFromQueryString(method);
        }
        else
        {
            return RamlParserUtils.getParameterList(method.queryParameters(),
                                                    ParameterType.QUERY,
                                                    jsonSchemaPool);
        }
    }

    /**
     * Flattens a query-string type into QUERY parameters by property name only. An object
     * contributes its properties, a union contributes the properties of each member, and any other
     * type yields an empty list. Names pass through a HashSet, so a name declared in several union
     * members appears once and the order follows the set, not the declaration; e.g. members {a, b}
     * and {b, c} give three parameters a, b and c in set order. Every parameter gets the type from
     * buildSimpleStringType(false), whatever the property's declared type.
     */
    private static List<Parameter> buildQueryParametersFromQueryString(Method method)
    {
        Set<String> parameters = new HashSet<>();
        if (method.queryString() instanceof ObjectTypeDeclaration)
        {
            ((ObjectTypeDeclaration) method.queryString()).properties().stream().forEach(property -> parameters.add(property.name()));
        }
        else if (method.queryString() instanceof UnionTypeDeclaration)
        {
            ((UnionTypeDeclaration) method.queryString()).of().stream().forEach(typeDeclaration -> {
                ((ObjectTypeDeclaration) typeDeclaration).properties().stream().forEach(property -> parameters.add(property.name()));
            });
        }
        return new ArrayList<>(parameters).stream()
                                          .map(p -> new Parameter(p,
                                                  ParameterType.QUERY,
                                                  TypeDefinitionBuilder.buildSimpleStringType(false)))
                                          .collect(Collectors.toList());
    }

    /**
     * Gathers URI parameters from the method's resource and from every ancestor up to the root.
     * Names are compared case-insensitively and the nearer resource is visited first, so when a
     * child and an ancestor both declare a parameter, only the child's version is kept.
     */
    private static List<Parameter> buildUriParams(Method method,
                                                  JsonSchemaPool jsonSchemaPool)
                                                          throws Exception
    {
        List<Parameter> uriParameters = new ArrayList<>();
        Resource resource = method.resource();
        while (resource != null)
        {
            // Reset for each level so that level's parameters go ahead of those already collected;
            // e.g. for /users/{userId} with child /{orderId}, the child yields [orderId], then the
            // parent inserts userId at index 0, giving [userId, orderId].
            int position = 0;
            for (Parameter uriParam : RamlParserUtils.getParameterList(resource.uriParameters(),
                                                                       URI,
                                                                       jsonSchemaPool))
            {
                if (uriParameters.stream()
                                 .noneMatch(y -> y.getExternalName().equalsIgnoreCase(uriParam.getExternalName())))
                {
                    // Each level's parameters are inserted at the front in their own order, so the
                    // list runs from the outermost ancestor to the method's own resource, matching
                    // the left-to-right order of the path.
                    uriParameters.add(position++,
                                      uriParam);
                }
            }
            resource = resource.parentResource();
        }
        return uriParameters;
    }

    /**
     * Headers come only from the method's own declaration, unlike URI parameters, which are also
     * collected from ancestor resources.
     */
    private static List<Parameter> buildHeaders(Method method,
                                                JsonSchemaPool jsonSchemaPool)
                                                        throws Exception
    {
        return RamlParserUtils.getParameterList(method.headers(),
                                                HEADER,
                                                jsonSchemaPool);
    }
}
