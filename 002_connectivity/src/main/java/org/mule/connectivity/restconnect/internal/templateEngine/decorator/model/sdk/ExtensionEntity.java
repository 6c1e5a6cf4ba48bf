package org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.sdk;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * A part of an SDK connector that renders itself: its template sees it as $entity, beside what the
 * shared context holds.
 */
public abstract class ExtensionEntity {

  private static final VelocityEngine VELOCITY_ENGINE = new VelocityEngine();

  static {
    VELOCITY_ENGINE.setProperty("resource.loader", "classpath");
    VELOCITY_ENGINE.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
    VELOCITY_ENGINE.init();
  }

  protected final Path sourcesPath;
  protected final Path resourcesPath;
  protected final VelocityContext velocityContext;

  public ExtensionEntity(Path sourcesPath, Path resourcesPath, VelocityContext velocityContext) {
    this.sourcesPath = sourcesPath;
    this.resourcesPath = resourcesPath;
    this.velocityContext = velocityContext;
  }

  public abstract void generate();

  /**
   * Renders the template to the path, relative to the sources folder.
   */
  protected void applyTemplate(String template, String relativeOutputPath) {
    Path output = sourcesPath.resolve(relativeOutputPath);
    VelocityContext context = new VelocityContext(velocityContext);
    context.put("entity", this);
    try {
      Files.createDirectories(output.getParent());
      try (Writer writer = Files.newBufferedWriter(output, StandardCharsets.UTF_8)) {
        VELOCITY_ENGINE.getTemplate(template, "UTF-8").merge(context, writer);
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
