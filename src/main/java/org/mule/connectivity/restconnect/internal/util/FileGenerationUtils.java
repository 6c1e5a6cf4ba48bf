package org.mule.connectivity.restconnect.internal.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileSystemException;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.zip.ZipOutputStream;

import org.mule.connectivity.generator.JsonPojoGenerator;
import org.mule.connectivity.generator.XmlPojoGenerator;
import org.mule.connectivity.restconnect.exception.GenerationException;
import org.mule.connectivity.restconnect.internal.model.typesource.JsonTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.MultipartTypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.TypeSource;
import org.mule.connectivity.restconnect.internal.model.typesource.XmlTypeSource;

public class FileGenerationUtils {

    /**
     * Writes the Java classes of a JSON or XML schema (a multipart body's XML schema included) under
     * outputDir, in basePackage + ".pojo." + the lower-cased class name, and returns the full name
     * of the schema's type.
     *
     * @throws GenerationException when the source has no schema or the schema cannot be turned
     *         into classes
     */
    public static String generatePojo(final TypeSource typeSource, final String className, final File outputDir,
                                      final String basePackage) throws GenerationException {
        outputDir.mkdirs();
        try {
            if (typeSource instanceof JsonTypeSource) {
                return JsonPojoGenerator.generate(className, outputDir.getPath(), basePackage, typeSource.getValue());
            } else if (typeSource instanceof XmlTypeSource || typeSource instanceof MultipartTypeSource) {
                return XmlPojoGenerator.generate(className, outputDir.getPath(), basePackage, typeSource.getValue());
            }
        } catch (Exception e) {
            throw new GenerationException("Could not generate the POJO " + className + ": " + e.getMessage(), e);
        }
        throw new GenerationException("Type source " + typeSource + " has no schema to generate " + className + " from.");
    }

    /**
     * Writes a schema file to the given output directory. The filename may be modified in case the original one is too long.
     * An attempt is made to reduce the filename lenght, recursively, or an exception is thrown
     *
     * @param typeSource The inline type source whose contents will be written to disk
     * @param jarEntryName The filename
     * @param jarDirectory The directory where the file will be written
     * @return The actual filename used
     */
    public static String writeSchema(final TypeSource typeSource, final String jarEntryName, final Path jarDirectory) {
        try {
            // The extension comes from the source type, so unsupported sources throw before
            // anything is written.
            String filename = jarEntryName + "." + getExtension(typeSource);
            try {
                // No charset is passed, so the platform default encoding is used.
                org.apache.commons.io.FileUtils.writeStringToFile(jarDirectory.resolve(filename).toFile(), typeSource.getValue());
                return filename;
            } catch (FileNotFoundException | FileSystemException e) {
                // Retry with a shorter filename
                return writeSchema(typeSource, generateSmallerFileNameOrFail(filename, e), jarDirectory);
            }
        } catch (IOException e) {
            // Any IOException, including the one raised once the name cannot shrink further,
            // surfaces as IllegalArgumentException naming the directory.
            throw new IllegalArgumentException(String.format("Path %s is invalid.", jarDirectory), e);
        }
    }

    /**
     * Attempts to create a smaller filename
     */
    private static String generateSmallerFileNameOrFail(String filename, Exception cause) throws IOException {
        // Each retry drops the last 10 characters, extension included, and the extension is
        // appended again. "Customer-schema.json" (20) becomes "Customer-s", retried as
        // "Customer-s.json" (15). That name cannot shrink further, so a failure there ends the
        // recursion.
        if (filename.length() > 15) {
            return filename.substring(0, filename.length() - 10);
        } else {
            throw new IOException("Could not generate smaller filename", cause);
        }
    }

    private static String getExtension(final TypeSource typeSource) {
        if (typeSource instanceof XmlTypeSource) {
            return "xsd";
        } else if (typeSource instanceof JsonTypeSource) {
            return "json";
        } else if (typeSource instanceof MultipartTypeSource) {
            return "xsd";
        }
        throw new IllegalArgumentException("Typesource doesn't support schema generation.");
    }

    public static String getSchemaFormat(final TypeSource typeSource) {
        if (typeSource instanceof XmlTypeSource) {
            return "application/xml+schema";
        } else if (typeSource instanceof JsonTypeSource) {
            return "application/json+schema";
        } else if (typeSource instanceof MultipartTypeSource) {
            return "application/xml+schema";
        }
        throw new IllegalArgumentException("Typesource doesn't support schema generation.");
    }
    
    public static void generateJarFileFromDirectory(final Path src, final Path destinationPath) throws Exception {
        generateJarArchiveFromDirectory(src.toFile(), destinationPath.toFile());
    }
    
    private static void generateJarArchiveFromDirectory(File inputDirectory, File outputZipFile) throws Exception {
        try (FileOutputStream fout = new FileOutputStream(outputZipFile);
             BufferedOutputStream bout = new BufferedOutputStream(fout);
             ZipOutputStream out = new ZipOutputStream(bout)) {
            // Entry names are made relative by cutting the input directory's absolute path length
            // from each file's absolute path.
            addToJar(out, inputDirectory, (inputDirectory.getAbsolutePath().length()));
            // finish writes the zip central directory. Without it the archive is unreadable.
            out.finish();
        }
    }

    private static void addToJar(ZipOutputStream zout, File fileSource, Integer root) throws Exception {
        if (fileSource != null && fileSource.exists()) {
            // Remove the path to the source directory and change any windows separators for unix ones
            String relativePath = fileSource.getAbsolutePath().substring(root, fileSource.getAbsolutePath().length()).replace("\\", "/");
            // Remove any starting slashes
            if (relativePath.startsWith("/")) {
                relativePath = relativePath.substring(1, relativePath.length());
            }
            if (fileSource.isDirectory()) {
                // This is a sub directory
                if (!relativePath.isEmpty()) {
                    // Zip readers treat an entry as a directory only when its name ends with a
                    // slash.
                    if (!relativePath.endsWith("/")){
                        relativePath += "/";
                    }
                    JarEntry dirEntry = new JarEntry(relativePath);
                    dirEntry.setTime(fileSource.lastModified());
                    zout.putNextEntry(dirEntry);
                    zout.closeEntry();
                }
                // Go through the contents of the directory, but don't add the new file to this directory. Give it the same root directory.
                for (File file : fileSource.listFiles()) {
                    // The same root length is passed down, so nested entries keep their full path
                    // below the input directory.
                    addToJar(zout, file, root);
                }
            } else {
                // Add the file
                JarEntry fileEntry = new JarEntry(relativePath);
                fileEntry.setTime(fileSource.lastModified());
                zout.putNextEntry(fileEntry);
                // File contents are copied in 12000 byte chunks.
                byte[] readBuffer = new byte[12000];
                int bytesIn;
                BufferedInputStream bin = new BufferedInputStream(new FileInputStream(fileSource));
                try {
                    while ((bytesIn = bin.read(readBuffer)) != -1) {
                        zout.write(readBuffer, 0, bytesIn);
                    }
                } finally {
                    bin.close();
                }
                zout.closeEntry();
            }
        }
    }
}
