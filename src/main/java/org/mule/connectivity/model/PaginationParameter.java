/*
 * Reads a RAML method's pagination annotation and resolves the names of its three pagination
 * parameters, taking each from the annotation or else from a default. createFromMethod picks the
 * annotation through PaginationPredicate and flattens its properties into a name-to-string map
 * with getPropertyMap. It then walks the default keys and builds one PaginationParameter per key.
 */
package org.mule.connectivity.model;

import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.connectivity.predicate.PaginationPredicate;
import org.raml.v2.api.model.v10.datamodel.TypeInstanceProperty;
import org.raml.v2.api.model.v10.declarations.AnnotationRef;
import org.raml.v2.api.model.v10.methods.Method;

public class PaginationParameter {

    private String name;
    /**
     * Keys are annotation property names and values are their fallback parameter names;
     * ImmutableMap keeps insertion order, so results come out as offset, page size, then total
     * count.
     */
    public static final Map<String, String> defaultParameters = new ImmutableMap.Builder<String, String> ()
            .put("offsetParamName", "offset")
            .put("pageSizeParamName", "pageSize")
            .put("totalCountParamName", "totalCount")
            .build();

    public PaginationParameter(String parameter) {
        this.name = parameter;
    }

    public static List<PaginationParameter> createFromMethod(Method method) {
        // Only the first annotation named paginated is used; with none, the method returns null
        // rather than an empty list.
        AnnotationRef annotation = FluentIterable.from(Collections2.filter(method.annotations(), new PaginationPredicate())).first().orNull();
        if (annotation == null) {
            return null;
        }
        
        Map<String, String> annotationProperties = getPropertyMap(annotation.structuredValue().properties());
        List<PaginationParameter> paginationParameters = new ArrayList<>();
        // The result always has three entries; for example, an annotation setting only
        // offsetParamName to start yields start, pageSize, totalCount.
        for (String parameter : defaultParameters.keySet()) {
            if (annotationProperties.containsKey(parameter)) {
                paginationParameters.add(new PaginationParameter(annotationProperties.get(parameter)));
            }
            else {
                paginationParameters.add(new PaginationParameter(defaultParameters.get(parameter)));
            }
        }
        
        return paginationParameters;
    }

    private static Map<String, String> getPropertyMap(List<TypeInstanceProperty> properties) {
        Map<String, String> propertyMap = new HashMap<>();
        for (TypeInstanceProperty property: properties) {
            // Properties outside the three keys are stored here but ignored by the caller; a
            // repeated name keeps its last value.
            propertyMap.put(property.name(), (String) property.value().value());
        }

        return propertyMap;
    }

    public String getName() {
        return name;
    }
}
