/*
 * Builds the connector's configuration class and drives generation of every class it refers to.
 * The constructor creates one connection provider per distinct security scheme across all
 * operations, one operation generator per operation through SdkOperationFactory, and one trigger
 * per trigger model. applyTemplates writes the configuration class first and then applies the
 * templates of each provider, operation and trigger. The configuration class extends
 * RestConnectConfiguration and lists the generated classes in @ConnectionProviders and
 * @Operations, and in @Sources only when triggers exist.
 */
package org.mule.connectivity.restconnect.internal.templating.sdk;

import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.lang.model.element.Modifier;

import org.mule.connectivity.restconnect.exception.TemplatingException;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorModel;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorOperation;
import org.mule.connectivity.restconnect.internal.connectormodel.trigger.Trigger;
import org.mule.connectivity.restconnect.internal.templating.JavaTemplateEntity;
import org.mule.connectors.restconnect.commons.api.configuration.RestConnectConfiguration;
import org.mule.runtime.extension.api.annotation.Configuration;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.Sources;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;

public class SdkConfig extends JavaTemplateEntity {

  private final SdkConnector connector;
  private final List<SdkConnectionProvider> connectionProviders;
  private final List<AbstractSdkOperation> operations;
  private final List<SdkTrigger> triggers;


  public SdkConfig(Path outputDir, ConnectorModel connectorModel,
                   SdkConnector sdkConnector) throws TemplatingException {
    super(outputDir, connectorModel);
    this.connector = sdkConnector;

    // distinct() removes schemes that are equal to one already seen, so a scheme shared by several
    // operations yields a single provider. Providers keep the order in which schemes first appear.
    this.connectionProviders = connectorModel.getOperations().stream()
        .map(ConnectorOperation::getSecuritySchemes)
        .flatMap(Collection::stream)
        .distinct()
        .map(scheme -> new SdkConnectionProvider(outputDir, connectorModel, sdkConnector, scheme))
        .collect(Collectors.toList());


    this.operations = new LinkedList<>();
    // Operations keep the model's order, and the @Operations list follows that same order.
    for (ConnectorOperation operation : connectorModel.getOperations()) {
      operations.add(SdkOperationFactory.create(outputDir, connectorModel, sdkConnector, operation));
    }

    this.triggers = new LinkedList<>();
    // Triggers are created in model order, and the @Sources list follows that same order.
    for (Trigger triggerModel : connectorModel.getTriggers()) {
      triggers.add(new SdkTrigger(outputDir, connectorModel, triggerModel));
    }
  }

  public String getJavaClassName() {
    // 9 is the length of "Connector". For example, "PetStoreConnector" gives
    // "PetStoreConfiguration", and "PetStore" gives the same result.
    String baseName = connector.getJavaName().endsWith("Connector") ?
        connector.getJavaName().substring(0, connector.getJavaName().length() - 9) :
        connector.getJavaName();

    return baseName + "Configuration";
  }

  public String getPackage() {
    // For example, a base package of "com.example" gives "com.example.internal.config".
    return connectorModel.getBasePackage() + ".internal.config";
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateConfigClass();
    for (SdkConnectionProvider connectionProvider : connectionProviders) {
      connectionProvider.applyTemplates();
    }
    for (AbstractSdkOperation operation : operations) {
      operation.applyTemplates();
    }
    for (SdkTrigger trigger : triggers) {
      trigger.applyTemplates();
    }
  }

  private void generateConfigClass() throws TemplatingException {
    TypeSpec.Builder configClassBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(RestConnectConfiguration.class)
        .addAnnotation(getConfigurationAnnotation())
        .addAnnotation(getOperationsAnnotation())
        .addAnnotation(getConnectionProvidersAnnotation());

    // When there are no triggers, the @Sources annotation is left out rather than emitted with an
    // empty array.
    if (!this.triggers.isEmpty()) {
      configClassBuilder.addAnnotation(getSourcesAnnotation());
    }

    writeClassToFile(configClassBuilder.build(), getPackage());
  }

  private AnnotationSpec getSourcesAnnotation() {
    CodeBlock.Builder codeBlock = CodeBlock.builder();
    codeBlock.add("{");
    // Builds an array initializer such as "{A.class,B.class}", with a comma only between elements.
    for (int i = 0; i < triggers.size(); i++) {
      final SdkTrigger trigger = triggers.get(i);
      // ClassName.get with the package and the simple name lets JavaPoet emit the import for each
      // referenced class.
      codeBlock.add("$T.class", ClassName.get(trigger.getPackage(), trigger.getJavaClassName()));
      if (i < triggers.size() - 1) {
        codeBlock.add(",");
      }
    }
    codeBlock.add("}");
    AnnotationSpec.Builder sourcesAnnotationBuilder = AnnotationSpec.builder(Sources.class)
        .addMember("value", codeBlock.build());
    return sourcesAnnotationBuilder.build();
  }

  private AnnotationSpec getOperationsAnnotation() {
    CodeBlock.Builder codeBlock = CodeBlock.builder();
    codeBlock.add("{");
    // An empty operation list produces "{}", because the loop body never runs.
    for (int i = 0; i < operations.size(); i++) {
      final AbstractSdkOperation operation = operations.get(i);
      codeBlock.add("$T.class", ClassName.get(operation.getPackage(), operation.getJavaClassName()));
      if (i < operations.size() - 1) {
        codeBlock.add(",");
      }
    }
    codeBlock.add("}");
    AnnotationSpec.Builder operationsAnnotationBuilder = AnnotationSpec.builder(Operations.class)
        .addMember("value", codeBlock.build());
    return operationsAnnotationBuilder.build();
  }

  private AnnotationSpec getConnectionProvidersAnnotation() {
    CodeBlock.Builder codeBlock = CodeBlock.builder();
    codeBlock.add("{");
    // One entry per distinct security scheme, in the order built in the constructor; an empty list
    // gives "{}".
    for (int i = 0; i < connectionProviders.size(); i++) {
      final SdkConnectionProvider connectionProvider = connectionProviders.get(i);
      codeBlock.add("$T.class", ClassName.get(connectionProvider.getPackage(), connectionProvider.getJavaClassName()));
      if (i < connectionProviders.size() - 1) {
        codeBlock.add(",");
      }
    }
    codeBlock.add("}");
    AnnotationSpec.Builder connectionProvidersAnnotationBuilder = AnnotationSpec.builder(ConnectionProviders.class)
        .addMember("value", codeBlock.build());
    return connectionProvidersAnnotationBuilder.build();
  }

  private AnnotationSpec getConfigurationAnnotation() {
    // @Configuration is emitted without members.
    AnnotationSpec.Builder extensionAnnotationBuilder = AnnotationSpec.builder(Configuration.class);
    return extensionAnnotationBuilder.build();
  }
}
