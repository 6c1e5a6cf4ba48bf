/*
 * Maps each security dependency to the Maven coordinates added to the generated connector's pom.
 * OAUTH brings in the Mule OAuth module as a mule-plugin, versioned by the
 * ${mule.extensions.version} property.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security;

import org.mule.connectivity.restconnect.internal.model.MavenDependency;

public enum SmartConnectorPomDependency
{
    OAUTH(new MavenDependency("org.mule.modules", "mule-oauth-module", "${mule.extensions.version}", "mule-plugin", null));

    private final MavenDependency dependency;

    public MavenDependency getMavenDependency(){ return dependency; }

    SmartConnectorPomDependency(MavenDependency dependency){
        this.dependency = dependency;
    }
}
