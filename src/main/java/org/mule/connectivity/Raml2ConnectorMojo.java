/*
 * Exposes the engine as the Maven goal raml2connector, bound by default to the generate-sources
 * phase. The raml and name properties are injected by Maven and passed straight to
 * parseRamlAndMakeConnector; every exception from it is wrapped in MojoExecutionException so the
 * build fails with the cause attached.
 */
package org.mule.connectivity;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

@Mojo(name = "raml2connector", defaultPhase = LifecyclePhase.GENERATE_SOURCES)
public class Raml2ConnectorMojo extends AbstractMojo {

    /**
     * One engine per mojo instance; it keeps no state besides its logger.
     */
    private Raml2Connector engine = new Raml2Connector();

    private Logger logger = LogManager.getLogger(Raml2ConnectorMojo.class);

    /**
     * Location of the RAML file.
     */
    @Parameter(property = "raml")
    private String raml;

    /**
     * The connector friendly name (e.g. "Twitter")
     */
    @Parameter(property = "name")
    private String name;

    public void execute() throws MojoExecutionException {
        logger.info("RAML file: " + new File(raml).toString());
        try {
            engine.parseRamlAndMakeConnector(name, raml);

        } catch (Exception e) {
            throw new MojoExecutionException("Failed to build connector", e);
        }
    }

}
