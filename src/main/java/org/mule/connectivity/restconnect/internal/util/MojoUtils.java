/*
 * Resolves the RAML file named by the given path to an absolute file. A name ending in .zip, in
 * any letter case, is unzipped and must hold exactly one .raml file at the top of the extracted
 * directory. Zip failures and a missing or ambiguous RAML become InvalidSourceException, while
 * other paths are returned without checks.
 */
package org.mule.connectivity.restconnect.internal.util;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

import org.mule.connectivity.restconnect.exception.InvalidSourceException;

public class MojoUtils {

    private MojoUtils() {
    }

    public static File getMainRamlFile(String ramlFileName){
        File raml = new File(ramlFileName);
        if (raml.getName().toLowerCase().endsWith(".zip")){
            try {
                File tempDir = FileUtils.unzipFile(raml);
                raml = getRamlFile(tempDir);
            } catch (ZipException e) {
                throw new InvalidSourceException("Invalid zip file.",e);
            }
        }
        return raml.getAbsoluteFile();
    }

    private static File getRamlFile(File dir){
        // The filter matches names case-insensitively and looks only in the directory itself, not
        // in subdirectories.
        File[] ramlFiles = dir.listFiles((directory, name) -> name.toLowerCase().endsWith(".raml"));
        if (ramlFiles.length == 0) {
            throw new InvalidSourceException("The provided zip file doesn't contain any RAML files.");
        }
        if (ramlFiles.length > 1) {
            throw new InvalidSourceException("The provided zip file contains more than one RAML file.");
        }
        return ramlFiles[0];
    }
}
