package org.mule.connectivity.restconnect.internal.modelGeneration.util;

import static org.apache.commons.lang3.StringUtils.isNotBlank;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.lang.model.SourceVersion;

import org.apache.commons.lang3.StringUtils;
import org.mule.connectivity.restconnect.internal.model.HTTPMethod;

/**
 * Naming rules that every parser shares.
 */
public class ParserUtils {

  /**
   * Names that a parameter of an XML SDK operation may not take.
   */
  private static final List<String> RESERVED_MULE_KEYWORDS =
      Arrays.asList("name", "config-ref", "target", "targetValue", "doc:name", "doc:description");

  protected ParserUtils() {}

  /**
   * The operation's name in UPPER_UNDERSCORE: from the annotated name, else the friendly name, else
   * the verb and the path. A path that ends in a parameter, or a verb that always acts on one
   * item, names its last resource in the singular: GET /users is GET_USERS, GET /users/{id} is
   * GET_USER_BY_ID, POST /users is CREATE_USER.
   */
  public static String getCanonicalOperationName(HTTPMethod httpMethod, String path, String friendlyName,
                                                 String annotatedName) {
    if (isNotBlank(annotatedName)) {
      return toUpperUnderscore(annotatedName);
    }
    if (isNotBlank(friendlyName)) {
      return toUpperUnderscore(friendlyName);
    }
    List<String> resources = new LinkedList<>();
    String lastParameter = null;
    for (String segment : path.split("/")) {
      if (segment.startsWith("{")) {
        lastParameter = segment.replaceAll("[{}]", "");
      } else if (!segment.isEmpty()) {
        resources.add(segment);
        lastParameter = null;
      }
    }
    if (!resources.isEmpty() && (lastParameter != null || httpMethod.isAlwaysSingular())) {
      resources.add(singular(resources.remove(resources.size() - 1)));
    }
    StringBuilder name = new StringBuilder(httpMethod.getVerbName());
    resources.forEach(resource -> name.append('_').append(resource));
    if (lastParameter != null) {
      name.append("_BY_").append(lastParameter);
    }
    return toUpperUnderscore(name.toString());
  }

  private static String singular(String word) {
    if (word.endsWith("ies")) {
      return word.substring(0, word.length() - 3) + "y";
    }
    return word.endsWith("s") && !word.endsWith("ss") ? word.substring(0, word.length() - 1) : word;
  }

  /**
   * "getUser by-ID" gives "GET_USER_BY_ID".
   */
  private static String toUpperUnderscore(String name) {
    return getXmlName(name).replace('-', '_').toUpperCase();
  }

  /**
   * Puts an underscore where a lower-case letter or digit meets an upper-case one: "getUserById"
   * gives "get_User_By_Id".
   */
  public static String splitCapsWithUnderscores(String name) {
    return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2");
  }

  /**
   * The lower-case, hyphen-separated form of a name, as XML names go: "LIST_ORDERS_1" and
   * "listOrders 1" give "list-orders-1".
   */
  public static String getXmlName(String name) {
    return splitCapsWithUnderscores(name).replaceAll("[^A-Za-z0-9]+", "-").replaceAll("^-|-$", "").toLowerCase();
  }

  /**
   * Keeps what a Maven artifact id may hold: letters, digits, ".", "_" and "-".
   */
  public static String removeMavenArtifactUnwantedCharacters(String name) {
    return name.replaceAll("[^A-Za-z0-9._-]", "");
  }

  public static boolean isReservedMuleKeyword(String name) {
    return RESERVED_MULE_KEYWORDS.contains(name);
  }

  /**
   * The lower-camel-case form of a name, as Java names go: "LIST_ORDERS_1" gives "listOrders1".
   */
  public static String getJavaName(String name) {
    StringBuilder javaName = new StringBuilder();
    for (String word : getXmlName(name).split("-")) {
      javaName.append(javaName.length() == 0 ? word : StringUtils.capitalize(word));
    }
    return javaName.toString();
  }

  /**
   * Keeps what a Java identifier may hold.
   */
  public static String removeJavaNameUnwantedCharacters(String name) {
    return name.replaceAll("[^A-Za-z0-9_$]", "");
  }

  /**
   * Puts the separator where letters and digits meet: "page2size" gives "page_2_size".
   */
  public static String splitNumbersAndLetters(String name, String separator) {
    return name.replaceAll("(?<=[A-Za-z])(?=[0-9])|(?<=[0-9])(?=[A-Za-z])", separator);
  }

  /**
   * Whether the name can stand as a parameter of a connector's Java method as it is.
   */
  public static boolean isValidMuleParameterName(String name) {
    return SourceVersion.isName(name);
  }
}
