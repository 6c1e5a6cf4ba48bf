package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.devkit;

import java.util.Map;

import org.mule.connectivity.restconnect.internal.model.security.APISecurityScheme;

/**
 * A security scheme as a DevKit connector configures it: one config class per distinct scheme,
 * written from the scheme's template.
 */
public abstract class DevKitSecuritySchemeDecorator
{
    protected final APISecurityScheme securityScheme;
    private final String configName;

    /**
     * The names map is shared by the decorators of one connector: a scheme already named keeps its
     * config name, another one of the same kind gets the default name numbered from 2.
     */
    public DevKitSecuritySchemeDecorator(APISecurityScheme securityScheme, Map<APISecurityScheme, String> securitySchemesNames)
    {
        this.securityScheme = securityScheme;
        String name = securitySchemesNames.get(securityScheme);
        if (name == null)
        {
            name = getDefaultConfigName();
            for (int i = 2; securitySchemesNames.containsValue(name); i++)
            {
                name = getDefaultConfigName() + i;
            }
            securitySchemesNames.put(securityScheme, name);
        }
        this.configName = name;
    }

    public abstract String getTemplateLocation();

    public abstract String getDefaultConfigName();

    public String getConfigName()
    {
        return configName;
    }

    public APISecurityScheme getSecurityScheme()
    {
        return securityScheme;
    }
}
