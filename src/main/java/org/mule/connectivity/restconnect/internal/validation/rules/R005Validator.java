package org.mule.connectivity.restconnect.internal.validation.rules;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorModel;
import org.mule.connectivity.restconnect.internal.descriptor.model.ConnectorDescriptor;
import org.mule.connectivity.restconnect.internal.validation.ModelValidationRules;
import org.mule.connectivity.restconnect.internal.validation.RuleValidator;
import org.mule.connectivity.restconnect.internal.validation.ValidationResult;
import org.mule.connectivity.restconnect.internal.webapi.model.APIModel;
import org.mule.connectivity.restconnect.internal.webapi.util.XmlUtils;

/**
 * Validates rule R005 Descriptor extensionXml is Xml compatible
 */
public class R005Validator
    implements RuleValidator {

  /**
   * R005 ensures that descriptor.extensionXml matches (ignoring case) its XML-compatible name.
   * 
   * @param connectorDescriptor the connector descriptor to be validated
   * @param apiModel            ignored in this validation rule
   * @param connectorModel      ignored in this validation rule
   * @return a list of any errors found
   */
  @Override
  public List<ValidationResult> validate(ConnectorDescriptor connectorDescriptor, APIModel apiModel,
                                         ConnectorModel connectorModel) {
    List<ValidationResult> validationResults = new LinkedList<>();
    String extensionXml = connectorDescriptor.getExtensionXml();
    // A missing or blank extensionXml is not an error for this rule, so an empty list is returned
    // before any name conversion runs.
    if (StringUtils.isBlank(extensionXml)) {
      return validationResults;
    }

    // Converts the value to its XML-compatible form so it can be compared with what was given.
    String xmlValidExtensionXml = XmlUtils.getXmlName(extensionXml);

    // Only case differences are tolerated: "MyConnector" against "myconnector" passes, while any
    // change in characters by the conversion adds one error.
    if (!extensionXml.equalsIgnoreCase(xmlValidExtensionXml)) {
      validationResults.add(getValidationError());
    }

    return validationResults;
  }

  private ValidationResult getValidationError() {
    // At most one result is ever added, naming the descriptor field that failed.
    return new ValidationResult(ModelValidationRules.R005, "Descriptor extensionXml");
  }
}
