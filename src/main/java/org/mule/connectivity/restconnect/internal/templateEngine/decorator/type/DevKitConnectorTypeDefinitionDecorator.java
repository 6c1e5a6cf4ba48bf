/*
 * Wraps a type definition for connector code templates and adds Java-specific handling: text
 * fields are escaped for Java string literals, internal names have unwanted characters removed,
 * and a Java class name is chosen for the type. generatePojo either reuses the fully qualified
 * name that the shared PojoFQNamePool already holds for the same type definition, or generates a
 * new POJO source and records its name there, and then computes the path of the source file.
 * getClassName, getRequestBuilderResponseType and requiresPojo read the state this leaves behind
 * together with the failure flag, so setting that flag to true makes the type fall back to String.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.type;

import java.io.File;
import java.nio.file.Path;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.exception.GenerationException;
import org.mule.connectivity.restconnect.internal.model.type.TypeDefinition;
import org.mule.connectivity.restconnect.internal.model.typesource.PrimitiveTypeSource;
import org.mule.connectivity.restconnect.internal.modelGeneration.util.ParserUtils;
import org.mule.connectivity.restconnect.internal.templateEngine.PojoFQNamePool;
import org.mule.connectivity.restconnect.internal.util.FileGenerationUtils;

public class DevKitConnectorTypeDefinitionDecorator extends TypeDefinitionDecorator {

    private final String basePackage;
    private String fullQualifiedName;
    private Path pojoLocation;
    private String className;
    /**
     * Once true, getClassName returns "String" and requiresPojo returns false unless the type is
     * an enum.
     */
    private boolean failedToGeneratePojo = false;
    /**
     * Shared pool of type definitions and their generated class names, so that a definition
     * already in it is not generated a second time.
     */
    private final PojoFQNamePool pojoFQNamePool;

    public DevKitConnectorTypeDefinitionDecorator(String externalName,
                                                  String internalName,
                                                  TypeDefinition typeDefinition,
                                                  String basePackage,
                                                  PojoFQNamePool pojoFQNamePool) {
        super(externalName, internalName, typeDefinition);
        this.basePackage = basePackage;
        this.pojoFQNamePool = pojoFQNamePool;
    }

    public DevKitConnectorTypeDefinitionDecorator(TypeDefinition inputMetadata,
                                                  String basePackage,
                                                  PojoFQNamePool pojoFQNamePool) {
        super(inputMetadata);
        this.basePackage = basePackage;
        this.pojoFQNamePool = pojoFQNamePool;
    }

    public void generatePojo(Path outputDir) throws GenerationException {
        if (pojoFQNamePool.containsTypeDefinition(getTypeDefinition())) {
            this.fullQualifiedName = pojoFQNamePool.getFullyQualifiedName(getTypeDefinition());
        } else {
            // On a first call fullQualifiedName is still unset, so getClassName passes the name
            // from setClassName, unless the type is a union, a primitive or marked failed.
            this.fullQualifiedName = FileGenerationUtils.generatePojo(
                    getTypeDefinition().getSource(),
                    getClassName(),
                    outputDir.toFile(),
                    basePackage
            );
            pojoFQNamePool.putTypeDefinitionFQNamePair(getTypeDefinition(), fullQualifiedName);
        }
        // Maps the package path onto directories, e.g. "org.example.model.Pet" under /out becomes
        // /out/org/example/model/Pet.java.
        this.pojoLocation = outputDir.resolve(fullQualifiedName.replace(".", File.separator) + ".java").toAbsolutePath();
    }

    /**
     * Null until generatePojo has run.
     */
    public Path getPojoLocation() {
        return pojoLocation;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * The first matching case wins: union or failed gives String, then the primitive mapping, then
     * the non-blank name set by generatePojo, and otherwise the value given to setClassName, which
     * may be null.
     */
    public String getClassName() {
        if ((this.isUnionType() || this.failedToGeneratePojo)) {
            // Union types and types whose POJO could not be generated fall back to String
            return "String";
        } else if (this.isPrimitiveType()) {
            return this.getJavaPrimitiveType();
        } else if (StringUtils.isNotBlank(fullQualifiedName)) {
            return fullQualifiedName;
        } else {
            return className;
        }
    }

    public String getRequestBuilderResponseType() {
        return getJavaGenericArgument(getClassName());
    }


    /**
     * Turns a type name into class-literal arguments, e.g. "java.util.List<Pet>" has its first
     * "java.util.List<" and first ">" removed, leaving "Pet", and recursing on
     * "java.util.List.class, Pet" ends with "java.util.List.class, Pet.class".
     */
    private String getJavaGenericArgument(String className) {
        if (className.contains("java.util.List<")) {
            String strippedClassName = className.replaceFirst("java.util.List<", "")
                    .replaceFirst(">", "");
            return getJavaGenericArgument("java.util.List.class, " + strippedClassName);
        }
        if (className.contains("java.util.Set<")) {
            String strippedClassName = className.replaceFirst("java.util.Set<", "")
                    .replaceFirst(">", "");
            return getJavaGenericArgument("java.util.Set.class, " + strippedClassName);
        }

        return className + ".class";
    }

    private String getJavaPrimitiveType() {
        // The cast holds only for primitive types, and getClassName calls this method only after
        // isPrimitiveType has returned true.
        PrimitiveTypeSource typeSource = (PrimitiveTypeSource)this.getTypeDefinition().getSource();
        switch (typeSource.getType()) {
            case BOOLEAN:
                return "Boolean";
            case INTEGER:
                return "Integer";
            case NUMBER:
                return "Double";
            // All five date and time kinds map to the same Date type.
            case DATE:
            case DATE_TIME:
            case DATE_ONLY:
            case DATE_TIME_ONLY:
            case TIME_ONLY:
                return "Date";
            case FILE:
                return "File";
            case STRING:
                return "String";
            default:
                // Any primitive kind not listed above ends the call with this exception.
                throw new IllegalArgumentException("Invalid type value: " + typeSource.getType());
        }
    }

    @Override
    public String getExternalName() {
        // Escaped so the value can sit inside a Java string literal in generated code, e.g. a
        // double quote becomes \".
        return StringEscapeUtils.escapeJava(super.getExternalName());
    }

    @Override
    public String getInternalName() {
        return ParserUtils.removeJavaNameUnwantedCharacters(super.getInternalName());
    }

    @Override
    public String getMediaType() {
        return StringEscapeUtils.escapeJava(super.getMediaType());
    }

    @Override
    public String getDescription() {
        return StringEscapeUtils.escapeJava(super.getDescription());
    }

    @Override
    public String getDefaultValue() {
        return StringEscapeUtils.escapeJava(super.getDefaultValue());
    }

    @Override
    public String getExample() {
        return StringEscapeUtils.escapeJava(super.getExample());
    }

    public boolean requiresPojo() {
        // An enum always needs a POJO; other types need one only when they are neither primitive
        // nor union and generation has not failed.
        return isEnumType() ||
                ((!this.isPrimitiveType() && !this.isUnionType()) && !this.failedToGeneratePojo);
    }

    public void setFailedToGeneratePojo(boolean failed) {
        this.failedToGeneratePojo = failed;
    }

    public boolean isFailedToGeneratePojo() {
        return this.failedToGeneratePojo;
    }
}
