package org.mule.connectivity.model.api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.connectivity.exception.DuplicatedParameterNameException;
import org.mule.connectivity.exception.GenerationException;
import org.mule.connectivity.exception.InvalidRAMLSourceException;
import org.mule.connectivity.exception.UnsupportedSecuritySchemeException;
import org.mule.connectivity.model.ConnectorCategory;
import org.mule.connectivity.model.MavenDependency;
import org.mule.connectivity.model.operation.Operation;
import org.mule.connectivity.model.security.APISecurityScheme;
import org.mule.connectivity.model.security.SecuritySchemeFactory;
import org.mule.connectivity.model.uri.BaseUri;
import org.mule.connectivity.model.uri.BaseUriBuilder;
import org.mule.connectivity.util.ExchangeDependencyResourceLoader;
import org.mule.connectivity.util.OperationMappingUtils;
import org.raml.v2.api.RamlModelBuilder;
import org.raml.v2.api.RamlModelResult;
import org.raml.v2.api.loader.CompositeResourceLoader;
import org.raml.v2.api.loader.DefaultResourceLoader;
import org.raml.v2.api.loader.ResourceLoader;
import org.raml.v2.api.model.v10.api.Api;
import org.raml.v2.api.model.v10.methods.Method;

/**
 * Parses a RAML 1.0 file and holds the resolved settings, operations, base URI and security
 * schemes used for generation.
 */
public class RestConnectAPIModel
{
    public static final String DEFAULT_VERSION = "1.0.0";
    private final static Logger logger = LogManager.getLogger(RestConnectAPIModel.class);

    private final Api api;
    private final String apiName;
    private final BaseUri baseUri;
    private final ConnectorCategory category;
    private final String projectDescription;
    private final List<MavenDependency> dependencies;
    private final String rootDir;
    private final List<Operation> operations;
    private final List<APISecurityScheme> securitySchemes;
    private String groupId;
    private String artifactId;
    private String version;
    private String customPackage;

    /**
     * Order matters: api must exist before apiName, whose fallback reads the RAML title, and
     * before the three models built from this.api at the end.
     */
    public RestConnectAPIModel(RestConnectModelBuilder builder) throws GenerationException, DuplicatedParameterNameException
    {
        this.rootDir = buildRootDir(builder);
        this.api = buildAPI(builder);
        this.apiName = buildApiName(builder);
        this.groupId = buildGroupId(builder);
        this.artifactId = buildArtifactId(builder);
        this.version = buildVersion(builder);
        this.customPackage = buildCustomPackage(builder);
        this.category = buildCategory(builder);
        this.dependencies = buildDependencies(builder);
        this.projectDescription = buildProjectDescription(builder);
        
        this.baseUri = BaseUriBuilder.buildBaseUri(this.api);
        this.operations = buildOperationsModel();
        this.securitySchemes = buildSecurityModel();
    }

    private String buildRootDir(RestConnectModelBuilder builder)
    {
        // A null, empty or whitespace-only root dir becomes the current directory ".".
        return StringUtils.isBlank(builder.getRootDir()) ? "." : builder.getRootDir();
    }

    private String buildProjectDescription(RestConnectModelBuilder builder)
    {
        return builder.getProjectDescription();
    }

    private List<MavenDependency> buildDependencies(RestConnectModelBuilder builder)
    {
        return builder.getDependencies();
    }

    private ConnectorCategory buildCategory(RestConnectModelBuilder builder)
    {
        return builder.getCategory();
    }

