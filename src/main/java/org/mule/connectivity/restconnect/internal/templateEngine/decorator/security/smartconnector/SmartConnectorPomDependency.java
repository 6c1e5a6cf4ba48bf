/*
 * Lists the Maven dependencies a security scheme can add to the generated pom, each wrapping fixed
 * coordinates.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.security.smartconnector;

import org.mule.connectivity.restconnect.internal.model.MavenDependency;

public enum SmartConnectorPomDependency {

    /**
     * The version is a Maven property placeholder, resolved in the generated pom.
     */
    OAUTH(new MavenDependency("org.mule.modules", "mule-oauth-module", "${mule.extensions.version}", "mule-plugin", null));

    private final MavenDependency dependency;

    public MavenDependency getMavenDependency() {
        return dependency;
    }

    SmartConnectorPomDependency(MavenDependency dependency) {
        this.dependency = dependency;
    }
}
