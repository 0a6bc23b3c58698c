package biz.brarorex.pcng.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reading and writing of properties files (ISO-8859-1, as {@link Properties} reads them).
 */
public final class PropertiesUtils {

  private PropertiesUtils() {
  }

  /**
   * Adds the properties read from the stream to props (the stream is not closed).
   */
  public static void loadProperties(InputStream in, Properties props) throws IOException {
    // Keys already in props are overwritten by the stream's values, and other keys stay.
    props.load(in);
  }

  /**
   * Writes props, with their updated values, to the file at path, replacing its content.
   */
  public static void saveUpdatedProperties(String path, Properties props) throws IOException {
    // Opening truncates the file, so a failure while storing leaves it partly written.
    try (OutputStream out = new FileOutputStream(path)) {
      props.store(out, null);
    }
  }

  /**
   * @return a writer of a new (or truncated) file, in the encoding that properties files are read with.
   */
  public static Writer createFileWriter(File file) throws IOException {
    // The caller must close the writer. Characters that ISO-8859-1 cannot encode are written as
    // '?'.
    return new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.ISO_8859_1);
  }
}
