package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.common.ChargeToAccountType;
import biz.brarorex.pcng.common.ClientGlobalConfigFromServer;
import biz.brarorex.pcng.common.ClientPopupInfo;
import biz.brarorex.pcng.common.ClientUserConfigFromServer;
import biz.brarorex.pcng.util.Checksum;
import biz.brarorex.pcng.util.ObjectUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contains user client configuration options.
 */
public class UserClientConfig {

    private static final Log logger = LogFactory.getLog(UserClientConfig.class);

    /**
     * Default Client App Timeout (in seconds).
     */
    public static final int DEFAULT_CLIENT_TIMEOUT_SECS = 90;

    // options provided via command line
    private boolean _debugEnabled;
    private boolean _silent;
    private boolean _neverRequestIdentity;
    private boolean _alwaysRequestIdentity;
    private boolean _multipleInstancesAllowed;
    private boolean _useStandardWinLAF;
    private boolean _disableGUIEffects;
    private boolean _hideBalance;
    private String _clientAccountsFile;
    private boolean clientAccountsFileDisablePreload;
    private boolean _disableAccountCache;
    private String _lockDirectory;
    private String _serverName;
    private String _serverIP;
    private int _serverPort;
    private boolean _useStrictSSLVerification;
    private boolean connectionWatcherEnabled;
    
    /** URL to the user's personal web page. */
    private String _userPageURL;
    /** URL of the customized page for new users to login with their account details. */
    private String _registerPageURL;
    // options that have defaults
    private String _windowPosition = "top-right";
    private String _windowTitle;
    /**
     * -1 means no colour configured, and the same holds for the four colour fields below. A real
     * colour lies in 0 to 0xFFFFFF, so it can never collide with -1.
     */
    private int _backgroundColor = -1;
    private int _textColor = -1;
    private int _linkColor = -1;
    private int _linkHoverColor = -1;
    private int _negativeBalanceColor = -1;
    /**
     * Defaults to 90 seconds. setTimeoutSecs does no validation, so zero or a negative value is
     * stored as given.
     */
    private int _timeoutSecs = DEFAULT_CLIENT_TIMEOUT_SECS;
    private String _authTTLValues = "";
    /**
     * Null means no default TTL has been set, unlike the String TTL values, which start as an
     * empty string rather than null.
     */
    private Integer _authTTLDefault;
    private boolean _disableAuthByIdNumber;

    private boolean _doPreAuthentication;
    private boolean _usePreAuthentication;
    private String _sharedSecretFile;
    /**
     * In situations where pre-caching of authentication is enabled, this flag will track whether
     * subsequent confirmation of the authentication is required for cases such as 
     * selecting a popup option. 
     */
    private boolean _clearAuthentication;
    
    // options configured during runtime
    private String _userName;
    /** 
     * the name used for display purposes, normally this will be the same as the userName unless a 
     * user logs into the client by other means than providing his credentials within a SDI applet 
     */
    private String _displayUserName;
    /** whether the user has been successfully authenticated */
    private boolean _currentlyAuthenticated;

    private boolean _startMinimised;
    private ChargeToAccountType _defaultSelectedOption;
    private String _defaultSelectedAccount;
    private String _defaultSelectedAccountPin;
    private boolean _successfullyIdentified;
    private boolean _disallowExit;
    private boolean _disableTaskTray;
    private boolean _disableTaskTrayBalloonTips;
    private boolean _disableToastNotifications;
    /** Configurable server URL. */
    private String _serverUrl;
    private boolean _loadDisabledAccounts;

    /**
     * The user's last popup selection data.
     */
    private ClientPopupInfo _lastPopupSelection;
    
    // Server Configuration
    private ClientGlobalConfigFromServer _serverGlobalConfig = new ClientGlobalConfigFromServer();
    /**
     * Both server configs start as empty objects, not null, so callers can read them before the
     * server has answered. The setters still accept null.
     */
    private ClientUserConfigFromServer _serverUserConfig = new ClientUserConfigFromServer();

