package org.mule.connectivity.util;

import org.apache.commons.lang.StringUtils;
import org.raml.v2.api.model.v10.methods.Method;

public class ParserUtils {

    /**
     * The declared display name, trimmed; null when there is none. raml-parser reports the verb
     * itself when a method declares no displayName, so that value counts as absent.
     */
    public static String getMethodDisplayName(Method method) {
        if (method.displayName() == null || method.displayName().value() == null
                || method.displayName().value().equals(method.method())) {
            return null;
        }
        return StringUtils.trimToNull(method.displayName().value());
    }
}
