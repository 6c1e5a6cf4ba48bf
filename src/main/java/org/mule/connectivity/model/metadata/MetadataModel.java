/*
 * Common contract for a schema-backed metadata model: subclasses supply the name, schema, media
 * type and file extension, and this base class writes the schema out.
 */
package org.mule.connectivity.model.metadata;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.ws.rs.core.MediaType;

import org.apache.commons.io.FileUtils;

public abstract class MetadataModel
{
    public abstract MediaType getMediaType();
    public abstract String getModelName();
    public abstract String getSchema();
    public abstract String getGeneratedFQN();
    public abstract void generatePojo(String opName, File outputDir, String basePackage) throws IOException;

    public void writeSchema(Path outputDir) throws IOException
    {
        // The filename is model name + "-schema" + extension, so "Order" with ".json" gives
        // Order-schema.json. The two-argument writeStringToFile uses the platform default charset.
        Path output = outputDir.resolve(getOutputSchemaFilename());
        FileUtils.writeStringToFile(output.toFile(), getSchema());
    }

    public String getOutputSchemaFilename()
    {
        return getModelName() + "-schema" + getFileExtension();
    }

    protected abstract String getFileExtension();

}