    private String buildApiName(RestConnectModelBuilder builder)
    {
        // A blank builder name falls back to the RAML title.
        if (!StringUtils.isBlank(builder.getApiName()))
            return builder.getApiName();
        else
            return this.api.title().value();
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



    /**
     * Throws when the RAML declares a scheme that SecuritySchemeFactory cannot map.
     */
    private List<APISecurityScheme> buildSecurityModel() throws UnsupportedSecuritySchemeException
    {
        return SecuritySchemeFactory.getSchemes(api.securitySchemes());
    }

    /**
     * Ignored methods are logged and left out. Disambiguation runs only after the whole list is
     * built, so every repeated name is compared against all operations.
     */
    private List<Operation> buildOperationsModel() throws DuplicatedParameterNameException
    {
        List<Method> methods = OperationMappingUtils.getMethods(api);
        List<Operation> operations = new ArrayList<>();

        for (Method method : methods)
        {
            if (OperationMappingUtils.isIgnored(method))
            {
                logger.warn("Resource ignored: {} {}", method.method(), method.resource().resourcePath());
            }
            else
            {
                // Constructing an Operation can throw DuplicatedParameterNameException, which
                // aborts the whole model.
                operations.add(new Operation(method));
            }
        }
        OperationMappingUtils.disambiguateRepeatedOperations(operations);
        return operations;
    }

    public Api buildAPI(RestConnectModelBuilder builder)
    {
        return getAPIFromRamlFile(builder.getRaml(), builder.getRootDir());
    }

    /**
     * Checks run in order: the parse itself, validation errors, the 0.8 rejection, then the
     * fragment check. Only a full RAML 1.0 API is returned.
     */
    public static Api getAPIFromRamlFile(File raml, String rootDir)
    {
        // The default loader is listed first; includes it cannot resolve fall to the Exchange
        // dependency loader rooted at rootDir.
        CompositeResourceLoader custom = new CompositeResourceLoader(new ResourceLoader[] {
        new DefaultResourceLoader(),
        new ExchangeDependencyResourceLoader(rootDir)});
        RamlModelBuilder ramlModelBuilder = new RamlModelBuilder(custom);

        RamlModelResult ramlModelResult;
        try
        {
            ramlModelResult = ramlModelBuilder.buildApi(raml);
        }
        catch (Exception e)
        {
            // Any parser exception is rewrapped with only its message, and the original stack
            // trace is dropped.
            throw new InvalidRAMLSourceException("Invalid RAML: Error in RAML Parser: " + e.getMessage() + ".");
        }
        
        if (ramlModelResult.hasErrors())
        {
            // All validation results are joined with ", " into a single message.
            String ramlErrors = StringUtils.join(ramlModelResult.getValidationResults(), ", ");
            throw new InvalidRAMLSourceException("Invalid RAML: " + ramlErrors + ".");
        }

        // RAML 0.8 is rejected even when it parses without errors.
        if (ramlModelResult.isVersion08())
            throw new InvalidRAMLSourceException("RAML 0.8 is not supported.");

        // A valid fragment parses without errors but has no 1.0 API, which is why this null check
        // is needed.
        if(ramlModelResult.getApiV10() == null)
        	throw new InvalidRAMLSourceException("Invalid RAML: the provided source isn't an API definition but a fragment.");
        return ramlModelResult.getApiV10();
    }

    /**
     * Returns the internal list itself, so changes made by callers show in this model; the same
     * applies to getOperations and getDependencies.
     */
    public List<APISecurityScheme> getSecuritySchemes()
    {
        return securitySchemes;
    }

    public String getApiName()
    {
        return apiName;
    }
    
    public String getApiDescription()
    {
        // A missing description gives an empty string, never null.
        return api.description() == null ? "" : api.description().value();
    }

    protected String getDefaultVersion()
    {
        return DEFAULT_VERSION;
    }

    public List<Operation> getOperations()
    {
        return operations;
    }

    public String getGroupId()
    {
        return this.groupId;
    }

    public String getArtifactId()
    {
        return this.artifactId;
    }

    public String getVersion()
    {
        return this.version;
    }

    public String getCustomPackage()
    {
        return this.customPackage;
    }

    public ConnectorCategory getCategory()
    {
        return this.category;
    }

    public List<MavenDependency> getDependencies()
    {
        return this.dependencies;
    }

    public String getRootDir()
    {
        return rootDir;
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
