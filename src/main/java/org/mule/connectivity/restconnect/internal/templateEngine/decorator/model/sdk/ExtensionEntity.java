package org.mule.connectivity.restconnect.internal.templateEngine.decorator.model.sdk;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import org.apache.velocity.VelocityContext;
import org.mule.connectivity.restconnect.internal.templateEngine.TemplateEngine;

/**
 * A part of an SDK connector that renders itself: its template sees it as $entity, beside what the
 * shared context holds.
 */
public abstract class ExtensionEntity {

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
    VelocityContext context = new VelocityContext(velocityContext);
    context.put("entity", this);
    try {
      TemplateEngine.render(template, sourcesPath.resolve(relativeOutputPath), context);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
