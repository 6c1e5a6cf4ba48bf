/*
 * Type definition that also carries a fixed string value, taken once from the declaration's
 * defaultValue() at construction and replaceable through its setter.
 */
package org.mule.connectivity.model.parameter;

import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;

public class FixedValueTypeDefinition extends TypeDefinition{

    private String fixedValue;

	public FixedValueTypeDefinition(TypeDeclaration typeDeclaration, TypeSource source, String mediaType) {
		super(typeDeclaration, source, mediaType);
		this.fixedValue = typeDeclaration.defaultValue();
	}

	public String getFixedValue(){
	    return fixedValue;
    }

	public void setFixedValue(String fixedValue){
	    this.fixedValue = fixedValue;
    }
}
