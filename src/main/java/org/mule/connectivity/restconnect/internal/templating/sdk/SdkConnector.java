/*
 * Generates the connector's top-level extension class with JavaPoet and then drives generation of
 * its configuration classes. The constructor creates one SdkConfig and hands it this instance, so
 * the config can reach the two mutable maps exposed here, which are returned by reference and so
 * act as state shared by everything holding this connector. applyTemplates writes the extension
 * class first and then asks each config to write its own. The @Configurations annotation only
 * references config classes by package and name, so it needs the config list to exist but not the
 * config files to be written yet.
 */
package org.mule.connectivity.restconnect.internal.templating.sdk;

import static javax.lang.model.element.Modifier.PUBLIC;
import static org.mule.connectivity.restconnect.internal.util.JavaUtils.getJavaUpperCamelNameFromXml;
import static org.mule.connectivity.restconnect.internal.webapi.util.ParserUtils.splitCaps;

import com.google.common.base.CaseFormat;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.connectivity.restconnect.exception.TemplatingException;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorModel;
import org.mule.connectivity.restconnect.internal.connectormodel.type.schema.TypeSchema;
import org.mule.connectivity.restconnect.internal.templating.JavaTemplateEntity;
import org.mule.connectors.restconnect.commons.api.error.RestConnectError;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.dsl.xml.Xml;
import org.mule.runtime.extension.api.annotation.error.ErrorTypes;
import org.mule.runtime.extension.api.annotation.license.RequiresEnterpriseLicense;

public class SdkConnector extends JavaTemplateEntity {

    /**
     * Always holds exactly one config, created in the constructor; getConfigurationsAnnotation and
     * applyTemplates both iterate this list, so adding configs here is enough to have them listed
     * and generated.
     */
    private final List<SdkConfig> configs;
    /**
     * Both maps start empty and their getters return the field itself, so entries one caller adds
     * are visible to every other caller holding this connector.
     */
    private final Map<TypeSchema, String> typeSchemaPaths = new HashMap<>();
    /**
     * Keyed by a list of enum values; lookups rely on List.equals, so the same values in a
     * different order form a different key.
     */
    private final Map<List<String>, String> enumValuesName = new HashMap<>();

    public SdkConnector(Path outputDir, ConnectorModel connectorModel) throws TemplatingException {
        super(outputDir, connectorModel);
        configs = Stream.of(new SdkConfig(outputDir, connectorModel, this)).collect(Collectors.toList());

    }

    /**
     * Same name computation as the class name used in generateConnectorClass, so callers get the
     * simple name of the generated extension class.
     */
    public String getJavaName() {
        return getJavaUpperCamelNameFromXml(connectorModel.getConnectorXmlName());
    }

    private Category getCategory() {
        // Upper-cases the model's category name before valueOf, so "select" becomes
        // Category.SELECT; a name with no matching constant makes valueOf throw
        // IllegalArgumentException, and a model without a category yields null.
        return connectorModel.getCategory() != null ?
                Category.valueOf(connectorModel.getCategory().getCategoryName().toUpperCase())
                : null;
    }


    @Override
    public void applyTemplates() throws TemplatingException {
        generateConnectorClass();
        for (SdkConfig config : configs) {
            config.applyTemplates();
        }
    }

    private void generateConnectorClass() throws TemplatingException {

        TypeSpec.Builder connectorClassBuilder = TypeSpec.classBuilder(getJavaUpperCamelNameFromXml(connectorModel.getConnectorXmlName()))
                .addModifiers(PUBLIC)
                .addAnnotation(getExtensionAnnotation())
                .addAnnotation(getXmlAnnotation())
                .addAnnotation(getConfigurationsAnnotation())
                .addAnnotation(getErrorTypesAnnotation());

        // The license annotation depends only on a category being present, not on which one it is.
        if(getCategory() != null) {
            connectorClassBuilder.addAnnotation(getLicenseAnnotation());
        }

        // The output package is the model's base package plus ".internal.extension", e.g.
        // org.example becomes org.example.internal.extension.
        writeClassToFile(connectorClassBuilder.build(), connectorModel.getBasePackage() + ".internal.extension");
    }

    private AnnotationSpec getExtensionAnnotation() {

        // Converts the hyphenated XML name to upper camel case, e.g. "my-api" becomes "MyApi",
        // which is then passed to splitCaps with a space separator to form the display name.
        String extensionName = CaseFormat.LOWER_HYPHEN.to(CaseFormat.UPPER_CAMEL, connectorModel.getConnectorXmlName());
        extensionName = splitCaps(extensionName, " ");

        AnnotationSpec.Builder extensionAnnotationBuilder = AnnotationSpec.builder(Extension.class)
                .addMember("name", "$S", extensionName);

        if(getCategory() != null) {
            // $L renders the enum constant through its toString, so the generated source reads
            // Category.<CONSTANT>; getCategory is evaluated twice here, once for the check and
            // once for the value.
            extensionAnnotationBuilder.addMember("category", "$T.$L", Category.class, getCategory());
        }

        return extensionAnnotationBuilder.build();
    }

    private AnnotationSpec getLicenseAnnotation() {
        AnnotationSpec.Builder connectorAnnotationBuilder = AnnotationSpec.builder(RequiresEnterpriseLicense.class)
                .addMember("allowEvaluationLicense", "$L", true);
        return connectorAnnotationBuilder.build();
    }

    private AnnotationSpec getXmlAnnotation() {
        AnnotationSpec.Builder connectorAnnotationBuilder = AnnotationSpec.builder(Xml.class)
                .addMember("prefix", "$S", connectorModel.getExtensionXml());

        return connectorAnnotationBuilder.build();
    }

    private AnnotationSpec getConfigurationsAnnotation() {

        CodeBlock.Builder codeBlock = CodeBlock.builder();
        // Builds the array literal by hand: configs A and B give {A.class,B.class}, a single
        // config gives {A.class}; the comma is written only between entries, and an empty list
        // would give {}.
        codeBlock.add("{");
        for (int i = 0; i < configs.size(); i++) {
            SdkConfig config = configs.get(i);
            codeBlock.add("$T.class", ClassName.get(config.getPackage(), config.getJavaClassName()));
            if (i < configs.size() - 1) {
                codeBlock.add(",");
            }
        }
        codeBlock.add("}");

        AnnotationSpec.Builder configurationsAnnotationBuilder = AnnotationSpec.builder(Configurations.class)
                .addMember("value", codeBlock.build());

        return configurationsAnnotationBuilder.build();
    }

    private AnnotationSpec getErrorTypesAnnotation() {
        return AnnotationSpec.builder(ErrorTypes.class)
                .addMember("value", "$T.class", RestConnectError.class)
                .build();
    }

    public Map<TypeSchema, String> getTypeSchemaPaths() {
        return typeSchemaPaths;
    }

    public Map<List<String>, String> getEnumValuesName() {
        return enumValuesName;
    }
}
