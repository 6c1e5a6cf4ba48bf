package org.mule.connectivity.model.parameter;

/**
 * Common form for a parameter's type: getValue() returns its string representation.
 */
public interface TypeSource {
	
	/**
	 * Returns the string value contained in this TypeSource
	 */
	public String getValue();

}
