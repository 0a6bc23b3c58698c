/*
 * Runs the macOS client frame: it puts an icon in the system tray, builds a Swing popup menu that
 * opens from mouse events on that icon, and hides the menu either two seconds after the pointer
 * leaves it or when a toolkit-wide listener sees a click or window change. The tray image has
 * light and dark variants, picked by asking the `defaults` command for AppleInterfaceStyle. The
 * close timer runs on its own thread, so `_popupLastTask` is read and written only inside
 * synchronized methods, and the actual hiding is handed to the Swing event thread. The popup
 * listeners rely on buildMenus having created `_macPopupMenu` first.
 */
package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.util.BrowserLinkUtils;

import java.awt.AWTEvent;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

public class UserMacClientFrame extends UserClientFrame {

    private static final Logger logger = Logger.getLogger(UserMacClientFrame.class);

    private JPopupMenu     _macPopupMenu;
    private TrayIcon       _macTrayIcon;
    private AWTEventListener _macPopupAWTEventListener;

    /**
     * Tasks run on this Timer's background thread, not the Swing event thread.
     */
    private final Timer _popupTimer = new Timer();
    /**
     * The pending auto-close task, or null when none is scheduled.
     */
    private TimerTask _popupLastTask;

    /**
     * Delay in milliseconds before an untouched popup is hidden.
     */
    private static final short CLOSE_TIMEOUT = 2000;

    /**
     * Action-map keys that link the Cmd+W and Cmd+Q keystrokes to their actions.
     */
    private static final String WINDOW_CLOSE_KEY_EVENT = "window_close";
    private static final String WINDOW_QUIT_KEY_EVENT  = "window_quit";

    UserMacClientFrame() {
        super();
    }

    /**
     * Installs the global close listener the first time the popup is about to show, then lets the
     * superclass display it.
     */
    class ArmPopupListener extends PopupListener {
        @Override
        void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                if (!_macPopupMenu.isVisible()) {
                    armPopup();
                }

