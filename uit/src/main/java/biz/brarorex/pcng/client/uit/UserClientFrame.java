/*
 * Builds and drives a small balance window for a desktop client: a fixed-size, null-layout frame
 * showing a logo, the current balance, a refresh icon and optional links, plus a popup menu that
 * an optional system tray icon shares. Setup runs in two stages: preConnectionInit runs before a
 * server connection exists, and completeInitialisation runs once a ServerConnection and
 * UserClientConfig are available. Most other methods read _config, so they rely on the second
 * stage. Balance and message updates arrive through the ClientController listener callbacks and
 * are moved onto the Swing event thread; balances end in setFormattedCreditText, which formats,
 * colors, resizes and animates the credit label and copies it to the tray tooltip. Exit goes only
 * through the menu, is subject to config rules, and ends in System.exit.
 */
package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.common.ClientGlobalConfigFromServer;
import biz.brarorex.pcng.util.Messages;
import biz.brarorex.pcng.util.ApplicationInfo;
import biz.brarorex.pcng.util.BrowserLinkUtils;
import biz.brarorex.pcng.util.swing.BrowserLinkLabel;
import biz.brarorex.pcng.util.swing.DialogUtils;
import biz.brarorex.pcng.util.swing.FadeImage;
import biz.brarorex.pcng.util.swing.SwingUtils;
import biz.brarorex.pcng.util.swing.SwingWorker;

import com.google.common.util.concurrent.Uninterruptibles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;
import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

/**
 * Serves both as the visible window and as the listener that ClientController notifies with new
 * balances and messages.
 */
