/*
 * Builds a metadata model for a RAML method from the first supported type declaration. JSON
 * declarations map straight to a JsonMetadataModel. Object and XML declarations become an XSD,
 * which is turned into JAXB sources, compiled in a temporary directory, loaded through a class
 * loader and converted by Jackson into a JSON schema, so every non-null result is a
 * JsonMetadataModel. A failure on that path, or an unrecognised type, is logged and yields null
 * rather than an exception.
 */
package org.mule.connectivity.model.metadata;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsonschema.JsonSchema;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mule.connectivity.exception.GenerationException;
import org.raml.v2.api.model.v10.datamodel.JSONTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.ObjectTypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.XMLTypeDeclaration;
import org.raml.v2.api.model.v10.methods.Method;

public class SmartConnectorMetadataModelFactory extends MetadataModelFactory
{
    private static final Logger logger = LogManager.getLogger(SmartConnectorMetadataModelFactory.class);

    public SmartConnectorMetadataModelFactory(Method method)
    {
        super(method);
    }

    @Override
    protected MetadataModel getModel(String className, List<TypeDeclaration> typeDeclarations, Method method)
    {
        // A null collection means no model is built; otherwise only the first supported
        // declaration is used.
        Collection<TypeDeclaration> supportedTypeDeclarations = getTypeDeclarations(typeDeclarations);
        if (supportedTypeDeclarations == null)
        {
            return null;
        }
        TypeDeclaration typeDeclaration = supportedTypeDeclarations.iterator().next();

        if (typeDeclaration instanceof ObjectTypeDeclaration)
        {
            // For object types the XSD comes from toXmlSchema. In each branch the declaration's
            // name is handed in as the media-type string.
            XmlMetadataModel xmlModel = new XmlMetadataModel(className, typeDeclaration.toXmlSchema(), typeDeclaration.name());
            return createJsonMetadataModel(xmlModel);
        }
        else if (typeDeclaration instanceof XMLTypeDeclaration)
        {
            XMLTypeDeclaration xmlMediaType = (XMLTypeDeclaration) typeDeclaration;
            XmlMetadataModel xmlModel = new XmlMetadataModel(className, xmlMediaType.schemaContent(), typeDeclaration.name());
            return createJsonMetadataModel(xmlModel);
        }
        else if (typeDeclaration instanceof JSONTypeDeclaration)
        {
            JSONTypeDeclaration jsonMediaType = (JSONTypeDeclaration) typeDeclaration;
            // No XML round trip here: the JSON schema text is used as is.
            return new JsonMetadataModel(className, jsonMediaType.schemaContent(), typeDeclaration.name());
        }
        else
        {
            logger.warn("Media type {} cannot be parsed for operation {} {}.",
                        typeDeclaration.type(), method.resource().resourcePath(), method.method());
            return null;
        }
    }

    // Generates JAXB classes from the XML schema, compiles and loads them, then derives a JSON schema from the loaded class
    private MetadataModel createJsonMetadataModel(XmlMetadataModel xmlModel)
    {
        // A fresh temporary directory is made for each call. It is deleted in finally even on
        // success, since the returned model holds only the schema string.
        File output = Files.createTempDir();
        try
        {
            String classFQN = createJavaFiles(xmlModel, output);
            compileOutput(output);
            return createModelFromClass(xmlModel, output, classFQN);
        } catch (Exception e)
        {
            // Catches any exception from generation, compilation or loading, so the caller gets
            // null from the return below.
            logger.warn("Couldn't derive a JSON model for " + xmlModel.getModelName(), e);
        }
        finally
        {
            FileUtils.deleteQuietly(output);
        }
        return null;
    }

    private MetadataModel createModelFromClass(XmlMetadataModel xmlModel, File output, String classFQN) throws Exception {
        // The class loader reads the compiled classes from the temp directory and is closed once
        // the schema string is built. The JSON model reuses the XML model's name and media type.
        try (URLClassLoader classLoader = new URLClassLoader(new URL[]{output.toURI().toURL()}))
        {
            Class<?> clazz = classLoader.loadClass(classFQN);
            ObjectMapper mapper = new ObjectMapper();
            JsonSchema jsonSchema = mapper.generateJsonSchema(clazz);
            return new JsonMetadataModel(xmlModel.getModelName(), jsonSchema.toString(), xmlModel.getMediaType().toString());
        }
    }

    private void compileOutput(File output) throws Exception
    {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // Null streams send compiler output to the standard streams. run returns 0 on success, and
        // a positive status becomes a GenerationException.
        int compilationResult = compiler.run(null, null, null, getFilesToCompile(output));

        if (compilationResult > 0)
        {
            throw new GenerationException("Failed to compile generated classes.");
        }
    }

    private String[] getFilesToCompile(File output) throws IOException
    {
        final List<String> files = new ArrayList<>();
        java.nio.file.Files.walkFileTree(output.toPath(), new SimpleFileVisitor<Path>()
        {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
            {
                if (attrs.isRegularFile())
                {
                    String fileName = file.getFileName().toString();
                    // Only .java files are compiled, skipping ObjectFactory and package-info. The
                    // walk descends recursively through the package folders.
                    if (fileName.endsWith(".java") && !fileName.equals("ObjectFactory.java") && !fileName.equals("package-info.java"))
                    {
                        files.add(file.toString());
                    }
                }
                return FileVisitResult.CONTINUE;
            }
        });
        return files.toArray(new String[files.size()]);
    }

    private String createJavaFiles(XmlMetadataModel xmlModel, File output) throws IOException
    {
        // A random UUID with its dashes removed gives each call its own package, so classes from
        // separate calls never share a fully qualified name.
        String pojoName = "pojo" + UUID.randomUUID().toString().replace("-", "");
        xmlModel.generatePojo(pojoName, output, "org.mule.generated");
        return xmlModel.getGeneratedFQN();
    }

}
