/*
 * Implements the RAML TypeDeclaration interface for a single required string parameter known only
 * by a name and an optional value; the value is exposed through defaultValue(), which
 * FixedValueTypeDefinition reads as its fixed value. Every other descriptive member returns null,
 * so callers get no examples, facets, annotations or schemas from it.
 */
package org.mule.connectivity.model.parameter;

import java.util.List;

import org.raml.v2.api.model.common.ValidationResult;
import org.raml.v2.api.model.v10.datamodel.ExampleSpec;
import org.raml.v2.api.model.v10.datamodel.TypeDeclaration;
import org.raml.v2.api.model.v10.datamodel.XMLFacetInfo;
import org.raml.v2.api.model.v10.declarations.AnnotationRef;
import org.raml.v2.api.model.v10.declarations.AnnotationTarget;
import org.raml.v2.api.model.v10.system.types.AnnotableStringType;
import org.raml.v2.api.model.v10.system.types.MarkdownString;

public class FixedValueParameter implements TypeDeclaration {
	
	private String name;
	private String value;
	/**
	 * No member changes this, so required() never reports false.
	 */
	private boolean required = true;
	
	/**
	 * Leaves value null, which defaultValue() then returns.
	 */
	public FixedValueParameter(String name){
		this.name = name;
	}
	
	public FixedValueParameter(String name, String value){
		this.name = name;
		this.value = value;
	}

	public String name() {
		return name;
	}

	public AnnotableStringType displayName() {
		return null;
	}

	public String type() {
		return "String";
	}

	public List<TypeDeclaration> parentTypes() {
		return null;
	}

	public String defaultValue() {
		return value;
	}

	public ExampleSpec example() {
		return null;
	}

	public List<ExampleSpec> examples() {
		return null;
	}

	public Boolean required() {
		return required;
	}

	public MarkdownString description() {
		return null;
	}

	public List<AnnotationRef> annotations() {
		return null;
	}

	public List<AnnotationTarget> allowedTargets() {
		return null;
	}

	public List<ValidationResult> validate(String s) {
		return null;
	}

	public List<TypeDeclaration> facets() {
		return null;
	}

	public XMLFacetInfo xml() {
		return null;
	}

	public String toXmlSchema() {
		return null;
	}

	public String toJsonSchema() {
		return null;
	}

}
