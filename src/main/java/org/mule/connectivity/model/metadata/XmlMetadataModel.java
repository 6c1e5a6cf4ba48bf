/*
 * Compiles an XSD string into JAXB-annotated Java sources with XJC and records the fully qualified
 * name of the first bound type. The schema reaches XJC through the path of a temp file made from
 * it. Errors and fatal errors are printed, while warnings and info are dropped. generatePojo must
 * run before getGeneratedFQN, which is otherwise null.
 */
package org.mule.connectivity.model.metadata;

import com.sun.codemodel.JCodeModel;
import com.sun.tools.xjc.api.ErrorListener;
import com.sun.tools.xjc.api.S2JJAXBModel;
import com.sun.tools.xjc.api.SchemaCompiler;
import com.sun.tools.xjc.api.XJC;

import java.io.File;
import java.io.IOException;

import javax.ws.rs.core.MediaType;

import org.mule.connectivity.util.FileUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class XmlMetadataModel extends MetadataModel
{
    private static final String SCHEMA_EXTENSION = ".xsd";

    private final String className;
    private final String schema;
    private final MediaType mediaType;
    private String generatedFQN;

    public XmlMetadataModel(String className, String schema, String mediaType)
    {
        this.schema = schema;
        this.className = className;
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

    @Override
    public void generatePojo(String opName, File outputDir, String basePackage) throws IOException
    {
        final File tempFile = FileUtils.createTempFile(schema);

        final SchemaCompiler sc = XJC.createSchemaCompiler();
        // Forces all classes into one package, so base "org.mule.generated" and opName "pojoAB"
        // give org.mule.generated.pojo.pojoab.
        sc.forcePackageName(basePackage + ".pojo." + opName.toLowerCase());
        setErrorListeners(sc);
        final InputSource is = new InputSource(tempFile.getAbsolutePath());
        sc.parseSchema(is);
        // bind returns null when the schema had errors, which the listener has already printed;
        // that case becomes an IOException.
        final S2JJAXBModel model = sc.bind();
        if (model == null)
        {
            throw new IOException("The XML schema of " + opName + " has errors.");
        }
        JCodeModel jCodeModel = model.generateCode(null, null);
        jCodeModel.build(outputDir);

        // Only the first mapping counts, so a schema with several global elements yields whichever
        // element the collection lists first. With no mappings, next() throws
        // NoSuchElementException.
        generatedFQN = model.getMappings().iterator().next().getType().getTypeClass().fullName();
    }

    private void setErrorListeners(SchemaCompiler sc)
    {
        sc.setErrorListener(new ErrorListener()
        {
            @Override
            public void error(SAXParseException e)
            {
                e.printStackTrace();
            }

            @Override
            public void fatalError(SAXParseException e)
            {
                e.printStackTrace();
            }

            @Override
            public void warning(SAXParseException e)
            {
            }

            @Override
            public void info(SAXParseException e)
            {
            }
        });
    }

    @Override
    protected String getFileExtension()
    {
        return SCHEMA_EXTENSION;
    }
}
