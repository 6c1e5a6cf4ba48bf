/*
 * Turns an AMF parameter, an object property shape, or a bare name with a primitive type into the
 * fields of APIParameterModel. Each constructor sets the external name, display name, kind and a
 * type model. The first two attach a default media type chosen from the shape's kind by
 * getDefaultMediaType. Only the Parameter constructor sets the default value, required flag and
 * password flag.
 */
package org.mule.connectivity.restconnect.internal.webapi.parser.amf;

import amf.client.model.domain.AnyShape;
import amf.client.model.domain.ArrayShape;
import amf.client.model.domain.FileShape;
import amf.client.model.domain.NodeShape;
import amf.client.model.domain.Parameter;
import amf.client.model.domain.PropertyShape;
import amf.client.model.domain.SchemaShape;
import amf.client.model.domain.Shape;
import amf.client.model.domain.UnionShape;

import org.mule.connectivity.restconnect.internal.connectormodel.parameter.ParameterType;
import org.mule.connectivity.restconnect.internal.webapi.model.APIParameterModel;

public class AMFParameterModel extends APIParameterModel {

    public AMFParameterModel(Parameter parameter, ParameterType parameterType, boolean isPassword) {
        this.externalName = parameter.parameterName().value();
        this.displayName = buildDisplayName(parameter);
        this.parameterType = parameterType;
        this.defaultValue = buildDefaultValue(parameter);
        this.description = parameter.description().value();
        this.isPassword = isPassword;
        this.isRequired = parameter.required().value();
        // The schema is cast to AnyShape, and its media type is inferred from the kind of shape,
        // not taken from the spec.
        this.typeModel = new AMFTypeModel((AnyShape) parameter.schema(), getDefaultMediaType(parameter.schema()));

    }

    private String buildDisplayName(Parameter parameter) {
        // Prefers the schema's display name and falls back to the parameter's own name.
        return !parameter.schema().displayName().isNullOrEmpty() ? parameter.schema().displayName().value() : parameter.parameterName().value();
    }

    public AMFParameterModel(PropertyShape propertyShape, ParameterType parameterType) {
        // The external name is the last path segment of the shape's id; an id ending in
        // "/properties/userId" gives "userId". An id with no slash yields the whole id.
        this.externalName = propertyShape.id().substring(propertyShape.id().lastIndexOf('/') + 1);
        // Tries the property's display name, then its range's display name, then the external
        // name.
        this.displayName =
                (propertyShape.displayName().nonEmpty()) ? propertyShape.displayName().value() :
                        (propertyShape.range().displayName().nonEmpty()) ? propertyShape.range().displayName().value() : this.externalName;
        // Falls back to the range's description without checking whether that one is empty too.
        this.description = propertyShape.description().nonEmpty() ? propertyShape.description().value() : propertyShape.range().description().value();
        this.parameterType = parameterType;
        this.typeModel = new AMFTypeModel((AnyShape) propertyShape.range(), getDefaultMediaType(propertyShape.range()));
    }

    /**
     * Only the name, display name, kind and primitive type are set here. Default value,
     * description and the required and password flags are left unset.
     */
    public AMFParameterModel(String name, ParameterType parameterType, AMFPrimitiveTypeModel amfPrimitiveTypeParser) {
        this.externalName = name;
        this.displayName = externalName;
        this.parameterType = parameterType;
        this.typeModel = new AMFTypeModel(amfPrimitiveTypeParser);
    }

    private String buildDefaultValue(Parameter parameter) {
        // A schema with no default yields an empty string rather than null.
        return parameter.schema().defaultValueStr().nonEmpty() ? parameter.schema().defaultValueStr().value() : "";
    }

    /**
     * File shapes map to octet-stream, object, array and union shapes to JSON, schema shapes to
     * XML or JSON depending on their content, and all other shapes to text/plain. FileShape is
     * tested first, so it takes precedence.
     */
    private String getDefaultMediaType(Shape shape) {
        if (shape instanceof FileShape) {
            return "application/octet-stream";
        }
        if (shape instanceof NodeShape || shape instanceof ArrayShape || shape instanceof UnionShape) {
            return "application/json";
        }
        if (shape instanceof SchemaShape) {
            if (AMFTypeSchemaModel.isXmlSchemaShape(shape)) {
                return "application/xml";
            }
            return "application/json";
        }
        return "text/plain";
    }

}
