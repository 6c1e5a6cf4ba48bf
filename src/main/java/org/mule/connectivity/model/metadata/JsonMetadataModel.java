/*
 * Turns a JSON schema string into Java source files with jsonschema2pojo and records the fully
 * qualified name of the top-level generated type. The constructor stores the name, schema and
 * media type. generatePojo must run before getGeneratedFQN, which otherwise returns null. The
 * shared static config below shapes every generation run.
 */
package org.mule.connectivity.model.metadata;

import com.sun.codemodel.JCodeModel;
import com.sun.codemodel.JType;

import java.io.File;
import java.io.IOException;

import javax.ws.rs.core.MediaType;

import org.jsonschema2pojo.DefaultGenerationConfig;
import org.jsonschema2pojo.GenerationConfig;
import org.jsonschema2pojo.Jackson2Annotator;
import org.jsonschema2pojo.SchemaGenerator;
import org.jsonschema2pojo.SchemaMapper;
import org.jsonschema2pojo.SchemaStore;
import org.jsonschema2pojo.rules.RuleFactory;
import org.mule.connectivity.util.FileUtils;

public class JsonMetadataModel extends MetadataModel
{
    private static final String SCHEMA_EXTENSION = ".json";

    private final String className;
    private final String schema;
    private final MediaType mediaType;
    private String generatedFQN;

    public JsonMetadataModel(String className, String schema, String mediaType)
    {
        this.schema = schema;
        this.className = className;
        // MediaType.valueOf parses the media-type string, so a malformed value makes the
        // constructor throw.
        this.mediaType = MediaType.valueOf(mediaType);
    }

    @Override
    public MediaType getMediaType()
    {
        return mediaType;
    }

    @Override
    public String getModelName()
    {
        return className;
    }

    @Override
    public String getSchema()
    {
        return schema;
    }

    @Override
    public String getGeneratedFQN()
    {
        return generatedFQN;
    }

    /**
     * Shared by all instances: generated classes get builder methods but no hashCode or equals.
     */
    private static GenerationConfig config = new DefaultGenerationConfig()
    {
        public boolean isGenerateBuilders()
        {
            return true;
        }

        public String getTargetVersion()
        {
            return "1.7";
        }

        public boolean isIncludeHashcodeAndEquals()
        {
            return false;
        }
    };

    @Override
    public void generatePojo(String opName, File outputDir, String basePackage) throws IOException
    {
        final SchemaMapper mapper = new SchemaMapper(new RuleFactory(config, new Jackson2Annotator(), new SchemaStore()), new SchemaGenerator());
        final JCodeModel codeModel = new JCodeModel();
        // Classes go into basePackage + ".pojo." + lowercased opName, so base "org.mule.generated"
        // and opName "Order" give org.mule.generated.pojo.order. The schema text reaches the
        // mapper through the URL of a file made from it.
        final JType generatedModel = mapper.generate(codeModel, opName, basePackage + ".pojo." + opName.toLowerCase(), FileUtils.createTempFile(schema).toURI().toURL());

        codeModel.build(outputDir);

        generatedFQN = generatedModel.fullName();
    }

    @Override
    protected String getFileExtension() {
        return SCHEMA_EXTENSION;
    }
}