                super.maybeShowPopup(e);
            }
        }
    }

    class MacPopupMenuListener extends MouseAdapter {
        @Override
        public void mouseExited(MouseEvent e) {
          // Restarts the countdown, so the popup closes two seconds after the pointer leaves
          // unless the pointer comes back.
          boolean b = cancelLastTask();
          scheduleNewTask();
          if (logger.isDebugEnabled()) {
            logger.debug("Popup Mouse exited" + ((!b) ? ", Unable to cancel last task." : "."));
          }
        }
        @Override
        public void mouseEntered(MouseEvent e) {
          // Re-entering cancels the pending close, so the popup stays open while hovered.
          boolean b = cancelLastTask();
          if (logger.isDebugEnabled()) {
            logger.debug("Popup Mouse entered" + ((!b) ? ", Unable to cancel last task." : "."));
          }
        }
    }

    /**
     * Returns the result of TimerTask.cancel, which is false if the task already ran or was
     * already cancelled, and returns true when nothing was pending. The field is cleared in both
     * cases.
     */
    private synchronized boolean cancelLastTask() {
      if (_popupLastTask != null) {
        boolean b = _popupLastTask.cancel();
        _popupLastTask = null;
        return b;
      }
      return true;
    }

    /**
     * Overwrites `_popupLastTask` without cancelling it, so callers run cancelLastTask first.
     * Timer.schedule throws if the timer has been cancelled; that is logged and the popup then
     * never closes by timeout.
     */
    private synchronized void scheduleNewTask() {
      _popupLastTask = new TimerTask() {
        @Override
        public void run() {
          // The popup is a Swing component, so hiding it must happen on the event thread.
          SwingUtilities.invokeLater(UserMacClientFrame.this::unshowPopup);
        }
      };
      try {
        _popupTimer.schedule(_popupLastTask, CLOSE_TIMEOUT);
      } catch (Throwable t) {
        logger.error("Unable to schedule close popup task", t);
      }
    }

    class TrayIconListener extends ArmPopupListener {
        @Override
        public void mousePressed(MouseEvent e) {
            handleTrayEvent(e);
            super.mousePressed(e);
        }

        /**
         * Only when the balance is shown: a left press opens the window, and a right press starts
         * the close countdown, so a popup opened by right-click still closes after two seconds
         * even if the pointer never enters it. superclass handling runs afterwards in every case.
         */
        private void handleTrayEvent(MouseEvent e) {
            if (shouldMakeVisible()) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    makeVisible();
                } else if (e.getButton() == MouseEvent.BUTTON3) {
                    cancelLastTask();
                    scheduleNewTask();
                }
            }
        }

        /**
         * False until a config has been loaded.
         */
        private boolean shouldMakeVisible() {
            return _config != null && _config.getServerUserConfig().isShowBalance();
        }
    }

    /**
     * Applies the look-and-feel hover colours by hand; each item is made opaque so that its
     * background colour is actually painted.
     */
    class MenuItemListener extends MouseAdapter {
        @Override
        public void mouseExited(MouseEvent e) {
            final JMenuItem jMenuItem = (JMenuItem) e.getSource();

            jMenuItem.setBackground(UIManager.getColor("MenuItem.background"));
            jMenuItem.setForeground(UIManager.getColor("MenuItem.foreground"));
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            final JMenuItem jMenuItem = (JMenuItem) e.getSource();

            jMenuItem.setBackground(UIManager.getColor("MenuItem.selectionBackground"));
            jMenuItem.setForeground(UIManager.getColor("MenuItem.selectionForeground"));
        }
    }

    /**
     * Registers one toolkit-wide listener; the null check on the listener field keeps repeated
     * popups from adding duplicates.
     */
    private void armPopup() {
        if (_macPopupMenu != null && _macPopupAWTEventListener == null) {
            _macPopupAWTEventListener = event -> {
                if (event instanceof MouseEvent) {
                    final MouseEvent m = (MouseEvent) event;
                    // Any click in the application closes the popup unless it comes from the right
                    // button, so the right-click that opens the popup does not close it at once.
                    if (m.getID() == MouseEvent.MOUSE_CLICKED && m.getButton() != MouseEvent.BUTTON3) {
                        unshowPopup();
                    }
                }
                if (event instanceof WindowEvent) {
                    final WindowEvent we = (WindowEvent) event;
                    // Window deactivation, state changes and focus changes also dismiss the popup.
                    if (we.getID() == WindowEvent.WINDOW_DEACTIVATED ||
                            we.getID() == WindowEvent.WINDOW_STATE_CHANGED ||
                            we.getID() == WindowEvent.WINDOW_GAINED_FOCUS ||
                            we.getID() == WindowEvent.WINDOW_LOST_FOCUS) {
                        unshowPopup();
                    }
                }
            };

            Toolkit.getDefaultToolkit()
                    .addAWTEventListener(_macPopupAWTEventListener,
                            AWTEvent.MOUSE_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK);
        }
    }

    @Override
    WindowListener getWindowListener() {
        return new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // With a tray icon the window is only hidden, since it can be reopened from the
                // tray; without one it is minimised so it is not lost.
                if (hasTaskTray()) {
                    setVisible(false);
                } else {
                    setState(JFrame.ICONIFIED);
                }
            }
        };
    }

    @Override
    void addWindowKeyEvents() {
        // The menu shortcut mask is the Command key on macOS, which gives Cmd+W.
        getRootPane().getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
                WINDOW_CLOSE_KEY_EVENT);
        getRootPane().getActionMap().put(WINDOW_CLOSE_KEY_EVENT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Sends a synthetic WINDOW_CLOSING event to the first registered window listener,
                // so Cmd+W reuses that listener's close behaviour instead of disposing the frame.
                if (UserMacClientFrame.this.getWindowListeners()[0] != null) {
                    UserMacClientFrame.this.getWindowListeners()[0]
                            .windowClosing(new WindowEvent(UserMacClientFrame.this, WindowEvent.WINDOW_CLOSING));
                }
            }
        });

        getRootPane().getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
                WINDOW_QUIT_KEY_EVENT);
        getRootPane().getActionMap().put(WINDOW_QUIT_KEY_EVENT, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Cmd+Q goes through exitIfAllowed rather than quitting outright.
                exitIfAllowed();
            }
        });
    }

    @Override
    void setupTaskTray() {
        // When returning here `_macTrayIcon` stays null, so hasTaskTray is false and closing the
        // window minimises it.
        if (!SystemTray.isSupported()) {
            logger.info("System tray is not supported in the environment that you use: " +
                    SystemUtils.OS_NAME + " " + SystemUtils.OS_VERSION);
            return;
        }
        try {
            logger.debug("Setting up task tray");
            final String imgSrc = getTrayOnlineIconPath();
            final ImageIcon image = createImageIcon(imgSrc);
            // The appearance is sampled once, so the icon matches light or dark mode as it was at
            // setup.
            _macTrayIcon = new TrayIcon(image.getImage());

            _macTrayIcon.addMouseListener(new TrayIconListener());
            _macTrayIcon.setToolTip(getMessage("connecting"));

            final SystemTray tray = SystemTray.getSystemTray();
            tray.add(_macTrayIcon);
        } catch (Throwable t) {
            logger.error("Error setting up task tray", t);
            // Resetting to null after any failure keeps hasTaskTray from reporting an icon that
            // was never added.
            _macTrayIcon = null;
        }
    }

    /**
     * `defaults read -g AppleInterfaceStyle` exits with 0 when the global key is set, which
     * happens in dark mode, and with non-zero otherwise. If the process is still running after the
     * 100 ms wait, exitValue throws IllegalThreadStateException and the result is light mode; a
     * launch failure also gives light mode.
     */
    private static boolean isInDarkMode() {
        try {
            final Process p = Runtime.getRuntime().exec(new String[] {"defaults", "read", "-g", "AppleInterfaceStyle"});
            p.waitFor(100L, TimeUnit.MILLISECONDS);
            return p.exitValue() == 0;
        } catch (IOException | InterruptedException | IllegalThreadStateException e) {
            return false;
        }
    }

    private static String getTrayOnlineIconPath() {
        return isInDarkMode() ? "images/client-mac-tray-icon-dm-1024x1024.png" : "images/client-mac-tray-icon-1024x1024.png";
    }

    private static String getTrayOfflineIconPath() {
        return isInDarkMode() ? "images/client-mac-offline-tray-icon-dm-1024x1024.png" : "images/client-mac-offline-tray-icon-1024x1024.png";
    }

    @Override
    void buildMenus() {
        if (logger.isDebugEnabled()) {
            logger.debug("Building popup menu. Config: " + _config);
        }

        // The popup and its MacPopupMenuListener are created once, so rebuilds do not stack
        // listeners; removeAll then clears the old items before they are added again.
        if (getPopupMenu() == null) {
            _macPopupMenu = new JPopupMenu("Tray Icon Menu");
            getPopupMenu().addMouseListener(new MacPopupMenuListener());
        }
        getPopupMenu().removeAll();

        JMenuItem openItem = new JMenuItem(getMessage("open"));
        openItem.addActionListener(evt -> makeVisible());
        openItem.addMouseListener(new MenuItemListener());
        openItem.setOpaque(true);
        // Open is offered only when the server config shows the balance, which matches the
        // left-click rule in TrayIconListener.
        if (_config != null && _config.getServerUserConfig().isShowBalance()) {
            logger.debug("Show balance, add open item");
            getPopupMenu().add(openItem);
        }
        if (_config != null) {
            if (_config.isCurrentlyAuthenticated()) {
                logger.debug("Currently authenticated, add logout menu");
                JMenuItem logout = new JMenuItem(getMessage("logout"));
                logout.addActionListener(evt -> doLogout());
                logout.setOpaque(true);
                logout.addMouseListener(new MenuItemListener());
                getPopupMenu().add(logout);
            }
            if (_config.getServerUserConfig().isUnauthenticatedUser()) {
                logger.debug("Unauthenticated, add login as menu");
                JMenuItem login = new JMenuItem(getMessage("login-as"));
                // The saved user auth cookie is deleted before doLogin runs.
                login.addActionListener(evt -> {
                    ClientConfigFile.deleteUserAuthCookie();
                    doLogin();
                });
                login.setOpaque(true);
                login.addMouseListener(new MenuItemListener());
                getPopupMenu().add(login);
            }
            // Shown only when the details link is enabled and a user page URL is present.
            if (_config.getServerGlobalConfig().isShowDetailsLink() && StringUtils.isNotBlank(_config.getUserPageURL())) {
                JMenuItem userDetailsItem = new JMenuItem(getMessage("user-details"));
                userDetailsItem.addActionListener((evt) -> BrowserLinkUtils.openBrowser(getUserDetailsURLLink()));
                userDetailsItem.setOpaque(true);
                userDetailsItem.addMouseListener(new MenuItemListener());
                getPopupMenu().add(userDetailsItem);
            }
            // Add the configured link (if any) to the popup menu
            if (_config.getServerGlobalConfig().isShowLink() &&
                    StringUtils.isNotBlank(_config.getServerGlobalConfig().getLinkURL()) &&
                    StringUtils.isNotBlank(_config.getServerGlobalConfig().getLinkText())) {
                JMenuItem linkItem = new JMenuItem(_config.getServerGlobalConfig().getLinkText());
                linkItem.addActionListener((evt) -> BrowserLinkUtils.openBrowser(_config.getServerGlobalConfig().getLinkURL()));
                linkItem.setOpaque(true);
                linkItem.addMouseListener(new MenuItemListener());
                getPopupMenu().add(linkItem);
            }
        }

        // A separator appears only if an item precedes Exit. With a null config the menu holds
        // Exit alone and no separator.
        if (getPopupMenu().getComponents().length > 0) {
            getPopupMenu().addSeparator();
        }

        // Exit is added on every rebuild, whatever the config.
        JMenuItem exitItem = new JMenuItem(getMessage("exit"));
        exitItem.addActionListener(evt -> {
            logger.debug("User select 'Exit'");
            exitIfAllowed();
        });
        exitItem.setOpaque(true);
        exitItem.addMouseListener(new MenuItemListener());
        getPopupMenu().add(exitItem);
    }

    @Override
    JPopupMenu getPopupMenu() {
        return _macPopupMenu;
    }

    @Override
    public void setTaskTrayToolTip(String text) {
        if (_macTrayIcon != null) {
            _macTrayIcon.setToolTip(text);
        }
    }

    @Override
    boolean hasTaskTray() {
        return (_macTrayIcon != null);
    }

    @Override
    void removeTaskTray() {
        if (hasTaskTray()) {
            final SystemTray systemTray = SystemTray.getSystemTray();
            // Removed only if an icon was added, since a failed or unsupported setup leaves the
            // field null.
            systemTray.remove(_macTrayIcon);
        }
    }

    /**
     * Resets every item's colours because hiding the popup under the pointer may skip
     * MenuItemListener.mouseExited and leave an item highlighted. Cancelling the pending task and
     * purging drops its cancelled entry from the timer queue. The lock is the one cancelLastTask
     * uses, and Java monitors allow re-entry.
     */
    private synchronized void unshowPopup() {
        if (_macPopupMenu.isShowing()) {
            MenuElement[] mes = _macPopupMenu.getSubElements();
            if (mes != null) {
                for (MenuElement me : mes) {
                    me.getComponent().setBackground(UIManager.getColor("MenuItem.background"));
                    me.getComponent().setForeground(UIManager.getColor("MenuItem.foreground"));
                }
            }
            _macPopupMenu.setVisible(false);
            cancelLastTask();
            _popupTimer.purge();
        }
    }

    @Override
    public void setOfflineIcon(boolean offline) {
        // The image is loaded even when there is no tray icon, but it is applied only if one
        // exists. Going offline sets the "offline" tooltip, and coming back online restores the
        // last credit text.
        final String imgSrc = offline ? getTrayOfflineIconPath() : getTrayOnlineIconPath();
        final ImageIcon image = createImageIcon(imgSrc);
        if (hasTaskTray()) {
            _macTrayIcon.setImage(image.getImage());
            if (offline) {
                setTaskTrayToolTip(getMessage("offline"));
            } else {
                restoreLastToolTipCreditText();
            }
        }
    }
}
