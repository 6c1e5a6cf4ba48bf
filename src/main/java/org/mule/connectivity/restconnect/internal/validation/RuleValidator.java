/*
 * Contract for one validation rule, checked against the connector descriptor, the API model and
 * the connector model.
 */
package org.mule.connectivity.restconnect.internal.validation;

import java.util.List;

import org.mule.connectivity.restconnect.internal.connectormodel.ConnectorModel;
import org.mule.connectivity.restconnect.internal.descriptor.model.ConnectorDescriptor;
import org.mule.connectivity.restconnect.internal.webapi.model.APIModel;

public interface RuleValidator {

  /**
   * An empty list means the rule found no error; each problem found is one result.
   */
  List<ValidationResult> validate(ConnectorDescriptor connectorDescriptor, APIModel apiModel,
                                  ConnectorModel connectorModel);
}
