/*
 * Gives operations with clashing canonical names distinct names by appending a running number. A
 * first pass records which names occur more than once. A second pass renames every operation
 * carrying such a name, in list order, changing the operations in place.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.connectivity.restconnect.internal.model.operation.Operation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperationMappingUtils {

	protected OperationMappingUtils() {
		super();
	}

	protected static final Logger logger = LoggerFactory.getLogger(OperationMappingUtils.class);

	/**
	 * Handle cases where operation names would be duplicates, by adding a suffix to the names.
	 */
	public static void disambiguateRepeatedOperations(List<? extends Operation> operations) {
		// repeatedNames holds the clashing names, while replacedNames serves both as the set of
		// names seen and as the per-name counter.
		Set<String> repeatedNames = new HashSet<>();
		Map<String, Integer> replacedNames = new HashMap<>();
		for (Operation operation : operations) {
			String name = operation.getCanonicalName();
			if (replacedNames.containsKey(name)) {
				repeatedNames.add(name);
			} else {
				replacedNames.put(name, 0);
			}
		}

		for (Operation operation : operations) {
			String operationName = operation.getCanonicalName();
			if (repeatedNames.contains(operationName)) {
				// Every holder of a repeated name is renamed, including the first: for [get, get,
				// post] the result is [get_1, get_2, post].
				int occurrences = replacedNames.get(operationName) + 1;
				operation.setCanonicalName(String.format("%s_%d", operationName, occurrences));
				replacedNames.put(operationName, occurrences);
			}
		}
	}
}
