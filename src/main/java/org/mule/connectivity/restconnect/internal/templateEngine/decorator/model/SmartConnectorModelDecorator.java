/*
 * Wraps a RestConnectAPIModel with the values smart connector templates read: Maven coordinates
 * with defaults, a module prefix and namespace, base URI parts, a merged description and decorated
 * operations. The constructor builds one SmartConnectorOperationDecorator per operation and hands
 * each one the shared scheme-name map, the shared type-decorator map and this decorator. It then
 * merges the distinct operation security schemes into one SmartConnectorMergedSchemeDecorator and
 * checks the map's keys for an OAuth 2.0 scheme. Both maps start empty here and hold only what the
 * operation decorators put in them.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.model;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectAPIModel;
import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;
import org.mule.connectivity.restconnect.internal.modelGeneration.util.ParserUtils;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.operation.SmartConnectorOperationDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector.SmartConnectorMergedSchemeDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector.SmartConnectorSecuritySchemeDecorator;
import org.mule.connectivity.restconnect.internal.templateEngine.decorator.type.SmartConnectorTypeDefinitionDecorator;

public class SmartConnectorModelDecorator extends ModelDecorator {

    public static final String DEFAULT_GROUP_ID = "org.mule.modules.extensions";
    public static final String DEFAULT_ARTIFACT_PREFIX = "mule-module-";

    private final List<SmartConnectorOperationDecorator> decoratedOperations;
    /**
     * Shared by reference with every operation decorator; hasOauthScheme is derived from its keys
     * once all operations are built.
     */
    private final HashMap<APISecurityScheme, String> securitySchemesNames = new HashMap<>();
    /**
     * Shared by reference with every operation decorator; getAllParameterDecorators returns a copy
     * of its values.
     */
    private final HashMap<String, SmartConnectorTypeDefinitionDecorator> allTypeDecorators = new HashMap<>();
    private final SmartConnectorMergedSchemeDecorator mergedScheme;
    private final boolean hasOauthScheme;
    private final boolean tlsEnabled;

    public SmartConnectorModelDecorator(RestConnectAPIModel model) {
        super(model);
        // Assigned first because buildMergedSecurityScheme reads this.tlsEnabled, and a final
        // field read through a method before its assignment yields false.
        this.tlsEnabled = model.isTlsEnabled();
        // Must come before buildMergedSecurityScheme, which walks getDecoratedOperations and would
        // meet a null list otherwise.
        decoratedOperations = buildDecoratedOperations();
        mergedScheme = buildMergedSecurityScheme();
        // Evaluated last so the map holds every entry added while the operations were decorated.
        hasOauthScheme = this.securitySchemesNames.keySet().stream().anyMatch(x -> x.getSchemeName().equals("OAuth 2.0"));
    }

    private List<SmartConnectorOperationDecorator> buildDecoratedOperations() {
        ImmutableList.Builder<SmartConnectorOperationDecorator> builder = ImmutableList.builder();
        for (Operation operation : getOperations()) {
            builder.add(new SmartConnectorOperationDecorator(operation, securitySchemesNames, allTypeDecorators, this));
        }
        return builder.build();
    }

    public List<SmartConnectorTypeDefinitionDecorator> getAllParameterDecorators() {
        // Changes to the returned list don't touch the shared map; its order follows HashMap
        // iteration and is not defined.
        return new ArrayList<SmartConnectorTypeDefinitionDecorator>(allTypeDecorators.values());
    }

    @Override
    public String getGroupId() {
        // A blank or missing group id from the model falls back to DEFAULT_GROUP_ID; the artifact
        // id below falls back the same way to DEFAULT_ARTIFACT_PREFIX plus the module prefix.
        return StringUtils.isNotBlank(super.getGroupId()) ? super.getGroupId() : DEFAULT_GROUP_ID;
    }

    @Override
    public String getArtifactId() {
        return StringUtils.isNotBlank(super.getArtifactId()) ? super.getArtifactId() : getDefaultArtifactId();
    }

    /**
     * Collects the operations' schemes without duplicates, compared with equals and kept in
     * first-seen order. Operations with user-selected schemes contribute all of them, and the
     * others contribute only their single getSecurityScheme result.
     */
    protected List<SmartConnectorSecuritySchemeDecorator> getOperationsSecuritySchemes() {
        List<SmartConnectorSecuritySchemeDecorator> operationSchemes = new LinkedList<>();
        for (SmartConnectorOperationDecorator operation : getDecoratedOperations()) {
            if (operation.isUserSelectedSecuritySchemes()) {
                for (SmartConnectorSecuritySchemeDecorator operationSecurityScheme : operation.getAllSecuritySchemes()) {
                    if (operationSchemes.stream().noneMatch(x -> x.equals(operationSecurityScheme))) {
                        operationSchemes.add(operationSecurityScheme);
                    }
                }
            } else {
                SmartConnectorSecuritySchemeDecorator operationSecurityScheme = operation.getSecurityScheme();
                if (operationSchemes.stream().noneMatch(x -> x.equals(operationSecurityScheme))) {
                    operationSchemes.add(operationSecurityScheme);
                }
            }
        }
        return operationSchemes;
    }

    public SmartConnectorMergedSchemeDecorator buildMergedSecurityScheme() {
        // Called once from the constructor; calling it again builds a new merged decorator rather
        // than returning the stored one.
        return new SmartConnectorMergedSchemeDecorator(this.getOperationsSecuritySchemes(), this.getModulePrefix(), this.tlsEnabled);
    }

    public SmartConnectorMergedSchemeDecorator getMergedSecurityScheme() {
        return mergedScheme;
    }

    private String getDefaultArtifactId() {
        return DEFAULT_ARTIFACT_PREFIX + getModulePrefix();
    }

    public String getModulePrefix() {
        return ParserUtils.removeMavenArtifactUnwantedCharacters(ParserUtils.getXmlName(super.getApiName()));
    }

    public String getNamespace() {
        // Ends with the same module prefix used in the default artifact id, so the namespace and
        // the artifact id stay in step.
        return "http://www.mulesoft.org/schema/mule/" + getModulePrefix();
    }

    public String getBasePath() {
        // A missing base URI, or one with a blank path, gives "/", so templates always receive a
        // path.
        if (getBaseUri() == null) {
            return "/";
        }
        return StringUtils.isBlank(getBaseUri().getPath()) ? "/" : getBaseUri().getPath();
    }

    public String getProtocol() {
        if (getBaseUri() == null) {
            return null;
        }
        // Uppercased so that getPort can match "HTTP" and "HTTPS" whatever case the URI scheme was
        // written in.
        return getBaseUri().getScheme().toUpperCase();
    }

    public String getHost() {
        if (getBaseUri() == null) {
            return null;
        }
        return getBaseUri().getHost();
    }

    public Integer getPort() {
        if (getBaseUri() == null) {
            return null;
        }
        // A port of -1 means the URI gave none, so the default comes from the scheme. For example,
        // scheme https with no port gives HTTPS and then 443, and any scheme other than HTTP or
        // HTTPS gives null.
        if (getBaseUri().getPort() != -1) {
            return getBaseUri().getPort();
        }
        switch (getProtocol()) {
            case "HTTP":
                return 80;
            case "HTTPS":
                return 443;
        }
        return null;
    }

    public List<SmartConnectorOperationDecorator> getDecoratedOperations() {
        return decoratedOperations;
    }

    public String getProjectDescription() {
        String projectDescription = model.getProjectDescription();
        String apiDescription = model.getApiDescription();
        String finalDescription = "";
        // Joins both descriptions with " - " when both are non-blank, so "Orders" and "Order API"
        // give "Orders - Order API". Otherwise the non-blank one is used, or "" if neither is set.
        if (StringUtils.isNotBlank(projectDescription) && StringUtils.isNotBlank(apiDescription)) {
            finalDescription = String.format("%s - %s", projectDescription, apiDescription);
        } else if (StringUtils.isNotBlank(projectDescription)) {
            finalDescription = projectDescription;
        } else if (StringUtils.isNotBlank(apiDescription)) {
            finalDescription = apiDescription;
        }
        // abbreviate keeps strings of up to 250 characters as they are and cuts longer ones to 250
        // characters, including a trailing "...".
        return StringUtils.abbreviate(finalDescription, 250);
    }

    public boolean hasOauthScheme() {
        return hasOauthScheme;
    }

    public boolean isTlsEnabled() {
        return tlsEnabled;
    }
}
