/*
 * An immutable record of the five coordinates of a pom dependency, set once in the constructor and
 * only read back through getters; nothing is validated, so a null type or classifier is stored as
 * given.
 */
package org.mule.connectivity.restconnect.internal.model;

/**
 * A dependency that a generated project declares in its pom.
 */
public class MavenDependency {

  private final String groupId;
  private final String artifactId;
  private final String version;
  private final String type;
  private final String classifier;

  public MavenDependency(String groupId, String artifactId, String version, String type, String classifier) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    this.type = type;
    this.classifier = classifier;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }

  public String getType() {
    return type;
  }

  public String getClassifier() {
    return classifier;
  }
}
