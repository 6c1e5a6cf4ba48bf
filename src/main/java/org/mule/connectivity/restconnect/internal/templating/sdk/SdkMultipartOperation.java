/*
 * Generates an operation whose request body is multipart: each part of the operation's multipart
 * input metadata becomes its own content parameter, and file parts also get a generated filename
 * parameter. The constructor lets the parent operation initialise first and then builds the part
 * list that the overridden hooks below read. addContentParameters declares the per-part
 * parameters, generateOperationMethodBody wraps the regular operation body inside a generated
 * withMultipart call, and addSetBodyMethod makes the request take the body assembled there.
 * applyTemplates writes the part artifacts before delegating to the parent.
 */
package org.mule.connectivity.restconnect.internal.templating.sdk;

import static org.mule.connectivity.restconnect.internal.templating.sdk.SdkContent.SdkContentKind.PART;

import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.MethodSpec;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

import org.mule.connectivity.restconnect.exception.TemplatingException;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorModel;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorOperation;
import org.mule.connectivity.restconnect.internal.connectormodel.parameter.Parameter;
import org.mule.connectivity.restconnect.internal.connectormodel.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.connectormodel.parameter.PartParameter;
import org.mule.connectivity.restconnect.internal.connectormodel.type.MultipartTypeDefinition;
import org.mule.connectivity.restconnect.internal.connectormodel.type.TypeDefinition;

public class SdkMultipartOperation extends SdkOperation {

    /**
     * Pairs a part's model parameter with the content generated for it and, for file parts only, a
     * filename parameter; partFilename is null for every other part, and every caller checks for
     * that before using it.
     */
    private static class SdkMultipartPart {

        private final PartParameter partParameter;
        private final SdkContent partContent;
        private final SdkParameter partFilename;

        SdkMultipartPart(PartParameter partParameter, SdkContent partContent, @Nullable SdkParameter partFilename) {
            this.partParameter = partParameter;
            this.partContent = partContent;
            this.partFilename = partFilename;
        }

        public PartParameter getPartParameter() {
            return partParameter;
        }

        public SdkContent getPartContent() {
            return partContent;
        }

        public SdkParameter getPartFilename() {
            return partFilename;
        }
    }

    private final List<SdkMultipartPart> sdkParts;

    public SdkMultipartOperation(Path outputDir,
                                 ConnectorModel connectorModel,
                                 SdkConnector sdkConnector,
                                 ConnectorOperation operation) throws TemplatingException {

        super(outputDir, connectorModel, sdkConnector, operation);
        // The cast assumes the operation's input metadata is multipart; any other TypeDefinition
        // makes this throw ClassCastException.
        MultipartTypeDefinition multipartContent = (MultipartTypeDefinition) operation.getInputMetadata();
        sdkParts = buildSdkMultipartParts(outputDir, connectorModel, sdkConnector, operation, multipartContent);
    }

    protected List<SdkMultipartPart> buildSdkMultipartParts(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector, ConnectorOperation operation, MultipartTypeDefinition multipartContent) throws TemplatingException {

        List<SdkMultipartPart> parts = new ArrayList<>();

        // Only the first part is built as primary; the flag is cleared at the end of each
        // iteration, so every later part passes false.
        boolean primary = true;
        for (PartParameter partParameter : multipartContent.getParts()) {

            SdkContent partContent = new SdkContent(outputDir, connectorModel, sdkConnector, operation, partParameter.getTypeDefinition(), PART, partParameter.getExternalName(), primary);

            // The filename parameter is built against this operation's Java class name and a
            // synthetic Parameter from getFilenameParameter; non-file parts get null.
            SdkParameter filenameParameter = partParameter.isFilePart() ?
                    new SdkParameter(outputDir, connectorModel, sdkConnector, getJavaClassName(), getFilenameParameter(partParameter)) : null;

            SdkMultipartPart sdkMultipartPart = new SdkMultipartPart(partParameter, partContent, filenameParameter);
            parts.add(sdkMultipartPart);
            primary = false;
        }

        return parts;
    }

