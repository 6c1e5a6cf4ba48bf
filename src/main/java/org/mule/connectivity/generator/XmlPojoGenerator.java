/*
 * Compiles an XSD string into JAXB classes with XJC, forcing all of them into package
 * <basePackage>.pojo.<lowercased opName> and writing them under destDir. It returns the full class
 * name of the first mapping, which createPOJOs records as the operation's main XML class.
 */
package org.mule.connectivity.generator;

import com.sun.codemodel.JCodeModel;
import com.sun.tools.xjc.api.S2JJAXBModel;
import com.sun.tools.xjc.api.SchemaCompiler;
import com.sun.tools.xjc.api.XJC;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.bind.JAXBException;

import org.mule.connectivity.util.FileUtils;
import org.xml.sax.InputSource;

public class XmlPojoGenerator {

    public static String generate(String opName, String destDir, String basePackage, String content)
            throws IOException, JAXBException {
        File tempFile = FileUtils.createTempFile(content);
        SchemaCompiler sc = XJC.createSchemaCompiler();
        sc.forcePackageName(basePackage + ".pojo." + opName.toLowerCase());

        InputSource is = new InputSource(tempFile.getAbsolutePath());
        sc.parseSchema(is);

        S2JJAXBModel model = sc.bind();
        // bind returns null when the schema could not be compiled, which is reported as an
        // IOException naming the operation.
        if (model == null) {
            throw new IOException("The XML schema of " + opName + " has errors.");
        }
        JCodeModel jCodeModel = model.generateCode(null, null);
        jCodeModel.build(new File(destDir));

        return new ArrayList<>(model.getMappings()).get(0).getType().getTypeClass().fullName();
    }
}
