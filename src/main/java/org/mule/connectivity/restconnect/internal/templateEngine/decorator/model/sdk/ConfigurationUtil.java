/*
 * Static helpers that derive the generated connector's Java base package and display API name from
 * the API model.
 */
package org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.sdk;

import com.google.common.base.CaseFormat;

import java.util.Optional;

import org.apache.commons.lang.WordUtils;
import org.mule.connectivity.restconnect.internal.model.api.RestConnectAPIModel;
import org.mule.connectivity.restconnect.internal.modelGeneration.util.ParserUtils;

public class ConfigurationUtil {

  public static final String DEFAULT_GROUP_ID = "org.mule.modules.extensions";

  /**
   * A custom package is used as is. Otherwise groupId, or DEFAULT_GROUP_ID, is joined with code
   * converted to dotted lower case. For example, code "MyApi" with no groupId becomes "my_api",
   * then "org.mule.modules.extensions.my.api".
   */
  public static String buildBasePackage(RestConnectAPIModel model, String code) {
    return Optional.ofNullable(model.getCustomPackage())
        .orElse(String.format("%s.%s",
                              Optional.ofNullable(model.getGroupId()).orElse(DEFAULT_GROUP_ID),
                              CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, code).replace("_", ".")));
  }

  /**
   * Removes every "-connector" occurrence from the XML form of the name, then capitalizes the
   * first letter of each space-separated word and lowercases the rest.
   */
  public static String buildApiName(RestConnectAPIModel model) {
    return WordUtils.capitalizeFully(ParserUtils.getXmlName(model.getApiName())
                                         .replace("-connector", ""));
  }

}