    private Parameter getFilenameParameter(PartParameter partParameter) {

        // For a part with display name "Avatar" and external name "avatar", this yields display
        // name "Avatar Filename" and external name "avatar-part-filename", typed as a plain string
        // part parameter.
        return new Parameter(partParameter.getDisplayName() + " Filename",
                partParameter.getExternalName() + "-part-filename",
                ParameterType.PART,
                TypeDefinition.simpleStringType(),
                "The name of the file being sent in the '" + partParameter.getDisplayName() + "' part. (just the name, do not include path).",
                true, null, false, new LinkedList<>());
    }

    @Override
    protected void addSetBodyMethod(CodeBlock.Builder methodBody) {
        // body is the lambda parameter emitted by generateOperationMethodBody below, so this text
        // only compiles inside that generated consumer.
        methodBody.add(".setBody(body, overrides.getStreamingType())");
    }

    @Override
    public CodeBlock generateOperationMethodBody() {
        // The inner body is produced with "multipartCallback" as the callback name, so the
        // generated statements use the lambda's second argument rather than the outer callback
        // passed to withMultipart.
        CodeBlock consumerBody = generateOperationMethodBody("multipartCallback");
        return CodeBlock.builder().add("withMultipart(builder -> $L , callback, (body, multipartCallback) -> { $L });",
                generateMultipartBuilderCodeBlock(),
                consumerBody)
                .build();
    }

    protected CodeBlock generateMultipartBuilderCodeBlock() {

        CodeBlock.Builder multipartBuilderCodeBlockBuilder = CodeBlock.builder().add("builder");

        // With no parts the lambda returns the bare builder and no boundary is set. With a file
        // part "doc" followed by a plain part "meta", the chain becomes builder.addFilePart("doc",
        // <filename getter>, <doc content>).addPart("meta", <meta content>).setBoundary(...), in
        // part order.
        if (!sdkParts.isEmpty()) {
            for (SdkMultipartPart sdkPart : sdkParts) {
                if (sdkPart.getPartParameter().isFilePart()) {
                    multipartBuilderCodeBlockBuilder.add(".addFilePart($S, $L, $L)", sdkPart.getPartParameter().getExternalName(), sdkPart.getPartFilename().getStringValueGetter(), sdkPart.getPartContent().getContentParameterJavaName());
                } else {
                    multipartBuilderCodeBlockBuilder.add(".addPart($S, $L)", sdkPart.getPartParameter().getExternalName(), sdkPart.getPartContent().getContentParameterJavaName());
                }
            }
            // The boundary is a fixed literal, identical in every generated multipart operation.
            multipartBuilderCodeBlockBuilder.add(".setBoundary(\"__rc2_34b212\")");
        }

        return multipartBuilderCodeBlockBuilder.build();
    }

    @Override
    protected void addContentParameters(CodeBlock.Builder javaDoc, MethodSpec.Builder methodBuilder) {
        // Each part's content parameter is declared first, followed at once by its filename
        // parameter when it has one, so the method's parameter order mirrors part order; the
        // Javadoc @param lines follow the same order.
        for (SdkMultipartPart sdkPart : sdkParts) {
            methodBuilder.addParameter(sdkPart.getPartContent().generateContentParameter());
            javaDoc.add("@param $L $L\n", sdkPart.getPartContent().getContentParameterJavaName(), "The content of the '" + sdkPart.getPartParameter().getDisplayName() + "' part.");

            if (sdkPart.getPartFilename() != null) {
                methodBuilder.addParameter(sdkPart.getPartFilename().generateParameterParameter().build());
                javaDoc.add("@param $L $L\n", sdkPart.getPartFilename().getJavaName(), "The filename of the '" + sdkPart.getPartParameter().getDisplayName() + "' part (just the name, do not include path).");
            }
        }
    }

    @Override
    protected SdkContent buildContent(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector, ConnectorOperation operation) {
        // No single body content exists here; multipart content is held per part in sdkParts
        // instead.
        return null;
    }


    @Override
    public void applyTemplates() throws TemplatingException {
        // Part contents and filename parameters are generated before the parent's templates run.
        for (SdkMultipartPart sdkPart : sdkParts) {
            sdkPart.getPartContent().applyTemplates();
            if (sdkPart.getPartFilename() != null) {
                sdkPart.getPartFilename().applyTemplates();
            }
        }
        super.applyTemplates();
    }
}
