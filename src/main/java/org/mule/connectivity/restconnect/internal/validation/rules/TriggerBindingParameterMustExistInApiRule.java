/*
 * As a pre-validation rule, checks that every header, query and URI parameter binding declared on
 * a trigger names a parameter of the same kind on the API operation the trigger targets.
 * preValidate finds that operation by path and HTTP method, ignoring case, then calls
 * analyzeParameters once per binding kind. Each binding with no match adds one ERROR result that
 * names the kind, the binding and the trigger's path and method. Triggers whose operation cannot
 * be found are skipped, so this rule reports nothing for them. All results go into one list that
 * the helpers append to.
 */
package org.mule.connectivity.restconnect.internal.validation.rules;

import java.util.LinkedList;
import java.util.List;

import org.mule.connectivity.restconnect.internal.connectormodel.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.descriptor.model.ConnectorDescriptor;
import org.mule.connectivity.restconnect.internal.descriptor.model.TriggerDescriptor;
import org.mule.connectivity.restconnect.internal.descriptor.model.TriggerParameterBindingDescriptor;
import org.mule.connectivity.restconnect.internal.descriptor.model.TriggerParameterBindingsDescriptor;
import org.mule.connectivity.restconnect.internal.validation.PreValidationRule;
import org.mule.connectivity.restconnect.internal.validation.ValidationResult;
import org.mule.connectivity.restconnect.internal.validation.ValidationRule;
import org.mule.connectivity.restconnect.internal.webapi.model.APIModel;
import org.mule.connectivity.restconnect.internal.webapi.model.APIOperationModel;
import org.mule.connectivity.restconnect.internal.webapi.model.APIParameterModel;

public class TriggerBindingParameterMustExistInApiRule extends PreValidationRule {


    public TriggerBindingParameterMustExistInApiRule() {
        // Every result this rule emits uses this rule as its source, so each one carries this
        // message and the ERROR level.
        super("Parameter bindings defined in a trigger must exist in the API spec.", "", ValidationRule.Level.ERROR);
    }

    @Override
    public List<ValidationResult> preValidate(final ConnectorDescriptor connectorDescriptor, final APIModel apiModel) {
        final List<ValidationResult> results = new LinkedList<>();

        List<TriggerDescriptor> triggerDescriptors = connectorDescriptor.getTriggerDescriptors();

        // With no triggers the loop is skipped and an empty list is returned, meaning the spec
        // passes this rule.
        if (!triggerDescriptors.isEmpty()) {

            for (TriggerDescriptor triggerDescriptor : connectorDescriptor.getTriggerDescriptors()) {
                APIOperationModel operationModel = getOperation(apiModel, triggerDescriptor);

                // A trigger whose path and method match no operation has no parameters to compare
                // against, so its bindings are not checked here.
                if (operationModel == null) {
                    continue;
                }

                TriggerParameterBindingsDescriptor parameterBindings = triggerDescriptor.getParameterBindings();

                // The kinds are checked in this order (headers, then query, then URI), so each
                // trigger's errors appear grouped in that order.
                analyzeParameters(results, triggerDescriptor, operationModel, parameterBindings.getHeaders(), ParameterType.HEADER);
                analyzeParameters(results, triggerDescriptor, operationModel, parameterBindings.getQueryParameters(), ParameterType.QUERY);
                analyzeParameters(results, triggerDescriptor, operationModel, parameterBindings.getUriParameters(), ParameterType.URI);
            }
        }
        return results;
    }

    /**
     * Appends one error to the shared results list for each binding in the list that has no
     * same-named parameter of the given kind; an empty binding list adds nothing.
     */
    private void analyzeParameters(List<ValidationResult> results,
                                   TriggerDescriptor triggerDescriptor,
                                   APIOperationModel operationModel,
                                   List<TriggerParameterBindingDescriptor> bindings,
                                   ParameterType bindingParameterType) {

        for (TriggerParameterBindingDescriptor binding : bindings) {
            if (!hasMatchingParameter(operationModel, binding, bindingParameterType)) {
                results.add(getValidationError(triggerDescriptor, binding, bindingParameterType));
            }
        }
    }

    private boolean hasMatchingParameter(APIOperationModel operationModel,
                                         TriggerParameterBindingDescriptor binding,
                                         ParameterType parameterType) {
        List<APIParameterModel> parameters;

        // Any kind other than HEADER or QUERY is checked against the URI parameters.
        if (parameterType == ParameterType.HEADER)
            parameters = operationModel.getHeadersModel();
        else if (parameterType == ParameterType.QUERY)
            parameters = operationModel.getQueryParamsModel();
        else
            parameters = operationModel.getUriParamsModel();

        // Names are compared ignoring case, so a binding named "x-api-key" matches a header
        // declared as "X-API-Key".
        return parameters.stream().anyMatch(x -> x.getExternalName().equalsIgnoreCase(binding.getName()));
    }

    /**
     * Returns the first operation, in the model's list order, whose path and HTTP verb both equal
     * the trigger's, ignoring case. For example, a trigger on "/Orders" with GET matches an
     * operation on "/orders" with verb "get". Returns null when nothing matches.
     */
    private APIOperationModel getOperation(APIModel apiModel, TriggerDescriptor triggerDescriptor) {

        return apiModel.getOperationsModel().stream()
                .filter(x -> x.getPath().equalsIgnoreCase(triggerDescriptor.getPath()))
                .filter(x -> x.getHttpMethod().getVerbName().equalsIgnoreCase(triggerDescriptor.getMethod().getName()))
                .findFirst().orElse(null);
    }


    private ValidationResult getValidationError(TriggerDescriptor triggerDescriptor, TriggerParameterBindingDescriptor binding, ParameterType parameterType) {
        // The message names the parameter kind, the binding name and the trigger's path and
        // method, so a maintainer can find the faulty binding in the descriptor.
        String location = parameterType.getName() + " parameter binding '" + binding.getName() + "' defined in Trigger with PATH: " + triggerDescriptor.getPath() + " and METHOD: " + triggerDescriptor.getMethod().getName();

        return new ValidationResult(this, location);
    }
}
