package biz.brarorex.pcng.client.uit;

import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MS Windows specific helpers: toast messages and bringing dialogs to the front.
 */
final class MSWindowsUtils {

    private static final Log logger = LogFactory.getLog(MSWindowsUtils.class);

    private static TrayIcon _toastIcon;

    private MSWindowsUtils() {
    }

    /**
     * Windows 8 reports version 6.2. So "6.2" and "10.0" pass, "6.1" fails, and a version that
     * cannot be parsed counts as older.
     */
    static boolean isWindows8OrHigher() {
        if (!SystemUtils.IS_OS_WINDOWS) {
            return false;
        }
        String[] version = SystemUtils.OS_VERSION.split("\\.");
        try {
            int major = Integer.parseInt(version[0]);
            int minor = version.length > 1 ? Integer.parseInt(version[1]) : 0;
            return major > 6 || (major == 6 && minor >= 2);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Shows the message as a Windows toast notification.
     *
     * @return true if it was shown.
     */
    static synchronized boolean sendWindows8Message(String message) {
        if (!isWindows8OrHigher() || !SystemTray.isSupported()) {
            return false;
        }
        try {
            if (_toastIcon == null) {
                Image image = new ImageIcon(
                    MSWindowsUtils.class.getResource("images/client-icon-64.png")).getImage();
                _toastIcon = new TrayIcon(image);
                _toastIcon.setImageAutoSize(true);
                SystemTray.getSystemTray().add(_toastIcon);
            }
            // Shows the message with no caption.
            _toastIcon.displayMessage(null, message, TrayIcon.MessageType.INFO);
            return true;
        } catch (Exception e) {
            logger.error("Unable to show toast message: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * On Windows, brings the window to the front when it opens, as Windows otherwise
     * leaves a window opened by a background program behind the active one.
     */
    static void addWindowListenerToBringWindowToFrontOnOpen(final Window window, final boolean bringToFront) {
        if (!SystemUtils.IS_OS_WINDOWS || !bringToFront) {
            return;
        }
        // windowOpened fires once, the first time the window is shown.
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                window.toFront();
                window.requestFocus();
            }
        });
    }
}
