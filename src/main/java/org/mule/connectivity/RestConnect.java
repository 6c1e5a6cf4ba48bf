/*
 * Builds a connector project from a RAML source, which may be a single RAML file or a zip holding
 * one. Both public generators resolve the API name and the main RAML file first, then hand a model
 * to a template engine that writes into the output directory.
 */
package org.mule.connectivity;

import java.io.File;
import java.io.FilenameFilter;

import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.connectivity.exception.InvalidRAMLSourceException;
import org.mule.connectivity.model.ConnectorCategory;
import org.mule.connectivity.model.api.ConnectorModel;
import org.mule.connectivity.model.api.SmartConnectorModel;
import org.mule.connectivity.templateEngine.DevKitTemplateEngine;
import org.mule.connectivity.templateEngine.SmartConnectorTemplateEngine;
import org.mule.connectivity.templateEngine.TemplateEngine;
import org.mule.connectivity.util.FileUtils;

public class RestConnect {

    private static final Logger logger = LogManager.getLogger(RestConnect.class);

    public static void generateConnector(File raml, String apiName, ConnectorCategory category, File outputDir, boolean generateProjectFiles) throws Exception {
        // The name and the RAML path are resolved before the model is built, so a bad zip fails
        // here before any template output is written.
        ConnectorModel model = new ConnectorModel(getAPIName(apiName, raml), getMainRamlFile(raml), category);
        DevKitTemplateEngine engine = new DevKitTemplateEngine(model);
        // The flag is set before applyTemplates so that it can affect what that call writes.
        engine.enableProjectFilesGeneration(generateProjectFiles);
        engine.applyTemplates(outputDir);
    }

    public static void generateSmartConnector(File raml, String apiName, File outputDir) throws Exception {
        SmartConnectorModel model =  new SmartConnectorModel(getAPIName(apiName, raml), getMainRamlFile(raml));
        TemplateEngine engine = new SmartConnectorTemplateEngine(model);
        engine.applyTemplates(outputDir);
    }

    private static String getAPIName(String apiName, File raml) {
        // A null, empty or whitespace-only name falls back to the RAML file's base name, so
        // "petstore.raml" or "petstore.zip" gives "petstore".
        if (!StringUtils.isBlank(apiName)) {
            return apiName;
        } else {
            return FilenameUtils.getBaseName(raml.getName());
        }
    }

    public static File getMainRamlFile(File raml) {
        // The check ignores case, so "API.ZIP" is also unzipped; any other file is used as given.
        if (raml.getName().toLowerCase().endsWith(".zip")) {
            //RAML is into a zip file, unzip it
            try {
                File tempDir = FileUtils.unzipFile(raml);
                raml = getRamlFile(tempDir);
            } catch (ZipException e) {
                // A bad archive is reported as an invalid RAML source.
                throw new InvalidRAMLSourceException("Invalid zip file.");
            }
        }
        return raml.getAbsoluteFile();
    }

    private static File getRamlFile(File dir) {
        // Only the top level of the unzipped directory is listed; RAML files in subfolders are not
        // found.
        File[] ramlFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".raml");
            }
        });

        // Exactly one RAML file must be found, or generation stops.
        if (ramlFiles.length == 0) {
            throw new InvalidRAMLSourceException("The provided zip file doesn't contain any RAML files.");
        } else if (ramlFiles.length > 1) {
            throw new InvalidRAMLSourceException("The provided zip file contains more than one RAML file.");
        } else {
            return ramlFiles[0];
        }
    }

}