@SuppressWarnings("serial")
public class UserClientFrame extends javax.swing.JFrame
    implements ClientController.BalanceUpdateListener, ClientController.MessageListener
{
    
    private static final Logger logger = Logger.getLogger(UserClientFrame.class);

    /**
     * Point sizes for the credit label. The label switches between these two sizes depending on
     * whether the balance text fits its width.
     */
    private final static int DEFAULT_CREDIT_LABEL_SIZE = 28;
    private final static int SMALL_CREDIT_LABEL_SIZE = 18;

    /**
     * Window opacity used when the frame gains or loses focus, applied only when GUI effects are
     * not disabled.
     */
    private final static float WINDOW_IN_FOCUS_ALPHA = 0.90f;
    private final static float WINDOW_OUT_FOCUS_ALPHA = 0.80f;

    /**
     * Fallback colors, set once in the static block below from ui-defaults.properties, or from the
     * hard-coded defaults there when a key is missing or invalid. Per-user config colors of 0 or
     * more take precedence over these.
     */
    private static final Color DEFAULT_TEXT_COLOR;
    private static final Color DEFAULT_LINK_COLOR;
    private static final Color DEFAULT_LINK_HOVER_COLOR;
    private static final Color DEFAULT_NEGATIVE_BALANCE_COLOR;
    private static final float DEFAULT_LOGO_ALPHA = 0.80f;

    static
    {
        // load default UI colors from ui-defaults.properties
        String TEXT_COLOR = "text-color";
        String LINK_COLOR = "link-color";
        String LINK_HOVER_COLOR = "link-hover-color";
        String NEGATIVE_BALANCE_COLOR = "negative-balance-color";

        // If loading throws IOException, the error is logged at debug level and the Properties
        // stay empty; getProperty then returns null for each key, and parseRGBColor falls back to
        // its default color.
        Properties uiDefaults = new Properties();
        try
        {
            try (InputStream stream = UserClientFrame.class.getResourceAsStream("ui-defaults.properties")){
                uiDefaults.load(stream);
            }
        }
        catch (IOException e)
        {
            logger.debug("Unable to load ui-defaults.properties. " + e.getMessage(), e);
        }

        // Each value is read as a hex RGB string without a prefix, as parseRGBColor expects. For
        // example, "FF8800" gives that color, while a missing key gives the second argument.
        DEFAULT_TEXT_COLOR = parseRGBColor(uiDefaults.getProperty(TEXT_COLOR), new Color(0xAE6A));
        DEFAULT_LINK_COLOR = parseRGBColor(uiDefaults.getProperty(LINK_COLOR), new Color(0xAE6A));
        DEFAULT_LINK_HOVER_COLOR = parseRGBColor(
            uiDefaults.getProperty(LINK_HOVER_COLOR), new Color(0x39B68A));
        DEFAULT_NEGATIVE_BALANCE_COLOR = parseRGBColor(
            uiDefaults.getProperty(NEGATIVE_BALANCE_COLOR), new Color(0xFF0000));
    }
    
    <T> T withClientActionLock(Callable<T> action) throws Exception {
        try {
            handlingClientActionLock.lock();
            return action.call();
        }
        finally {
            handlingClientActionLock.unlock();
        }        
    }

    /**
     * Opens the shared popup menu at the mouse position. It is attached to the content pane and to
     * the credit label.
     */
    class PopupListener extends MouseAdapter
    {
        /**
         * Both press and release are checked because AWT reports the popup trigger on different
         * events depending on the platform.
         */
        @Override
        public void mousePressed(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            maybeShowPopup(e);
        }

        void maybeShowPopup(MouseEvent e)
        {
            // The visibility check keeps a second trigger from reopening a menu that is already
            // showing.
            if (e.isPopupTrigger() && !getPopupMenu().isVisible()) {
                getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * The frame uses DO_NOTHING_ON_CLOSE, so this listener decides what the close button does. It
     * never exits: with a tray icon the window is iconified and hidden, and the user reopens it
     * from the tray; without one it is only iconified so it stays reachable from the taskbar.
     */
    WindowListener getWindowListener()
    {
        return new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                if (hasTaskTray()) {
                    setState(JFrame.ICONIFIED);
                    setVisible(false);
                }
                else {
                    setState(JFrame.ICONIFIED);
                }
            }
        };
    }

    private ServerConnection _serverConnection;

    /**
     * Guarded by this object's monitor, so that at most one balance fetch runs at a time; see
     * doBalanceRefresh.
     */
    private boolean _checkingBalance;
    /**
     * Becomes true only at the very end of completeInitialisation. Until then makeVisible does
     * nothing and exitIfAllowed always shuts down.
     */
    private boolean _initialisationComplete;
    /**
     * Null until completeInitialisation. buildMenus and the tray click handler check for null
     * because they can run earlier.
     */
    UserClientConfig _config;

    /**
     * True while another dialog owns the user's attention. makeVisible refuses to bring the frame
     * forward while it is set.
     */
    private boolean _popupDialogIsDisplayed;

    private JComponent _logoImage;
    private JLabel _creditLabel;
    
    /**
     * Serialises the actions passed to withClientActionLock.
     */
    private ReentrantLock handlingClientActionLock = new ReentrantLock();

    private BrowserLinkLabel _userPageLink;

    private JPopupMenu _popupMenu;

    private TrayIcon _trayIcon;

    /**
     * The last tooltip built by setFormattedCreditText. setOfflineIcon restores it when the client
     * comes back online.
     */
    @Nullable
    private String _lastToolTipCreditText = null;

    /**
     * First setup stage, run before any server connection exists. _config is still null here, so
     * the menu built now holds only the Exit item. The credit label is created now so the mouse
     * listener can be attached, but its font, bounds and colors are set in completeInitialisation.
     */
    void preConnectionInit(UserClientConfig config)
    {
        logger.debug("Pre-connect initialization");

        setIconImage(createImageIcon("images/client-icon-64.png").getImage());

        // Must come before setupTaskTray, which hands getPopupMenu() to the tray icon. Called in
        // the other order, the tray would get a null menu.
        buildMenus();
        if (!config.isDisableTaskTray()) {
            setupTaskTray();
        }

        getContentPane().addMouseListener(new PopupListener());

        _creditLabel = new JLabel();
        _creditLabel.addMouseListener(new PopupListener());

        logger.debug("Setting Swing layout");
        // With a null layout, every component below is placed by its explicit setBounds call in a
        // 224-pixel-wide window; moving one means adjusting those coordinates by hand.
        getContentPane().setLayout(null);

        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(getWindowListener());
        addWindowKeyEvents();
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setResizable(false);

        JLabel refreshImage = new JLabel();
        refreshImage.setIcon(createImageIcon("images/refresh.png"));
        refreshImage.setToolTipText(getMessage("refresh-balance"));
        refreshImage.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                refreshImageMouseClicked();
            }
        });
        getContentPane().add(refreshImage);
        refreshImage.setBounds(195, 5, 20, 20);
        logger.debug("Pre-connect initialization complete");
    }

    void removeAllComponents()
    {
        getContentPane().removeAll();
        removeTaskTray();
        revalidate();
        repaint();
    }

    void addWindowKeyEvents()
    {
        // stub
    }

    /**
     * Second setup stage. It stores the connection and config, then adds the server-driven links,
     * the credit label and the logo, sets colors and position, fetches the balance, rebuilds the
     * menu with the full config, and finally shows, hides or iconifies the frame. A config color
     * below 0 means unset, and the class default is used instead.
     */
    void completeInitialisation(ServerConnection connection, UserClientConfig config)
    {
        logger.debug("Completing initialisation");
        _config = config;

        _serverConnection = connection;

        setWindowTitle();

        if (_config.getBackgroundColor() >= 0) {
            getContentPane().setBackground(new java.awt.Color(_config.getBackgroundColor()));
        }

        Color textColor = DEFAULT_TEXT_COLOR;
        if (_config.getTextColor() >= 0) {
            textColor = new Color(_config.getTextColor());
        }

        Color linkColor = DEFAULT_LINK_COLOR;
        Color linkHoverColor = DEFAULT_LINK_HOVER_COLOR;
        if (_config.getLinkColor() >= 0) {
            linkColor = new Color(_config.getLinkColor());
        }
        if (_config.getLinkHoverColor() >= 0) {
            linkHoverColor = new Color(_config.getLinkHoverColor());
        }

        ClientGlobalConfigFromServer serverConf = _config.getServerGlobalConfig();
        // The link is added only when the server enables it and gives both a URL and a text. The
        // same rule decides the matching menu item in buildMenus.
        if (serverConf.isShowLink()
            && (StringUtils.isNotBlank(serverConf.getLinkURL()) 
            && StringUtils.isNotBlank(serverConf.getLinkText())))
        {
            BrowserLinkLabel linkLabel = new BrowserLinkLabel(serverConf.getLinkText(), serverConf.getLinkURL());
            linkLabel.setForeground(linkColor);
            linkLabel.setHighlightedColor(linkHoverColor);
            linkLabel.setHorizontalAlignment(JLabel.RIGHT);
            
            getContentPane().add(linkLabel);
            linkLabel.setBounds(70, 5, 120, 20);
        }

        // The user-details link is kept in _userPageLink so that setUserDetailsURLLink can update
        // its URL when the display name changes.
        if (serverConf.isShowDetailsLink() && 
            StringUtils.isNotBlank(_config.getUserPageURL()))
        {
            _userPageLink = new BrowserLinkLabel(getMessage("user-details"));
            setUserDetailsURLLink();

            _userPageLink.setForeground(linkColor);
            _userPageLink.setHighlightedColor(linkHoverColor);
            _userPageLink.setHorizontalAlignment(JLabel.RIGHT);

            getContentPane().add(_userPageLink);
            _userPageLink.setBounds(90, 57, 120, 15);
        }

        // The label always starts at the default size here; setFormattedCreditText later shrinks
        // it to the small size if the balance text is too wide.
        _creditLabel.setFont(new java.awt.Font(_creditLabel.getFont().getName(),
            java.awt.Font.PLAIN, DEFAULT_CREDIT_LABEL_SIZE));
        _creditLabel.setHorizontalAlignment(SwingConstants.LEFT);
        _creditLabel.setText("");
        getContentPane().add(_creditLabel);
        _creditLabel.setForeground(textColor);
        _creditLabel.setBounds(75, 15, 140, 50);

        applyLogoIcon(config.getServerUrl(), serverConf.getCustomLogoUrl());

        // Custom color 
        if (StringUtils.isNotBlank(serverConf.getDisplayBackgroundColor())) {
            // A server-supplied color takes priority over the local one. The leading '#' is
            // stripped before it is stored, so "#336699" and "336699" are treated the same.
            _config.setBackgroundColor(StringUtils.stripStart(serverConf.getDisplayBackgroundColor(), "#"));
            getContentPane().setBackground(new java.awt.Color(_config.getBackgroundColor()));
        }

        // The background image is used only when no color was set, locally or by the server. It is
        // added last, so in Swing's z-order it sits behind every component added earlier.
        if (_config.getBackgroundColor() < 0) {
            JLabel backgroundImage = new JLabel();
            backgroundImage.setIcon(createImageIcon("images/client-background.png"));
            getContentPane().add(backgroundImage);
            backgroundImage.setBounds(0, 0, 267, 117);
        }

        setWindowPositionFromConfig(_config);
        
        // The balance fetch starts here in the background, so the credit label may stay empty
        // until the worker finishes.
        doBalanceRefresh();
        // Second menu build, now with _config present, so the Open, Login, Logout and link items
        // can appear.
        buildMenus();
        
        if (!_config.isDisableGUIEffects()) {
            addWindowFocusListener(new WindowFocusListener()
            {
                public void windowGainedFocus(WindowEvent e)
                {
                    if(UserClientFrame.this.isVisible()) {
                        SwingUtils.setWindowAlpha(UserClientFrame.this,
                            WINDOW_IN_FOCUS_ALPHA);
                    }
                }

                public void windowLostFocus(WindowEvent e)
                {
                    if(UserClientFrame.this.isVisible()) {
                        SwingUtils.setWindowAlpha(UserClientFrame.this,
                            WINDOW_OUT_FOCUS_ALPHA);
                    }
                }

            });
        }
        
        // Automatically show the user if:
        // - Not started minimised
        // - Server is not configured to always start minimised
        // - Show the user their balance
        if (!_config.isStartMinimised()
            && !_config.getServerGlobalConfig().isStartMinimized()
            && _config.getServerUserConfig().isShowBalance())
        {
            setVisible(true);
            toFront();
        }
        else
        {
            if (hasTaskTray())
            {
                setVisible(false);
            }
            else
            {
                // ICONIFIED is OR-ed into the current extended state, so other state bits such as
                // a maximized flag are kept.
                int state = getExtendedState();
                state |= JFrame.ICONIFIED;
                setVisible(true);
                setExtendedState(state);
            }
        }

        // The logo starts fully transparent (see applyLogoIcon), so it is either set straight to
        // its final alpha or faded in over 750 ms.
        if (_logoImage instanceof FadeImage) {
            FadeImage fadeImage = (FadeImage)_logoImage;
            if (_config.isDisableGUIEffects()) {
                fadeImage.setAlpha(DEFAULT_LOGO_ALPHA);
            }
            else {
                fadeImage.fadeToAlpha(
                    DEFAULT_LOGO_ALPHA, 750L);
            }
        }

        DialogUtils.forceRepaintAfterOpened(this);

        // Set last so that makeVisible and exitIfAllowed treat the frame as ready only after every
        // step above has run.
        _initialisationComplete = true;
    }

    /**
     * Picks the logo, adds it to the frame and records it in _logoImage. The bundled client icon
     * is the default. A non-blank custom path is joined to the server URL by plain concatenation,
     * so customLogoUrl must start with whatever separator the server URL lacks. Whether the custom
     * image is then used depends on what UserClientUtils.getCustomIconImage returns.
     */
    private void applyLogoIcon(String serverUrl, String customLogoUrl)
    {
        URL logoURL = this.getClass().getResource("images/client-icon-64.png");
        if (StringUtils.isNotBlank(customLogoUrl))
        {
            UserClientUtils.setCustomIconImage(serverUrl +  customLogoUrl);
        }
        else
        {
            UserClientUtils.setCustomIconImage(null);
        }
        URL customLogo = UserClientUtils.getCustomIconImage();
        if (customLogo != null)
        {
            logger.debug("Using custom icon image: " + customLogo);
            logoURL = customLogo;
        }
        
        // On Java 1.4 use a plain label instead of a fading image.
        if (SystemUtils.IS_JAVA_1_4) {
            _logoImage = new JLabel(new ImageIcon(logoURL));
        }
        else {
            // The FadeImage starts at alpha 0.0; completeInitialisation and makeVisible fade it up
            // to DEFAULT_LOGO_ALPHA.
            _logoImage = new FadeImage(logoURL, 0.0f);
        }
        getContentPane().add(_logoImage);
        
        _logoImage.setBounds(5, 5, 64, 64);
    }

    /**
     * Places the 224-pixel-wide window from the config string. The string may be a named corner
     * ("top-left", "top-right", "bottom-left", "bottom-right", ignoring case) or "XY<x>,<y>". A
     * positive coordinate is an offset from the left or top edge; zero or negative is an offset
     * from the right or bottom edge. Blank, unknown or unparsable values give top-right.
     */
    private void setWindowPositionFromConfig(UserClientConfig config)
    {
        // Window width and height are hard coded here.
        // On Windows, if the screen resolution is 120 dpi or more,
        //   increase height to compensate for the screen resolution.
        int width = 224;
        int height = 105;
        try
        {
            if (SystemUtils.IS_OS_WINDOWS)
            {
                if (Toolkit.getDefaultToolkit().getScreenResolution() >= 120)
                {
                    // A screen resolution check that throws is ignored, and the window keeps the
                    // base height of 105.
                    height += 12;
                }
            }
        }
        catch (Exception e)
        {
            // Do nothing
        }

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        String windowPos = StringUtils.trimToNull(config.getWindowPosition());
        if (windowPos == null)
        {
            // Not entered at all, default to top-right
            windowPos = "top-right";
        }

        // Attempt to parse off as an X,Y coordinate pair
        int xIn = 0;
        int yIn = 0;
        boolean usingCoords = false;

        // For example, "XY100, 200" splits into "XY100" and "200". The "XY" prefix is cut from the
        // first part, giving x=100 and y=200. "XYabc,5" fails to parse, so usingCoords stays false
        // and the named-corner chain falls through to top-right.
        if (windowPos.startsWith("XY") && windowPos.indexOf(',') > 0)
        {
            String[] coords = windowPos.split("\\s*,\\s*");
            if (coords.length > 1)
            {
                try
                {
                    xIn = Integer.parseInt(coords[0].substring(2));
                    yIn = Integer.parseInt(coords[1]);
                    usingCoords = true;
                }
                catch (NumberFormatException nfe)
                {
                    // Failed to parse co-ordinate, default to using top-right
                    xIn = 0;
                    yIn = 0;
                }
            }
        }

        if (!usingCoords)
        {
            // Assuming pre-defined position
            if (windowPos.equalsIgnoreCase("top-left"))
            {
                xIn = 40;
                yIn = 40;
            }
            else if (windowPos.equalsIgnoreCase("top-right"))
            {
                xIn = -40;
                yIn = 40;
            }
            else if (windowPos.equalsIgnoreCase("bottom-left"))
            {
                xIn = 40;
                yIn = -40;
            }
            else if (windowPos.equalsIgnoreCase("bottom-right"))
            {
                xIn = -40;
                yIn = -40;
            }
            else
            {
                // default to top-right
                xIn = -40;
                yIn = 40;
            }
        }

        // On a 1920x1080 screen with top-right (xIn=-40, yIn=40): x = 1920 - 224 - 40 = 1656 and y
        // = 40. "XY0,0" gives x = 1920 - 224 = 1696, flush with the right edge, because zero
        // counts as edge-relative.
        int x = (xIn > 0) ? xIn : screenSize.width - width - (-xIn);
        int y = (yIn > 0) ? yIn : screenSize.height - height - (-yIn);
        setBounds(x, y, width, height);
    }

    /**
     * Runs the refresh later on the event thread, so it is safe to call from any thread, for
     * example after a logout. Title, link URL, balance and menu are all rebuilt from the current
     * _config.
     */
    void updateDisplay()
    {
        SwingUtilities.invokeLater(() -> {
                setWindowTitle();
                setUserDetailsURLLink();
                doBalanceRefresh();
                buildMenus();
        });
    }

    /**
     * A custom title is used as a MessageFormat pattern with the display name as {0}. For example,
     * "Balance of {0}" for user "ab" gives "Balance of ab". A blank title uses the localized
     * "balance-for" message.
     */
    private void setWindowTitle()
    {
        if (StringUtils.isBlank(_config.getWindowTitle()))
        {
            setTitle(format("balance-for", _config.getDisplayUserName()));
        }
        else
        {
            setTitle(MessageFormat.format(
                _config.getWindowTitle(), _config.getDisplayUserName()));
        }
    }

    /**
     * Does nothing unless completeInitialisation created the user-details link.
     */
    private void setUserDetailsURLLink()
    {
        if (_userPageLink == null)
        {
            return;
        }

        String pageURL = getUserDetailsURLLink();
        _userPageLink.setLinkURL(pageURL);
    }
    
    String getUserDetailsURLLink()
    {
        String pageURL = _config.getUserPageURL();
        String usernameEncoded;
        try
        {
            usernameEncoded = URLEncoder.encode(_config.getDisplayUserName(), 
                "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            usernameEncoded = _config.getDisplayUserName();
        }
        pageURL += "?username=" + usernameEncoded;
        return pageURL;
    }

    /**
     * The tray icon is set up only on Windows, and any Throwable during setup leaves _trayIcon
     * null. Because hasTaskTray checks that field, a failed setup makes the rest of the frame
     * behave as if there were no tray.
     */
    void setupTaskTray()
    {
        if (!SystemUtils.IS_OS_WINDOWS)
        {
            logger.debug("Not on Windows, do not try to initialise the task tray.");
            return;
        }

        try
        {
            logger.debug("Setting up task tray");
            
            ImageIcon image = createImageIcon("images/client-icon-64.png");

            // TrayIcon for the tray icon, add the popup menu
            _trayIcon = new TrayIcon(image);
            _trayIcon.setPopupMenu(getPopupMenu());
            _trayIcon.setToolTip(getMessage("connecting"));
            // Clicking the tray icon opens the window only after config has arrived and only if
            // the user may see a balance; otherwise the click does nothing.
            _trayIcon.addActionListener((ActionEvent e) -> {
                if (_config != null && _config.getServerUserConfig().isShowBalance()) {
                    makeVisible();
                }
            });

            // Add the tray icon to the system tray
            SystemTray tray = SystemTray.getDefaultSystemTray();
            tray.addTrayIcon(_trayIcon);
        }
        catch (Throwable t)
        {
            logger.error("Error setting up task tray", t); //$NON-NLS-1$
            _trayIcon = null;
        }
    }   
    
    /**
     * Empties and refills the single shared popup menu, so repeated calls never duplicate items
     * and the tray icon keeps pointing at the same menu. Optional items depend on _config. Exit is
     * always added last, after a separator whenever something comes before it.
     */
    void buildMenus()
    {
        if (logger.isDebugEnabled()) {
            logger.debug("Building popup menu. Config: " + _config);
        }

        if (getPopupMenu() == null) {
            _popupMenu = new JPopupMenu("Tray Icon Menu");
        }

        getPopupMenu().removeAll();

        JMenuItem openItem = new JMenuItem(getMessage("open"));
        openItem.addActionListener((ActionEvent evt) ->  { makeVisible(); });
        openItem.setOpaque(true);
        
        if (_config != null && _config.getServerUserConfig().isShowBalance()) {
            logger.debug("Show balance, add open item");
            getPopupMenu().add(openItem);
        }

        if (_config != null) {

            if (_config.isCurrentlyAuthenticated()) {
                logger.debug("Currently authenticated, add logout menu");
                JMenuItem logout = new JMenuItem(getMessage("logout"));
                logout.addActionListener((ActionEvent evt) -> { doLogout(); });
                logout.setOpaque(true);
                getPopupMenu().add(logout);
            }

            if (_config.getServerUserConfig().isUnauthenticatedUser()) {
                logger.debug("Unauthenticated, add login as menu");
                JMenuItem login = new JMenuItem(getMessage("login-as"));
                // Deletes the stored auth cookie before the login request, so the new login is not
                // answered with the previous identity.
                login.addActionListener((ActionEvent evt) -> {
                    ClientConfigFile.deleteUserAuthCookie();
                    doLogin();
                });
                login.setOpaque(true);
                getPopupMenu().add(login);
            }

            if (_config.getServerGlobalConfig().isShowDetailsLink()
                && StringUtils.isNotBlank(_config.getUserPageURL()))
            {
                JMenuItem userDetailsItem = new JMenuItem(getMessage("user-details"));
                userDetailsItem.addActionListener((ActionEvent evt) -> {
                    BrowserLinkUtils.openBrowser(getUserDetailsURLLink());
                });
                userDetailsItem.setOpaque(true);
                getPopupMenu().add(userDetailsItem);
            }

            if (_config.getServerGlobalConfig().isShowLink()
                && StringUtils.isNotBlank(
                    _config.getServerGlobalConfig().getLinkURL())
                && StringUtils.isNotBlank(
                    _config.getServerGlobalConfig().getLinkText()))
            {
                JMenuItem linkItem = new JMenuItem(
                    _config.getServerGlobalConfig().getLinkText());
                linkItem.addActionListener((ActionEvent evt) -> {
                    BrowserLinkUtils.openBrowser(
                        _config.getServerGlobalConfig().getLinkURL());
                });
                linkItem.setOpaque(true);
                getPopupMenu().add(linkItem);
            }
        }

        if (getPopupMenu().getComponents().length > 0) {
            getPopupMenu().addSeparator();
        }

        JMenuItem exitItem = new JMenuItem(getMessage("exit"));
        exitItem.addActionListener((ActionEvent evt) ->  {
            logger.debug("User select 'Exit'");
            exitIfAllowed();
        });
        exitItem.setOpaque(true);
        getPopupMenu().add(exitItem);
    }

    /**
     * Clears authentication on the server connection, in the config and in the cookie file, then
     * refreshes the title, link, balance and menu through updateDisplay.
     */
    void doLogout()
    {
        logger.debug("clearing authentication"); //$NON-NLS-1$
        _serverConnection.clearAuthentication();
        _config.logoutUser();
        ClientConfigFile.deleteUserAuthCookie();
        updateDisplay();
    }

    void doLogin()
    {
        AuthHandler handler = new AuthHandler(this, _serverConnection, _config);
        handler.doAuthRequest();
    }

    /**
     * Brings the frame to the front only once initialisation is done and no other dialog is
     * displayed. The logo fade is restarted only if the window was hidden, so reopening from the
     * tray fades it in again while an already visible window is left alone.
     */
    void makeVisible()
    {
        if (_initialisationComplete && !_popupDialogIsDisplayed)
        {
            if (_logoImage instanceof FadeImage && !isVisible()) {
                FadeImage fadeImage = (FadeImage)_logoImage;
                if (_config.isDisableGUIEffects()) {
                    fadeImage.setAlpha(DEFAULT_LOGO_ALPHA);
                }
                else {
                    fadeImage.setAlpha(0.0f);
                    fadeImage.fadeToAlpha(
                        DEFAULT_LOGO_ALPHA, 750L);
                }
            }

            setState(JFrame.NORMAL);
            setVisible(true);
            toFront();
        }
    }

    /**
     * False when the tray was disabled, the OS is not Windows, or tray setup failed.
     */
    boolean hasTaskTray()
    {
        return _trayIcon != null;
    }
    
    
    public void setTaskTrayToolTip(String text)
    {
        if (_trayIcon != null) {
            _trayIcon.setToolTip(text);
        }
    }

    /**
     * Listener callbacks may come from a non-Swing thread. They block the caller until the event
     * thread has displayed the messages or updated the balance.
     */
    @Override
    public void newMessages(List<String> messages, UserClientConfig config) {
       invokeAndWait(() -> displayMessages(messages, config));
    }

    @Override
    public void newBalance(String balance) {
        invokeAndWait(() -> setFormattedCreditText(balance));
    }
    
    /** Runs on the event thread and waits; runs at once when already on it. */
    static void invokeAndWait(Runnable doRun) {
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                doRun.run();
            }
            else {
                SwingUtilities.invokeAndWait(doRun);
            }
        }
        catch (Exception e) {
            logger.error("Error occurred: " + e.getMessage(), e);
        }         
    }

    /**
     * Each message goes to the first channel that applies, in this order: a Windows 8+ toast
     * (unless toasts are disabled), a tray balloon (when there is a tray, the OS is not macOS and
     * balloons are enabled), Growl on macOS if growlNotify reports success, and otherwise a modal
     * dialog. The frame is kept on top while the dialog shows so the dialog is not hidden behind
     * other windows.
     */
    private void displayMessages(List<String> msgs, UserClientConfig config) {
        for (String msg: msgs) {
            if (MSWindowsUtils.isWindows8OrHigher() && !config.isDisableToastNotifications()) {
                MSWindowsUtils.sendWindows8Message(msg);
            } else if (hasTaskTray() && !SystemUtils.IS_OS_MAC_OSX && !config.isDisableTaskTrayBalloonTips()) {
                logger.debug("Display message using task tray."); //$NON-NLS-1$
                displayTrayMessage(msg); 
            } else if (SystemUtils.IS_OS_MAC_OSX && MacUtils.growlNotify(msg)) {
                logger.debug("Message successfully displayed using growl."); //$NON-NLS-1$
            } else {
                logger.debug("Display message via popup dialog"); //$NON-NLS-1$
                setAlwaysOnTop(true);
                DialogUtils.showInformationMessageDialog(this, getMessage("message"), msg); //$NON-NLS-1$
                setAlwaysOnTop(false);
                logger.debug("Display message via popup dialog completed"); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * Called only from displayMessages after hasTaskTray() returned true, so _trayIcon is non-null
     * here.
     */
    private void displayTrayMessage(String msg)
    {
        _trayIcon.displayMessage(getMessage("message"), //$NON-NLS-1$
            msg,
            0);
        
    }

    private void refreshImageMouseClicked()
    {
        doBalanceRefresh();
    }

    /**
     * Fetches the balance in the background. The check-and-set of _checkingBalance inside the
     * monitor means that overlapping calls from the refresh icon, updateDisplay or the tooltip
     * restore start only one worker; later calls return at once. If the user may not see a
     * balance, the label is set straight to the hidden-balance text and nothing is fetched.
     */
    private void doBalanceRefresh()
    {
        if (!_config.getServerUserConfig().isShowBalance())
        {
            setFormattedCreditText("");
            return;
        }

        synchronized (this)
        {
            if (_checkingBalance) {
                return;
            }
            _checkingBalance = true;
        }

        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        SwingWorker<Object> worker = new SwingWorker<Object>()
        {
            private String _creditValue;
            private boolean _errorOccurred;


            // Runs the server call. A blank result or an exception counts as an error, and an
            // error leaves the label showing the previous balance.
            public Object construct()
            {
                try
                {
                    _creditValue = getServerConnection().getUserBalance(_config.getDisplayUserName());
                    if (StringUtils.isBlank(_creditValue)) _errorOccurred = true;
                }
                catch (Exception e)
                {
                    _errorOccurred = true;
                    logger.error("Error getting balance", e); //$NON-NLS-1$
                }
                return null;
            }

            // The flag is cleared in finally, so an exception while updating the label still lets
            // the next refresh run.
            public void finished()
            {
                try
                {
                    setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
                    if (!_errorOccurred && _creditValue != null)
                    {
                        setFormattedCreditText(_creditValue);
                        _creditValue = null;
                    }
                }
                finally
                {
                    synchronized (UserClientFrame.this)
                    {
                        _checkingBalance = false;
                    }
                }
            }
        };
        worker.start();
    }

    /**
     * Any '-' or a matching pair of parentheses counts as negative. For example, "-3.20" and
     * "(3.20)" use the negative color, while "3.20" uses the normal text color. A config color of
     * 0 or more overrides the default in either case.
     */
    private void setTextColor(String creditValue)
    {
        boolean isNegativeValue =
            creditValue.contains("-")
            || (creditValue.contains("(") && creditValue.contains(")"));

        if (isNegativeValue) {
            Color negativeBalanceColor = DEFAULT_NEGATIVE_BALANCE_COLOR;
            if (_config.getNegativeBalanceColor() >= 0) {
                negativeBalanceColor = new Color(_config.getNegativeBalanceColor()); 
            }
            _creditLabel.setForeground(negativeBalanceColor);
        }
        else {
            Color textColor = DEFAULT_TEXT_COLOR;
            if (_config.getTextColor() >= 0) {
                textColor = new Color(_config.getTextColor());
            }
            _creditLabel.setForeground(textColor);
        }
    }
    
    /**
     * Shows a balance on the credit label and in the tray tooltip. Short values of 3 or fewer
     * characters are centered. The font switches to the small size when the text, measured at the
     * default size, is wider than the 140-pixel label, and switches back when it fits again. Only
     * the two known sizes are switched, so any other font size is left as it is. The previous
     * label text is read first so the animation can roll from it.
     */
    private void setFormattedCreditText(String creditValue)
    {
        if (_config.getServerUserConfig().isShowBalance()) {

            String currentValue = _creditLabel.getText();
            java.awt.Font currentFont = _creditLabel.getFont();
            logger.debug("Balance label font: " + currentFont.getFontName());

            _creditLabel.setHorizontalAlignment(
                creditValue.length() <= 3 ? 
                SwingConstants.CENTER : SwingConstants.LEFT);

            // Switch the label font if the current one can't display the text.
            DialogUtils.setTextHandlingFontDisplayProblems(_creditLabel, creditValue);
            // The final text is set at once. If animateCreditChange starts a roll, it then
            // overwrites the label with intermediate values until it ends on this text again.
            _creditLabel.setText(creditValue);
            setTextColor(creditValue);

            java.awt.Font standardFont = new java.awt.Font(
                _creditLabel.getFont().getName(),
                java.awt.Font.PLAIN, DEFAULT_CREDIT_LABEL_SIZE);
            FontMetrics standardMetrics = _creditLabel.getFontMetrics(standardFont);
            if (standardMetrics.stringWidth(creditValue) > _creditLabel.getWidth()) 
            {
                // does not fit, shrink if still at the default size
                if (_creditLabel.getFont().getSize() == DEFAULT_CREDIT_LABEL_SIZE) {
                    _creditLabel.setFont(new java.awt.Font(_creditLabel.getFont().getName(),
                        java.awt.Font.PLAIN, SMALL_CREDIT_LABEL_SIZE));
                }
            }
            else {
                if (_creditLabel.getFont().getSize() == SMALL_CREDIT_LABEL_SIZE) {
                    _creditLabel.setFont(new java.awt.Font(_creditLabel.getFont().getName(),
                        java.awt.Font.PLAIN, DEFAULT_CREDIT_LABEL_SIZE));
                }
            }

            _creditLabel.setToolTipText(creditValue);
            animateCreditChange(currentValue, creditValue);
        }
        else {
            logger.debug("User is not configured to display balance, so "
                + "display '-----'. User may not be allowed to charge to "
                + "a personal balance or balance display is disabled.");
            _creditLabel.setText("-----");
            _creditLabel.setHorizontalAlignment(SwingConstants.CENTER);
        }

        // The tooltip is the application name, a newline and the display name, plus ": " and the
        // value when balances are shown. For example: name, newline, "ab: 12.50".
        String toolTipText = ApplicationInfo.getInstance().getApplicationName()
            + "\n" + _config.getDisplayUserName();
        if (_config.getServerUserConfig().isShowBalance()) {
            toolTipText += ": " + creditValue;
        }

        _lastToolTipCreditText = toolTipText;

        setTaskTrayToolTip(toolTipText);
    }

    /**
     * With no tooltip built yet, a fresh balance fetch is started; setFormattedCreditText will
     * then set the tooltip.
     */
    void restoreLastToolTipCreditText() {
        if (_lastToolTipCreditText != null) {
            setTaskTrayToolTip(_lastToolTipCreditText);
        }
        else {
            doBalanceRefresh();
        }
    }

    /**
     * Rolls the label from the old amount to the new one in 10 steps on a daemon thread. The
     * pattern picks the first run of digits, '-', ',' or whitespace that ends in '.' and two
     * digits. For example, from "$1,234.56" it takes "1,234.56". NumberFormat parses it with the
     * default locale, so with ',' as the grouping separator this gives 1234.56. If parsing fails
     * or GUI effects are off, the label is set directly.
     */
    private void animateCreditChange(String from, String to)
    {
        double fromNumber = 0;
        double toNumber = 0;
        String toNumberPortion = "";

        try
        {
            Pattern p = Pattern.compile ("[\\-\\d,\\s]+[\\.]\\d\\d");
            Matcher fromMatcher = p.matcher (StringUtils.trimToEmpty(from));
            Matcher toMatcher = p.matcher (StringUtils.trimToEmpty(to));
            if (toMatcher.find())
            {
                toNumberPortion = toMatcher.group();

                NumberFormat nf = NumberFormat.getInstance();
                toNumber = nf.parse (toMatcher.group()).doubleValue();
                // If the old text has no amount, fromNumber stays 0, so the roll starts from zero.
                if (fromMatcher.find())
                {
                    fromNumber = nf.parse (fromMatcher.group()).doubleValue();
                }
            }
        }
        catch (Exception parseError)
        {
            // do nothing, skip animation
        }

        // do a simple animation rolling to the new value
        if (!_config.isDisableGUIEffects() &&
            StringUtils.isNotBlank(toNumberPortion)
            && Math.abs(toNumber - fromNumber) > 0.01)
        {
            final double toNumberFinal = toNumber;
            final double fromNumberFinal = fromNumber;
            final String toStringFinal = to;
            final String toNumberPortionFinal = toNumberPortion;

            Thread t = new Thread(() ->  {
                try {
                    logger.debug("Animating balance change from: " + fromNumberFinal   //$NON-NLS-1$
                        + " to " + toNumberFinal);                                     //$NON-NLS-1$
                    NumberFormat currencyFormat = NumberFormat.getInstance();
                    currencyFormat.setMaximumFractionDigits(2);
                    currencyFormat.setMinimumFractionDigits(2);

                    int steps = 10;                                              
                    int maxDelay = 150;                                         
                    int minDelay = 50;                                          

                    for (int i = 0; i < steps; i++) {
                        // Calculate new balance over a number of steps
                        double value = 
                            ((toNumberFinal - fromNumberFinal) 
                            * i / steps) + fromNumberFinal;

                        // If this is a large amount, then we can ignore the 
                        // display of decimal values.
                        if (Math.abs(toNumberFinal - fromNumberFinal) > 10) {
                            value = Math.round(value);
                        }

                        String valueFormatted = currencyFormat.format(value);
                        // Only the matched amount is replaced, so any currency symbol or other
                        // text in the new value is kept during the roll.
                        String output =
                            toStringFinal.replace(toNumberPortionFinal, valueFormatted);

                        updateCreditLabelOnEventThread(output);

                        // Roll slowly at the start, then faster as we progress
                        // to the final number
                        int delay = -(maxDelay-minDelay) * (i) / steps + maxDelay;

                        Thread.sleep(delay);
                    }
                }
                catch(InterruptedException e1) {
                    // Interrupted, stop animating
                }
                catch(Exception e1) {
                    logger.error("Error animating balance change to: "
                        + toNumberFinal 
                        + " - " 
                        + e1.getMessage(), e1);
                }
                finally {
                    // Runs on every exit path, including interruption, so the label always ends on
                    // the exact new text.
                    updateCreditLabelOnEventThread(toStringFinal);
                }

                logger.debug("Completed balance change animation");
            });

            // As a daemon thread, it does not keep the JVM alive if the client exits
            // mid-animation.
            t.setDaemon(true);
            t.start();
        }
        else
        {
            logger.debug("Update balance without animation.");
            // no animation, just set the new value
            _creditLabel.setText(to);
        }
    }

    /**
     * Called from the animation thread. invokeLater does not wait, so several step updates may be
     * queued on the event thread at once.
     */
    private void updateCreditLabelOnEventThread(String value) {
        if (SwingUtilities.isEventDispatchThread()) {
            _creditLabel.setText(value);
        }
        else {
            SwingUtilities.invokeLater(() -> {
                _creditLabel.setText(value);
            });
        }
    }


    /**
     * Keys are prefixed with "UserClientFrame." and looked up against UserClient's messages. For
     * example, "open" becomes "UserClientFrame.open".
     */
    private static String format(String key, String... args)
    {
        String fullKey = "UserClientFrame." + key;
        return Messages.getString(UserClient.class, fullKey, args);
    }

    static String getMessage(String key)
    {
        String fullKey = "UserClientFrame." + key;
        return Messages.getString(UserClient.class, fullKey, (String[])null);
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    ImageIcon createImageIcon(String path)
    {
        // The path is resolved relative to this class's package.
        URL imgURL = this.getClass().getResource(path);
        if (imgURL != null)
        {
            return new ImageIcon(imgURL);
        }
        else
        {
            logger.debug("Unable to load image: " + path);  //$NON-NLS-1$
            return null;
        }
    }

    private ServerConnection getServerConnection()
    {
        return _serverConnection;
    }

    /**
     * Hides and disposes the frame, clears server authentication, removes the tray icon, then
     * exits the JVM with status 0. Failures in clearing authentication or removing the tray are
     * logged and do not stop the exit.
     */
    void shutdown()
    {
        logger.debug("Shutdown"); //$NON-NLS-1$
        setVisible(false);
        dispose();

        if (_serverConnection != null)
        {
            try
            {
                _serverConnection.clearAuthentication();
            }
            catch (Exception e)
            {
                logger.error("Unable to clear authentication on shutdown.", e); //$NON-NLS-1$
            }
        }
        if (hasTaskTray())
        {
            try
            {
                removeTaskTray();
            }
            catch (Throwable t)
            {
                logger.error("Error shutting down task tray: " + t.getMessage(), t); //$NON-NLS-1$
            }
        }

        System.exit(0);
    }

    void removeTaskTray()
    {
        if (hasTaskTray())
        {
            SystemTray tray = SystemTray.getDefaultSystemTray();
            tray.removeTrayIcon(_trayIcon);
            // Blocks the calling thread for one second after the icon is removed, ignoring
            // interrupts. When called from shutdown, this delays System.exit by that amount.
            Uninterruptibles.sleepUninterruptibly(1000, TimeUnit.MILLISECONDS);
        }
    }

    void exitIfAllowed()
    {
        // Before initialisation completes, exit always proceeds. After that, exit is refused with
        // a warning when the user is required to print or the config disallows exit.
        if (!_initialisationComplete || !(_config.getServerUserConfig().isClientRequiredToPrint() || _config.isDisallowExit()))
        {
            shutdown();
        }
        else
        {
            DialogUtils.showInformationMessageDialog(
                this, getMessage("warning"), getMessage("close-warning"));
        }
    }

    /**
     * Sets or clears always-on-top for the frame and the flag that makes makeVisible wait while
     * another dialog is open. On macOS, an iconified frame is restored first. That call comes
     * before the flag is set, so makeVisible is not blocked by the new value.
     */
    void setPopupDialogIsDisplayed(boolean popupIsDisplayed)
    {
        if (popupIsDisplayed) {
            int state = getExtendedState();
            if (SystemUtils.IS_OS_MAC_OSX && (state & JFrame.ICONIFIED) != 0) {
                makeVisible();
            }
        }

        setAlwaysOnTop(popupIsDisplayed);
        _popupDialogIsDisplayed = popupIsDisplayed;
    }

    /**
     * Parses a hex RGB string with no prefix. Null, non-hex text and values outside 0 to FFFFFF
     * return the default. For example, "-1" parses to -1 and is rejected by the range check, and
     * "1000000" is above 0xFFFFFF.
     */
    private static Color parseRGBColor(String rgbHexString, Color defaultColor) {
        int color;

        try {
            color = Integer.parseInt(rgbHexString, 16 /*hexadecimal*/);
        }
        catch (Exception e) {
            logger.debug("Could not parse RGB color value: " + rgbHexString, e);
            return defaultColor;
        }

        if (color < 0x000000 || color > 0xFFFFFF) {
            logger.debug("Could not parse RGB color value.  Outside valid range: " + rgbHexString);
            return defaultColor;
        }

        return new Color(color);
    }
    
    /**
     * Swaps the window and tray icons between the online and offline images. Going offline shows
     * the offline tooltip; coming back restores the last balance tooltip, or starts a fresh fetch
     * if none exists yet.
     */
    public void setOfflineIcon(boolean offline) {
        final ImageIcon image = 
            createImageIcon(offline ? "images/client-offline-icon-64.png" : "images/client-icon-64.png");
        setIconImage(image.getImage());
        if (hasTaskTray()) {
            _trayIcon.setIcon(image);
            if (offline) {
                setTaskTrayToolTip(getMessage("offline"));
            }
            else {
                restoreLastToolTipCreditText();
            }
        }
    }

    /**
     * Null until buildMenus first runs, which preConnectionInit does before anything else reads
     * it.
     */
    JPopupMenu getPopupMenu() {
        return _popupMenu;
    }

}
