/*
 * Resolves a name against the normalized absolute root and opens it only if the result stays
 * inside the root and is a regular file. Every other outcome, including an IO failure, gives null.
 */
package org.mule.connectivity.restconnect.internal.modelGeneration.ramlParser.resourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.raml.v2.api.loader.ResourceLoader;

/**
 * Loads files from inside the root folder only; a reference that leaves it is not found.
 */
public class SafeFileResourceLoader implements ResourceLoader {

  private final Path rootDir;

  public SafeFileResourceLoader(String rootDir) {
    this.rootDir = Paths.get(rootDir).toAbsolutePath().normalize();
  }

  @Override
  public InputStream fetchResource(String resourceName) {
    try {
      // Normalizing collapses "..", so "../x.raml" ends up outside the root and fails the
      // startsWith check.
      Path file = rootDir.resolve(resourceName).normalize();
      return file.startsWith(rootDir) && Files.isRegularFile(file) ? Files.newInputStream(file) : null;
    } catch (IOException e) {
      return null;
    }
  }
}