    /**
     * Construct a default UserConfig object.
     */
    public UserClientConfig() {

        // Initialise defaults (user.name not reliable on novell)
        _userName = determineOSUsername();
        // The display name starts equal to the OS user name. logoutUser restores it from
        // getUserName, so the two must stay in step until someone logs in.
        _displayUserName = _userName;
    }
    
    /**
     * Starts from the user.name system property and only consults the environment on Windows. Any
     * exception there keeps the property value rather than failing construction.
     */
    static String determineOSUsername() {
        String userName = System.getProperty("user.name");
        
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                userName = determineUsernameWin(userName);
            }
        } catch (Exception e) {
            // fall back to the user.name value
        }
        
        return userName;
    }

    /**
     * NWUSERNAME takes precedence over %CN. If both are blank or unset, the name passed in is
     * returned unchanged.
     */
    private static String determineUsernameWin(String userName) {
        String netwareUsername = System.getenv("NWUSERNAME");
        String novellCNUsername = System.getenv("%CN");
        if (StringUtils.isNotBlank(netwareUsername)) {
            userName = netwareUsername.replace("\\.", ".");
            logger.debug("Using novell username from environment NWUSERNAME:" + userName +
                    ", original: " + System.getProperty("user.name"));
        } else if (StringUtils.isNotBlank(novellCNUsername)) {
            userName = novellCNUsername.replace("\\.", ".");
            logger.debug("Using novell username from environment %CN:" + userName +
                    ", original: " + System.getProperty("user.name"));
        }
        return userName;
    }

    /**
     * Returns true if --silent option was passed through command line.
     * @return boolean
     */
    public boolean isSilent() {
        return _silent;
    }
    
    /**
     * Set --silent option that was passed in command line.
     * @param silent
     */
    public void setSilent(boolean silent) {
        this._silent = silent;
    }

    /**
     * @return the _alwaysRequestIdentity
     */
    public boolean isAlwaysRequestIdentity() {
        return _alwaysRequestIdentity;
    }
    /**
     * @param alwaysRequestIdentity the _alwaysRequestIdentity to set
     */
    public void setAlwaysRequestIdentity(boolean alwaysRequestIdentity) {
        this._alwaysRequestIdentity = alwaysRequestIdentity;
    }
    /**
     * Return _neverRequestIdentity value.
     * @return boolean _neverRequestIdentity
     */
    public boolean isNeverRequestIdentity() {
        return _neverRequestIdentity;
    }
    /**
     * @param neverRequestIdentity the _neverRequestIdentity to set
     */
    public void setNeverRequestIdentity(boolean neverRequestIdentity) {
        this._neverRequestIdentity = neverRequestIdentity;
    }

    /**
     * @return the debug mode
     */
    public boolean isDebugEnabled() {
        return _debugEnabled;
    }
    /**
     * @param debugEnabled the debugEnabled to set
     */
    public void setDebugEnabled(boolean debugEnabled) {
        this._debugEnabled = debugEnabled;
    }
    /**
     * @return the serverConfig
     */
    public ClientGlobalConfigFromServer getServerGlobalConfig() {
        return _serverGlobalConfig;
    }
    /**
     * @param serverConfig the serverConfig to set
     */
    public void setServerGlobalConfig(ClientGlobalConfigFromServer serverConfig) {
        // Accepts null without checks, which replaces the empty default object created at
        // construction.
        this._serverGlobalConfig = serverConfig;
    }
    /**
     * @return the _userPageURL
     */
    public String getUserPageURL() {
        return _userPageURL;
    }
    /**
     * @param userPageURL the _userPageURL to set
     */
    public void setUserPageURL(String userPageURL) {
        this._userPageURL = userPageURL;
    }

    /**
     * @return the _registerPageURL (URL of the customized page for new users to login with their account details).
     */
    public String getRegisterPageURL() {
        return _registerPageURL;
    }

    /**
     * @param registerPageURL the _registerPageURL to set (URL of the customized page for new users to login with their account details).
     */
    public void setRegisterPageURL(String registerPageURL) {
        this._registerPageURL = registerPageURL;
    }

    public String getServerUrl() {
        return _serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        _serverUrl = serverUrl;
    }

    /**
     * @return the startMinimised
     */
    public boolean isStartMinimised() {
        return _startMinimised;
    }
    /**
     * @param minimised the startMinimised to set
     */
    public void setStartMinimised(boolean minimised) {
        this._startMinimised = minimised;
    }
    /**
     * @return the defaultSelectedOption
     */
    public ChargeToAccountType getDefaultSelectedOption() {
        return _defaultSelectedOption;
    }
    /**
     * @param defaultSelectedOption the defaultSelectedOption to set
     */
    public void setDefaultSelectedOption(ChargeToAccountType defaultSelectedOption) {
        this._defaultSelectedOption = defaultSelectedOption;
    }
    /**
     * @return the defaultSelectedAccount
     */
    public String getDefaultSelectedAccount() {
        // A non-blank local setting always wins over the server's default shared account. A blank
        // or whitespace-only local value counts as unset and falls through.
        if (StringUtils.isNotBlank(_defaultSelectedAccount)) {
            logger.debug("Using local config default account: " + _defaultSelectedAccount);
            return _defaultSelectedAccount;
        }
        
        // The server user config starts non-null, but setServerUserConfig accepts null, so this
        // guard is needed. When neither source has a non-blank name the result is null.
        if (getServerUserConfig() != null &&
            StringUtils.isNotBlank(getServerUserConfig().getDefaultSharedAccountName())) {
            
            logger.debug("Using server config default account: " + getServerUserConfig().getDefaultSharedAccountName());
            
            return getServerUserConfig().getDefaultSharedAccountName();
        }
        
        return null;
    }
    /**
     * @param defaultSelectedAccount the defaultSelectedAccount to set
     */
    public void setDefaultSelectedAccount(String defaultSelectedAccount) {
        this._defaultSelectedAccount = defaultSelectedAccount;
    }
    
    /**
     * @return the defaultSelectedAccountPin
     */
    public String getDefaultSelectedAccountPin() {
        return _defaultSelectedAccountPin;
    }
    /**
     * @param defaultSelectedAccountPin the defaultSelectedAccountPin to set
     */
    public void setDefaultSelectedAccountPin(String defaultSelectedAccountPin) {
        this._defaultSelectedAccountPin = defaultSelectedAccountPin;
    }
    
    /**
     * @return The name of the logged in user.
     */
    protected String getUserName() {
        return _userName;
    }

    /**
     * Set the user name for the logged in user.
     * @param userName The name of the logged in user.
     */
    protected void setUserName(String userName) {
        this._userName = userName;
    }

    /**
     * @return the displayUserName
     */
    public String getDisplayUserName() {
        return _displayUserName;
    }
    /**
     * @param displayUserName the displayUserName to set
     */
    public void setDisplayUserName(String displayUserName) {
        _displayUserName = displayUserName;
    }

    /**
     * @return the ip address of the printserver
     */
    public String getServerIP() {
        return _serverIP;
    }
    /**
     * @param serverIP the serverIP to set
     */
    public void setServerIP(String serverIP) {
        this._serverIP = serverIP;
    }
    /**
     * @return the name of the printserver
     */
    public String getServerName() {
        return _serverName;
    }
    /**
     * @param serverName the serverName to set
     */
    public void setServerName(String serverName) {
        this._serverName = serverName;
    }
    /**
     * @return the printserver port
     */
    public int getServerPort() {
        return _serverPort;
    }
    /**
     * @param serverPort the serverPort to set
     */
    public void setServerPort(int serverPort) {
        this._serverPort = serverPort;
    }
    
    /**
     * @return true is running mutiple instances is allowed
     */
    public boolean isMultipleInstancesAllowed() {
        return _multipleInstancesAllowed;
    }

    /**
     * @param multipleInstancesAllowed Allow multiple instances
     */
    public void setMultipleInstancesAllowed(boolean multipleInstancesAllowed) {
        this._multipleInstancesAllowed = multipleInstancesAllowed;
    }

    /**
     * @return timeout for client operations (in seconds)
     */
    public int getTimeoutSecs() {
        return _timeoutSecs;
    }

    /**
     * @param timeoutSec Sets the timeout for client operations (in seconds)
     */
    public void setTimeoutSecs(int timeoutSec) {
        this._timeoutSecs = timeoutSec;
    }

    public String getLockDirectory() {
        return _lockDirectory;
    }
    
    public void setLockDirectory(String lockDirectory) {
        this._lockDirectory = lockDirectory;
    }
    /**
     * @return the _useStandardWinLAF
     */
    public boolean isUseStandardWinLAF() {
        return _useStandardWinLAF;
    }
    /**
     * @param useStandardWinLAF the _useStandardWinLAF to set
     */
    public void setUseStandardWinLAF(boolean useStandardWinLAF) {
        this._useStandardWinLAF = useStandardWinLAF;
    }
    
    /**
     * @return the _disableGUIEffects
     */
    public boolean isDisableGUIEffects() {
        return _disableGUIEffects;
    }
    /**
     * @param disableGUIEffects the _disableGUIEffects to set
     */
    public void setDisableGUIEffects(boolean disableGUIEffects) {
        this._disableGUIEffects = disableGUIEffects;
    }
    /**
     * Marks this user as logged in and clears the saved popup selection and account cache.
     */
    public void loginUser(String username) {
    	// Login and logout both drop the last popup selection and clear the account cache, so a
    	// selection or cached accounts from the previous user are not reused. Keep the two methods
    	// in step when adding more per-user state.
    	logger.debug("Log in user: " + username);
    	// Sets the flag before the display name, matching the reverse order in logoutUser.
    	setCurrentlyAuthenticated(true);
    	setDisplayUserName(username);
        setLastPopupSelection(null);
        ClientAccountCache.getInstance().clear();
    }
    /**
     * Reverses changes from loginUser
     */
    public void logoutUser() {
    	// The display name is logged before it is reset, so the log shows who logged out.
    	logger.debug("Log out user: " + getDisplayUserName());
    	setCurrentlyAuthenticated(false);
    	// Reverts the display name to the OS-derived user name from construction, or to whatever
    	// setUserName last set. It does not revert to the name passed to loginUser.
    	setDisplayUserName(this.getUserName());

        // Remove saved auth information
        setLastPopupSelection(null);
        ClientAccountCache.getInstance().clear();
    }
    /**
     * @return the currentlyAuthenticated
     */
    public boolean isCurrentlyAuthenticated() {
        return _currentlyAuthenticated;
    }
    /**
     * @param currentlyAuthenticated the currentlyAuthenticated to set
     */
    public void setCurrentlyAuthenticated(boolean currentlyAuthenticated) {
        this._currentlyAuthenticated = currentlyAuthenticated;
    }
    /**
     * @return the _windowPosition
     */
    public String getWindowPosition() {
        return _windowPosition;
    }
    /**
     * @param windowPosition the _windowPosition to set
     */
    public void setWindowPosition(String windowPosition) {
        this._windowPosition = windowPosition;
    }
    /**
     * @return the _windowTitle
     */
    public String getWindowTitle() {
        return _windowTitle;
    }
    /**
     * @param windowTitle the _windowTitle to set
     */
    public void setWindowTitle(String windowTitle) {
        this._windowTitle = windowTitle;
    }
    /**
     * @return the backgroundColor
     */
    public int getBackgroundColor() {
        return _backgroundColor;
    }
    /**
     * @param backgroundColor the backgroundColor to set
     */
    public void setBackgroundColor(int backgroundColor) {
        // The int setter stores any value with no range check, including -1 to go back to "unset".
        // Only the String overload validates.
        this._backgroundColor = backgroundColor;
    }

    /**
     * @param backgroundColor the backgroundColor to set in HEX
     */
    public void setBackgroundColor(String backgroundColor) {
        // An unparseable or out-of-range string leaves the current colour unchanged instead of
        // resetting it. For example, "00FF00" sets 65280 and "zz" is ignored.
        int color = parseRGBHexString(backgroundColor);
        if (color != -1) {
            this.setBackgroundColor(color);
        }
    }

    /**
     * @return the textColor
     */
    public int getTextColor() {
        return _textColor;
    }

    /**
     * @param textColor the textColor to set
     */
    public void setTextColor(int textColor) {
        this._textColor = textColor;
    }

    /**
     * @param textColor the textColor to set in HEX
     */
    public void setTextColor(String textColor) {
        // Same rule as the background colour: invalid hex keeps the previous text colour.
        int color = parseRGBHexString(textColor);
        if (color != -1) {
            this.setTextColor(color);
        }
    }

    /**
     * @return the linkColor
     */
    public int getLinkColor() {
        return _linkColor;
    }
    /**
     * @param linkColor the linkColor to set
     */
    public void setLinkColor(int linkColor) {
        this._linkColor = linkColor;
    }

    /**
     * @param linkColor the linkColor to set in HEX
     */
    public void setLinkColor(String linkColor) {
        // Same rule as the background colour: invalid hex keeps the previous link colour.
        int color = parseRGBHexString(linkColor);
        if (color != -1) {
            this.setLinkColor(color);
        }
    }
    /**
     * @param linkHoverColor the linkHoverColor to set
     */
    public void setLinkHoverColor(int linkHoverColor) {
        this._linkHoverColor = linkHoverColor;
    }
    /**
     * @return the linkHoverColor
     */
    public int getLinkHoverColor() {
        return _linkHoverColor;
    }
    /**
     * @param linkHoverColor the linkHoverColor to set in HEX
     */
    public void setLinkHoverColor(String linkHoverColor) {
        // Same rule as the background colour: invalid hex keeps the previous hover colour.
        int color = parseRGBHexString(linkHoverColor);
        if (color != -1) {
            this.setLinkHoverColor(color);
        }
    }
    
    /**
     * @return the negativeBalanceColor
     */
    public int getNegativeBalanceColor() {
        return _negativeBalanceColor;
    }
    /**
     * @param negativeBalanceColor the negativeBalanceColor to set
     */
    public void setNegativeBalanceColor(int negativeBalanceColor) {
        this._negativeBalanceColor = negativeBalanceColor;
    }
    /**
     * @param negativeBalanceColor the negativeBalanceColor to set in HEX
     */
    public void setNegativeBalanceColor(String negativeBalanceColor) {
        // Same rule as the background colour: invalid hex keeps the previous negative balance
        // colour.
        int color = parseRGBHexString(negativeBalanceColor);
        if (color != -1) {
            this.setNegativeBalanceColor(color);
        }
    }

    /**
     * Parses a six-digit RGB hex string such as "FF8000" into 16744448. It returns -1 for input it
     * cannot use, and -1 is also the "unset" default of every colour field. The String colour
     * setters depend on that shared sentinel.
     */
    private static int parseRGBHexString(String rgbHexString) {
        int color;
        
        try {
            // Radix 16 with no prefix, so "#FF8000" and "0xFF8000" throw and give -1, and so does
            // null. A leading sign is accepted by parseInt, but the range check below then rejects
            // "-1".
            color = Integer.parseInt(rgbHexString, 16);
        } catch (Exception e) {
            return -1;
        }
        
        // Anything above 0xFFFFFF is rejected. An eight-digit "80FF8000" fits in an int but fails
        // this check. A value like "FF000000" is past Integer.MAX_VALUE and already failed in
        // parseInt.
        if (color >= 0 && color <= 0xFFFFFF) {
            return color;
        }
        
        return -1;
    }
    
    public String getServerIdHash() {
        return Checksum.getMD5Sum("" +_serverName+ "-" +_serverIP+ "-" +_serverPort);
    }

    /**
     * @return successfullyIdentified
     */
    public boolean isSuccessfullyIdentified() {
        return _successfullyIdentified;
    }
    /**
     * @param successfullyIdentified the successfullyIdentified to set
     */
    public void setSuccessfullyIdentified(boolean successfullyIdentified) {
        this._successfullyIdentified = successfullyIdentified;
    }
    /**
     * @return the lastPopupSelection
     */
    public ClientPopupInfo getLastPopupSelection() {
        return _lastPopupSelection;
    }
    /**
     * @param lastPopupSelection the lastPopupSelection to set
     */
    public void setLastPopupSelection(ClientPopupInfo lastPopupSelection) {
        this._lastPopupSelection = lastPopupSelection;
    }

    /**
     * @return disallow client exit
     */
    public final boolean isDisallowExit() {
        return _disallowExit;
    }
    
    /**
     * @param disallowExit disallow client exit
     */
    public final void setDisallowExit(boolean disallowExit) {
        this._disallowExit = disallowExit;
    }

    /**
     * @return the serverUserConfig
     */
    public final ClientUserConfigFromServer getServerUserConfig() {
        return _serverUserConfig;
    }

    /**
     * @param serverUserConfig the serverUserConfig to set
     */
    public final void setServerUserConfig(ClientUserConfigFromServer serverUserConfig) {
        // Accepts null, which is why getDefaultSelectedAccount null-checks the server user config.
        this._serverUserConfig = serverUserConfig;
    }
    
    /**
     * @return _clientAccountsFile
     */
    public final String getClientAccountsFile() {
        return _clientAccountsFile;
    }
    
    /**
     * @param clientAccountsFile the _clientAccountsFile to set
     */
    public final void setClientAccountsFile(String clientAccountsFile) {
        this._clientAccountsFile = clientAccountsFile;
    }
    
    /**
     * @return the authTTLValues
     */
    public final String getAuthTTLValues() {
        return _authTTLValues;
    }
    
    /**
     * @param authTTLValues the authTTLValues to set
     */
    public final void setAuthTTLValues(String authTTLValues) {
        this._authTTLValues = authTTLValues;
    }

    /**
     * @return the authTTLDefault (or null if none is set)
     */
    public final Integer getAuthTTLDefault() {
        return _authTTLDefault;
    }

    /**
     * @param authTTLDefault the authTTLDefault to set
     */
    public final void setAuthTTLDefault(Integer authTTLDefault) {
        this._authTTLDefault = authTTLDefault;
    }
    /**
     * @return disableTaskTray
     */
    public boolean isDisableTaskTray() {
        return _disableTaskTray;
    }
    /**
     * @param disableTaskTray disable task tray
     */
    public void setDisableTaskTray(boolean disableTaskTray) {
        this._disableTaskTray = disableTaskTray;
    }

    @Override
    public String toString() {
        // Reflection picks up every field, so new fields appear in the output without changes
        // here.
        return ToStringBuilder.reflectionToString(this, ObjectUtils.TO_STRING_STYLE);
    }

    /**
     * @return the _disableTaskTrayBalloonTips
     */
    public boolean isDisableTaskTrayBalloonTips() {
        return _disableTaskTrayBalloonTips;
    }

    /**
     * @param disableBalloonTips the _disableTaskTrayBalloonTips to set
     */
    public void setDisableTaskTrayBalloonTips(boolean disableBalloonTips) {
        this._disableTaskTrayBalloonTips = disableBalloonTips;
    }

    /**
     * @return the _disableToastNotifications
     */
    public boolean isDisableToastNotifications() {
        return _disableToastNotifications;
    }

    /**
     * @param disableToastNotifications the _disableToastNotifications to set
     */
    public void setDisableToastNotifications(boolean disableToastNotifications) {
        this._disableToastNotifications = disableToastNotifications;
    }

    /**
     * @return the _doPreAuthentication
     */
    public boolean isDoPreAuthentication() {
        return _doPreAuthentication;
    }

    /**
     * @param doPreAuthentication the _doPreAuthentication to set
     */
    public void setDoPreAuthentication(boolean doPreAuthentication) {
        this._doPreAuthentication = doPreAuthentication;
    }

    /**
     * @return the _usePreAuthentication
     */
    public boolean isUsePreAuthentication() {
        return _usePreAuthentication;
    }

    /**
     * @param usePreAuthentication the _usePreAuthentication to set
     */
    public void setUsePreAuthentication(boolean usePreAuthentication) {
        this._usePreAuthentication = usePreAuthentication;
    }

    /**
     * @return the _sharedSecretFile
     */
    public String getSharedSecretFile() {
        return _sharedSecretFile;
    }

    /**
     * @param sharedSecretFile the _sharedSecretFile to set
     */
    public void setSharedSecretFile(String sharedSecretFile) {
        this._sharedSecretFile = sharedSecretFile;
    }

    /**
     * @return the _clearAuthentication
     */
    public boolean isClearAuthentication() {
        return _clearAuthentication;
    }

    /**
     * @param clearAuthentication the _clearAuthentication to set
     */
    public void setClearAuthentication(boolean clearAuthentication) {
        this._clearAuthentication = clearAuthentication;
    }
    
    /**
     * @return the _hideBalance
     */
    public boolean isHideBalance() {
        return _hideBalance;
    }

    /**
     * @param hideBalance the _hideBalance to set
     */
    public void setHideBalance(boolean hideBalance) {
        this._hideBalance = hideBalance;
    }

    /**
     * @return the _disableAuthByIdNumber
     */
    public boolean isDisableAuthByIdNumber() {
        return _disableAuthByIdNumber;
    }

    /**
     * @param disableAuthByIdNumber the _disableAuthByIdNumber to set
     */
    public void setDisableAuthByIdNumber(boolean disableAuthByIdNumber) {
        this._disableAuthByIdNumber = disableAuthByIdNumber;
    }

    /**
     * @return the _disableAccountCache
     */
    public boolean isDisableAccountCache() {
        return _disableAccountCache;
    }

    /**
     * @param disableAccountCache the _disableAccountCache to set
     */
    public void setDisableAccountCache(boolean disableAccountCache) {
        this._disableAccountCache = disableAccountCache;
    }

    /**
     * @return True if strict SSL verification is enabled 
     */
    public boolean isUseStrictSSLVerification() {
        return _useStrictSSLVerification;
    }

    /**
     * @param useStrictSSL True to enable strict SSL verification. 
     */
    public void setUseStrictSSLVerification(boolean useStrictSSL) {
        this._useStrictSSLVerification = useStrictSSL;
    }

    public void setClientAccountsFileDisablePreload(boolean clientAccountsFileDisablePreload) {
        this.clientAccountsFileDisablePreload = clientAccountsFileDisablePreload;
    }

    public boolean isClientAccountsFileDisablePreload() {
        return clientAccountsFileDisablePreload;
    }

    public boolean isConnectionWatcherEnabled() {
        return connectionWatcherEnabled;
    }

    public void setConnectionWatcherEnabled(boolean connectionWatcherEnabled) {
        this.connectionWatcherEnabled = connectionWatcherEnabled;
    }

    public boolean isLoadDisabledAccounts() {
        return _loadDisabledAccounts;
    }

    public void setLoadDisabledAccounts(boolean _loadDisabledAccounts) {
        this._loadDisabledAccounts = _loadDisabledAccounts;
    }

}
