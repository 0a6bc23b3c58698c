/*
 * Tests ConfigFile.load on real files in a JUnit temporary folder that the rule removes after each
 * test: one written before loading, one never created.
 */
package biz.brarorex.pcng.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ConfigFile.load reads a properties file and reports a missing one clearly. */
public class ConfigFileTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void loadsPropertiesOfFile() throws Exception {
    File f = tmp.newFile("config.properties");
    // Only two entries are expected, so the comment line must not count, and the spaces around '='
    // must not end up in the value "9191".
    Files.write(f.toPath(), "# comment\nserver-name=print.example\nserver-port = 9191\n".getBytes(StandardCharsets.ISO_8859_1));

    Properties p = ConfigFile.load(f.getPath());

    assertEquals(2, p.size());
    assertEquals("print.example", p.getProperty("server-name"));
    assertEquals("9191", p.getProperty("server-port"));
  }

  @Test
  public void missingFileGivesClearError() throws Exception {
    String path = new File(tmp.getRoot(), "missing.properties").getPath();
    try {
      ConfigFile.load(path);
      fail("expected FileNotFoundException");
    } catch (FileNotFoundException e) {
      // The message must contain both the path and "does not exist"; passing it as the assertion
      // text shows it when the check fails.
      assertTrue(e.getMessage(), e.getMessage().contains(path) && e.getMessage().contains("does not exist"));
    }
  }
}
