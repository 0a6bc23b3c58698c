package biz.brarorex.pcng.client.uit;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * macOS specific helpers.
 */
final class MacUtils {

    /**
     * Exists only for the debug message when the notification cannot be shown.
     */
    private static final Log logger = LogFactory.getLog(MacUtils.class);

    private MacUtils() {
    }

    /**
     * Shows a message as a macOS notification.
     *
     * @return true if the message was shown, false elsewhere or on failure.
     */
    static boolean growlNotify(String message) {
        if (!SystemUtils.IS_OS_MAC_OSX) {
            return false;
        }
        // Backslashes are escaped before quotes so the quote escapes are not doubled. For example,
        // say "hi" becomes say \"hi\" and stays inside the AppleScript string literal.
        String text = message.replace("\\", "\\\\").replace("\"", "\\\"");
        try {
            Process p = new ProcessBuilder("osascript", "-e",
                "display notification \"" + text + "\"").start();
            // Blocks the caller until osascript exits. A non-zero exit status counts as not shown.
            return p.waitFor() == 0;
        } catch (Exception e) {
            logger.debug("Unable to show notification: " + e.getMessage(), e);
            return false;
        }
    }
}
