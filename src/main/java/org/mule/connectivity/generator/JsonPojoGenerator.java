/*
 * Generates Java POJO sources from a JSON schema string with jsonschema2pojo. generate writes the
 * schema to a temporary file, maps it into a fresh code model under package
 * <basePackage>.pojo.<lowercased opName>, writes the sources below destDir and returns the
 * generated type's full name. Only the static config is shared between calls.
 */
package org.mule.connectivity.generator;

import com.sun.codemodel.JCodeModel;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.jsonschema2pojo.DefaultGenerationConfig;
import org.jsonschema2pojo.GenerationConfig;
import org.jsonschema2pojo.Jackson2Annotator;
import org.jsonschema2pojo.SchemaGenerator;
import org.jsonschema2pojo.SchemaMapper;
import org.jsonschema2pojo.SchemaStore;
import org.jsonschema2pojo.rules.RuleFactory;
import org.mule.connectivity.util.FileUtils;

public class JsonPojoGenerator {

    /**
     * Generated classes get builder methods, target Java 1.7, and omit hashCode and equals.
     */
    private static GenerationConfig config = new DefaultGenerationConfig() {
        @Override
        public boolean isGenerateBuilders() { // set config option by overriding method
            return true;
        }

        @Override
        public String getTargetVersion() {
            return "1.7";
        }

        @Override
        public boolean isIncludeHashcodeAndEquals() {
            return false;
        }
    };

    /**
     * @return the full name of the schema's type, e.g. "a.b.pojo.getusersresponse.GetUsersResponse",
     *         or "java.util.List<...>" for an array
     */
    public static String generate(String opName, String destDir, String basePackage, String content)
            throws IOException, URISyntaxException {
        SchemaMapper mapper = new SchemaMapper(new RuleFactory(config, new Jackson2Annotator(), new SchemaStore()),
                                               new SchemaGenerator());
        JCodeModel codeModel = new JCodeModel();

        // For opName getUsersResponse and base package a.b the package is
        // a.b.pojo.getusersresponse; the returned name is that of the schema's root type.
        String type = mapper.generate(codeModel, opName, basePackage + ".pojo." + opName.toLowerCase(), FileUtils.createTempFile(content).toURI()
                .toURL()).fullName();
        // Nothing reaches disk until build, which lays out one folder per package segment under
        // destDir.
        codeModel.build(new File(destDir));
        return type;
    }

}
