/*
 * Holds the API description that the template engines read, with each value taken once from a
 * RestConnectModelBuilder in the constructor. Parser results such as the base URI and operations
 * are kept as the builder gives them. The four project settings are normalised on the way in: a
 * blank group id, artifact id or package becomes null, and a blank version becomes the default.
 */
package org.mule.connectivity.restconnect.internal.model.api;

import java.nio.file.Path;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.mule.connectivity.restconnect.internal.model.uri.BaseUri;

/**
 * The API as the template engines read it: what the parser found, and the project settings the
 * user gave.
 */
public class RestConnectAPIModel
{
    /**
     * Returned by getDefaultVersion, so it becomes the version whenever the builder's version is
     * blank.
     */
    public static final String DEFAULT_VERSION = "1.0.0";

    private final String apiName;
    private final BaseUri baseUri;
    private final String apiDescription;
    private final String projectDescription;
    private final Path rootDir;
    private final List<Operation> operations;
    private final boolean tlsEnabled;
    private String groupId;
    private String artifactId;
    private String version;
    private String customPackage;

    /**
     * buildVersion calls the overridable getDefaultVersion from here, so a subclass override runs
     * before that subclass's own fields are set.
     */
    public RestConnectAPIModel(RestConnectModelBuilder builder)
    {
        this.rootDir = builder.getRootDir();
        this.apiName = builder.getApiName();
        this.apiDescription = builder.getApiDescription();
        this.groupId = buildGroupId(builder);
        this.artifactId = buildArtifactId(builder);
        this.version = buildVersion(builder);
        this.customPackage = buildCustomPackage(builder);
        this.projectDescription = buildProjectDescription(builder);
        this.baseUri = builder.getBaseUri();
        this.operations = builder.getOperations();
        this.tlsEnabled = builder.isTlsEnabled();
    }

    private String buildProjectDescription(RestConnectModelBuilder builder)
    {
        return builder.getProjectDescription();
    }

    private String buildVersion(RestConnectModelBuilder builder)
    {
        // A blank version falls back to getDefaultVersion(), which is "1.0.0" unless a subclass
        // overrides it.
        if (!StringUtils.isBlank(builder.getVersion()))
            return builder.getVersion();
        else
            return getDefaultVersion();
    }

    private String buildGroupId(RestConnectModelBuilder builder)
    {
        // Blank values become null rather than empty, so getGroupId callers must handle null; the
        // same holds for artifactId and customPackage.
        if (!StringUtils.isBlank(builder.getGroupId()))
            return builder.getGroupId();
        else
            return null;
    }

    /**
     * As with buildGroupId, StringUtils.isBlank treats null, "" and whitespace-only text alike, so
     * "  " gives null while "api" stays "api".
     */
    private String buildArtifactId(RestConnectModelBuilder builder)
    {
        if (!StringUtils.isBlank(builder.getArtifactId()))
            return builder.getArtifactId();
        else
            return null;
    }

    private String buildCustomPackage(RestConnectModelBuilder builder)
    {
        if (!StringUtils.isBlank(builder.getCustomPackage()))
            return builder.getCustomPackage();
        else
            return null;
    }



    public String getApiName()
    {
        return apiName;
    }
    
    public String getApiDescription()
    {
        return apiDescription;
    }

    /**
     * Protected so a subclass can supply another fallback; buildVersion is its only caller shown.
     */
    protected String getDefaultVersion()
    {
        return DEFAULT_VERSION;
    }

    /**
     * Returns the list the model holds, so changes made through it show in later calls.
     */
    public List<Operation> getOperations()
    {
        return operations;
    }

    /**
     * May be null when the builder's group id was blank.
     */
    public String getGroupId()
    {
        return this.groupId;
    }

    public String getArtifactId()
    {
        return this.artifactId;
    }

    /**
     * Never null or blank while getDefaultVersion returns a non-blank value, since a blank builder
     * version is replaced by it.
     */
    public String getVersion()
    {
        return this.version;
    }

    public String getCustomPackage()
    {
        return this.customPackage;
    }

    public Path getRootDir()
    {
        return rootDir;
    }

    public boolean isTlsEnabled()
    {
        return tlsEnabled;
    }

    public BaseUri getBaseUri()
    {
        return baseUri;
    }

    public String getProjectDescription()
    {
        return projectDescription;
    }
}
