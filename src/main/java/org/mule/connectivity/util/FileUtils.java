package org.mule.connectivity.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Writes the content to a new temporary file, deleted when the JVM exits.
     */
    public static File createTempFile(String content) throws IOException {
        File file = File.createTempFile("raml2connector", ".tmp");
        file.deleteOnExit();
        org.apache.commons.io.FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
        return file;
    }
}
