package biz.brarorex.pcng.util;

import java.awt.Desktop;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens links in the user's web browser.
 */
public final class BrowserLinkUtils {

  private static final Logger logger = LoggerFactory.getLogger(BrowserLinkUtils.class);

  private BrowserLinkUtils() {
  }

  /**
   * Opens the URL in the default browser. Where the platform has no browser support
   * the problem is logged and nothing else happens.
   */
  public static void openBrowser(String url) {
    // Checked first because getDesktop throws UnsupportedOperationException where desktop support
    // is missing.
    if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      logger.warn("Opening a browser is not supported on this platform. URL: {}", url);
      return;
    }
    try {
      Desktop.getDesktop().browse(new URI(url));
    } catch (Exception e) {
      logger.error("Unable to open the browser at: {}", url, e);
    }
  }
}
