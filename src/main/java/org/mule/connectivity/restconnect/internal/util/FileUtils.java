/*
 * Unpacks a zip archive into a new temporary directory and returns it, reporting any I/O failure
 * as a ZipException so callers handle one checked type.
 */
package org.mule.connectivity.restconnect.internal.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class FileUtils {

  private FileUtils() {}

  /**
   * Extracts the archive into a new temporary folder and returns that folder.
   */
  public static File unzipFile(File zip) throws ZipException {
    try {
      // The directory name starts with the archive name, dots turned to underscores, so spec.zip
      // gives a folder beginning spec_zip.
      File folder = Files.createTempDirectory(zip.getName().replace(".", "_")).toFile();
      new ZipFile(zip).extractAll(folder.getAbsolutePath());
      return folder;
    } catch (ZipException e) {
      throw e;
    } catch (IOException e) {
      throw new ZipException(e);
    }
  }
}
