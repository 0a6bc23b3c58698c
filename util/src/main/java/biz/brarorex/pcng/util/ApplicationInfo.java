package biz.brarorex.pcng.util;

/**
 * Information about the running application, such as its product name.
 */
public final class ApplicationInfo {

  /**
   * Created once when the class loads. The private constructor makes this the only instance.
   */
  private static final ApplicationInfo INSTANCE = new ApplicationInfo();

  private static final String APPLICATION_NAME = "PC Client";

  private ApplicationInfo() {
  }

  public static ApplicationInfo getInstance() {
    return INSTANCE;
  }

  public String getApplicationName() {
    return APPLICATION_NAME;
  }
}
