/*
 * Checks VersionUtils.fromString on text with three numbers and on text that has no third number.
 */
package biz.brarorex.pcng.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** VersionUtils.fromString gives major.minor.build, or null without a build number. */
public class VersionUtilsTest {

  @Test
  public void parsesMajorMinorBuild() {
    // The text after the third number, " (Build 65)", is expected not to change the result.
    assertEquals(new VersionUtils.Version(22, 1, 4571), VersionUtils.fromString("22.1.4571 (Build 65)"));
  }

  @Test
  public void withoutBuildNumberGivesNull() {
    assertNull(VersionUtils.fromString("22.1"));
    // A trailing dot with nothing after it still counts as having no build number.
    assertNull(VersionUtils.fromString("22.1."));
  }
}
