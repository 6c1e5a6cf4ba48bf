package org.mule.connectivity.restconnect.internal.templateEngine;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.apache.velocity.tools.ToolManager;
import org.mule.connectivity.restconnect.exception.GenerationException;

/**
 * Renders the classpath templates of a connector kind into its project.
 */
public abstract class TemplateEngine {

  /**
   * Its contexts carry Velocity's generic tools ($esc, $date, ...).
   */
  protected final ToolManager velocityToolManager = new ToolManager();

  private static final VelocityEngine VELOCITY_ENGINE = new VelocityEngine();

  static {
    VELOCITY_ENGINE.setProperty("resource.loader", "classpath");
    VELOCITY_ENGINE.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
    VELOCITY_ENGINE.init();
  }

  public abstract void applyTemplates() throws Exception;

  /**
   * Writes the template's output to the file, creating its folder, and returns the file.
   */
  protected Path applyTemplate(String template, Path output, VelocityContext context) throws Exception {
    return render(template, output, context);
  }

  /**
   * Renders a classpath template to a file, creating its folder, and returns the file.
   */
  public static Path render(String template, Path output, VelocityContext context) throws IOException {
    Files.createDirectories(output.toAbsolutePath().getParent());
    try (Writer writer = Files.newBufferedWriter(output, StandardCharsets.UTF_8)) {
      VELOCITY_ENGINE.getTemplate(template, "UTF-8").merge(context, writer);
    }
    return output;
  }

  /**
   * Fails unless the pom reads as a Maven model with its own coordinates.
   */
  protected void checkPomIsConsistent(Path pom) throws Exception {
    Model model;
    try (Reader reader = Files.newBufferedReader(pom, StandardCharsets.UTF_8)) {
      model = new MavenXpp3Reader().read(reader);
    }
    if (StringUtils.isAnyBlank(model.getGroupId(), model.getArtifactId(), model.getVersion())) {
      throw new GenerationException("The generated " + pom + " lacks its groupId, artifactId or version.");
    }
  }
}
