/*
 * Starts the client and serves what the server asks of the user. main merges config-file
 * properties with "--" command-line options into a UserClientConfig. start takes the
 * single-instance file lock, sets the look and feel, and builds the frame and ServerConnection.
 * The constructor fetches the server's configuration into that config and authenticates. It then
 * registers this object with a ClientController for print jobs, dialog requests and authentication
 * events, and starts the controller. The callbacks run their dialogs through
 * UserClientFrame.invokeAndWait, read the results once it returns, and send answers through the
 * connection.
 */
package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.common.ChargeToAccountType;
import biz.brarorex.pcng.common.ClientAuthResponse;
import biz.brarorex.pcng.common.ClientPrintJob;
import biz.brarorex.pcng.common.ClientPrintPopupConfig;
import biz.brarorex.pcng.common.client.dialogrequest.ClientDialogRequestWithJobInfo;
import biz.brarorex.pcng.common.client.dialogrequest.ClientDialogResponse;
import biz.brarorex.pcng.common.client.dialogrequest.ClientQuestionDialogRequest;
import biz.brarorex.pcng.util.Messages;
import biz.brarorex.pcng.util.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The user client: reads the configuration, connects to the server, shows the balance window and
 * handles what the server asks of the user (print job popups, logins and questions).
 */
public class UserClient implements ClientController.PrintJobListener,
    ClientController.DialogRequestListener, ClientController.AuthenticationEventListener
{
    private static final Logger logger = Logger.getLogger(UserClient.class);

    /** Kept for the life of the program so that a second instance is refused. */
    private static FileLock _instanceLock;

    /**
     * Shared with the frame, the controller and the dialogs; the constructor stores the server
     * config in it, and login and logout change the user held in it.
     */
    private final UserClientConfig _config;
    private final UserClientFrame _frame;
    private final ServerConnection _connection;
    private final ClientController _controller;

    public static void main(String[] args)
    {
        // The configuration is read first so that the debug level and the silent flag are already
        // set when start fails.
        UserClientConfig config = loadConfig(args);
        if (config.isDebugEnabled()) {
            Logger.getRootLogger().setLevel(Level.DEBUG);
        }
        // Only runtime exceptions from start are caught here, such as the IllegalStateException
        // for an already running instance; the error is logged, shown in a dialog unless silent,
        // and the process exits with status 1.
        try {
            start(config);
        }
        catch (RuntimeException e) {
            logger.error("Unable to start the client: " + e.getMessage(), e);
            if (!config.isSilent()) {
                JOptionPane.showMessageDialog(null, e.getMessage(), getMessage("error"),
                    JOptionPane.ERROR_MESSAGE);
            }
            System.exit(1);
        }
    }

    /**
     * Reads config.properties (with the user-level config over it), then the command line
     * options (--name=value, or --name for true) over both.
     */
    static UserClientConfig loadConfig(String[] args)
    {
        // File settings go in first; the command line below calls setProperty on the same
        // Properties, so an option given in both places takes the command-line value.
        Properties options = ClientConfigFile.loadConfig();
        for (String arg : args) {
            if (arg.startsWith("--")) {
                // The name ends at the first '=': "--server-port=9191" sets "server-port" to
                // "9191", "--silent" sets "silent" to "true", and "--a=b=c" sets "a" to "b=c".
                int eq = arg.indexOf('=');
                options.setProperty(eq < 0 ? arg.substring(2) : arg.substring(2, eq),
                    eq < 0 ? "true" : arg.substring(eq + 1));
            }
            else {
                logger.warn("Ignoring argument: " + arg);
            }
        }
        UserClientConfig config = new UserClientConfig();
        for (String name : options.stringPropertyNames()) {
            // Values are trimmed before parsing; a NumberFormatException or an enum valueOf
            // failure in setOption propagates out of loadConfig.
            setOption(config, name, options.getProperty(name).trim());
        }
        return config;
    }

    private static void setOption(UserClientConfig c, String name, String value)
    {
        // Computed once for every option: "true" in any case, "Y" or "y" give true, and anything
        // else, including "yes" or "1", gives false; options that take text or numbers ignore it.
        boolean on = Boolean.parseBoolean(value) || "Y".equalsIgnoreCase(value);
        switch (name) {
            // One option sets both the name used for login and the name displayed.
            case "user": c.setUserName(value); c.setDisplayUserName(value); break;
            case "server-name": c.setServerName(value); break;
            case "server-ip": c.setServerIP(value); break;
            case "server-port": c.setServerPort(Integer.parseInt(value)); break;
            case "timeout-secs": c.setTimeoutSecs(Integer.parseInt(value)); break;
            case "use-strict-ssl-verification": c.setUseStrictSSLVerification(on); break;
            case "silent": c.setSilent(on); break;
            case "debug": c.setDebugEnabled(on); break;
            case "never-request-identity": c.setNeverRequestIdentity(on); break;
            case "always-request-identity": c.setAlwaysRequestIdentity(on); break;
            case "multiple-instances-allowed": c.setMultipleInstancesAllowed(on); break;
            case "lock-directory": c.setLockDirectory(value); break;
            case "use-standard-win-laf": c.setUseStandardWinLAF(on); break;
            case "disable-gui-effects": c.setDisableGUIEffects(on); break;
            case "hide-balance": c.setHideBalance(on); break;
            case "accounts-file": c.setClientAccountsFile(value); break;
            case "accounts-file-disable-preload": c.setClientAccountsFileDisablePreload(on); break;
            case "disable-account-cache": c.setDisableAccountCache(on); break;
            case "load-disabled-accounts": c.setLoadDisabledAccounts(on); break;
            case "connection-watcher-enabled": c.setConnectionWatcherEnabled(on); break;
            case "register-page-url": c.setRegisterPageURL(value); break;
            case "window-position": c.setWindowPosition(value); break;
            case "window-title": c.setWindowTitle(value); break;
            case "background-color": c.setBackgroundColor(value); break;
            case "text-color": c.setTextColor(value); break;
            case "link-color": c.setLinkColor(value); break;
            case "link-hover-color": c.setLinkHoverColor(value); break;
            case "negative-balance-color": c.setNegativeBalanceColor(value); break;
            case "auth-ttl-values": c.setAuthTTLValues(value); break;
            // Taken as minutes: authenticateAtStart multiplies it by 60, so 30 becomes a
            // 1800-second TTL.
            case "auth-ttl-default": c.setAuthTTLDefault(Integer.valueOf(value)); break;
            case "disable-auth-by-id-number": c.setDisableAuthByIdNumber(on); break;
            case "do-pre-authentication": c.setDoPreAuthentication(on); break;
            case "use-pre-authentication": c.setUsePreAuthentication(on); break;
            case "shared-secret-file": c.setSharedSecretFile(value); break;
            case "clear-authentication": c.setClearAuthentication(on); break;
            case "start-minimised": c.setStartMinimised(on); break;
            // Must be an exact, case-sensitive ChargeToAccountType constant name such as
            // "AccountFromList"; other text throws IllegalArgumentException.
            case "default-selected-option": c.setDefaultSelectedOption(ChargeToAccountType.valueOf(value)); break;
            case "default-selected-account": c.setDefaultSelectedAccount(value); break;
            case "default-selected-account-pin": c.setDefaultSelectedAccountPin(value); break;
            case "disallow-exit": c.setDisallowExit(on); break;
            case "disable-task-tray": c.setDisableTaskTray(on); break;
            case "disable-task-tray-balloon-tips": c.setDisableTaskTrayBalloonTips(on); break;
            case "disable-toast-notifications": c.setDisableToastNotifications(on); break;
            // An unknown name is only logged, so a misspelt option is silently without effect
            // apart from the warning.
            default: logger.warn("Unknown option: " + name);
        }
    }

    /**
     * Starts the client with the given configuration: the frame, the server connection, the
     * server's configuration, the start-up authentication and the controller.
     *
     * @throws ServerConnection.ServerConnectionException when the server cannot be reached.
     */
    static UserClient start(UserClientConfig config)
    {
        // The lock is only tried when multiple instances are disallowed; failing to get it aborts
        // start with the localized "already-running" message that main displays.
        if (!config.isMultipleInstancesAllowed() && !lockInstance(config)) {
            throw new IllegalStateException(getMessage("already-running"));
        }
        // The look and feel is set before any frame is created so every component picks it up; a
        // failure is only logged at debug level and the default stays.
        if (config.isUseStandardWinLAF() && SystemUtils.IS_OS_WINDOWS) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            catch (Exception e) {
                logger.debug("Unable to set the system look and feel", e);
            }
        }
        UserClientFrame frame = SystemUtils.IS_OS_MAC_OSX ? new UserMacClientFrame() : new UserClientFrame();
        // Initialisation is split: preConnectionInit runs before any server contact, and
        // completeInitialisation runs in the constructor once the server's configuration is in
        // config.
        frame.preConnectionInit(config);
        ServerConnection connection = new ServerConnection(config.getServerName(), config.getServerIP(),
            config.getServerPort(), config.getTimeoutSecs(), config.isSilent(),
            config.isUseStrictSSLVerification());
        return new UserClient(config, frame, connection);
    }

    private UserClient(UserClientConfig config, UserClientFrame frame, ServerConnection connection)
    {
        _config = config;
        _frame = frame;
        _connection = connection;

        // The user name is given to the connection before the global and user configuration are
        // fetched from it.
        connection.setUserName(config.getUserName());
        config.setServerGlobalConfig(connection.getGlobalConfig());
        config.setServerUserConfig(connection.getUserConfig());
        // The local hide-balance option overrides whatever the server's user configuration says.
        if (config.isHideBalance()) {
            config.getServerUserConfig().setShowBalance(false);
        }
        config.setServerUrl("http://" + connection.getConnectionName() + ":" + connection.getConnectionPort());
        config.setUserPageURL(config.getServerUrl() + "/user");
        // The account cache and the frame's completion both receive config only after the server
        // configuration and URLs have been stored in it.
        ClientAccountCache.initialise(connection, config);

        frame.completeInitialisation(connection, config);

        // Runs before the controller exists, so no print job, dialog or authentication callback
        // reaches this object while start-up authentication is in progress.
        authenticateAtStart();

        _controller = new ClientController(connection, config, frame);
        _controller.addMessageListener(frame);
        _controller.addBalanceListener(frame);
        _controller.addPrintJobListener(this);
        _controller.addDialogRequestListener(this);
        _controller.addAuthenticationRequestListener(this);
        // Started only after every listener is registered, so no event the controller delivers can
        // miss a listener.
        _controller.start();
    }

    private static boolean lockInstance(UserClientConfig config)
    {
        // Falls back to the JVM temp directory when no lock directory is configured (null or
        // empty).
        String dir = StringUtils.defaultIfEmpty(config.getLockDirectory(), SystemUtils.JAVA_IO_TMPDIR);
        // One lock file per user and server id hash, e.g. "pc-client-user1-<hash>.lock", so the
        // same user may run one client per server.
        File lockFile = new File(dir, "pc-client-" + config.getUserName() + "-" + config.getServerIdHash() + ".lock");
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(lockFile, "rw");
            // tryLock returns null when another process holds the lock and throws
            // OverlappingFileLockException when this JVM already holds it; both mean another
            // instance.
            FileLock lock = file.getChannel().tryLock();
            if (lock != null) {
                // On success the file is deliberately left open and the lock kept in a static
                // field for the life of the program, because closing the channel would release the
                // lock.
                _instanceLock = lock;
                return true;
            }
        }
        catch (IOException | OverlappingFileLockException e) {
            logger.debug("Unable to lock: " + lockFile, e);
        }
        // Reached only when locking failed, so the file is closed only then.
        IOUtils.closeQuietly(file);
        return false;
    }

    /**
     * Authenticates with the saved auth cookie, else with the shared secret file, else through the
     * login dialog when pre-authentication is configured.
     */
    private void authenticateAtStart()
    {
        // The configured TTL is in minutes and converted to seconds; with no default it is 0.
        int ttlSecs = _config.getAuthTTLDefault() == null ? 0 : _config.getAuthTTLDefault() * 60;
        ClientAuthResponse response = null;
        String cookie = ClientConfigFile.loadUserAuthCookie();
        // A saved cookie is skipped when always-request-identity is set, forcing the other routes.
        if (cookie != null && !_config.isAlwaysRequestIdentity()) {
            response = _connection.authenticateUserWithCookie(cookie);
        }
        // The shared secret is tried only when there was no cookie or the cookie login failed, and
        // a secret file is configured.
        if ((response == null || !response.isSuccess()) && StringUtils.isNotBlank(_config.getSharedSecretFile())) {
            try {
                // The whole file is read as UTF-8 and trimmed so that a trailing newline is not
                // sent as part of the secret.
                String secret = new String(Files.readAllBytes(new File(_config.getSharedSecretFile()).toPath()),
                    StandardCharsets.UTF_8).trim();
                response = _connection.authenticateUserWithSharedSecret(_config.getUserName(), secret, ttlSecs);
            }
            catch (IOException e) {
                // A read failure leaves the earlier response in place, so the code falls through
                // to the pre-authentication check below.
                logger.error("Unable to read the shared secret file: " + _config.getSharedSecretFile(), e);
            }
        }
        if (response != null && response.isSuccess()) {
            // The user is logged in under the name the server returns, not the configured one.
            _config.loginUser(response.getUserName());
            _frame.updateDisplay();
        }
        else if (_config.isDoPreAuthentication()) {
            new AuthHandler(_frame, _connection, _config).doAuthRequest();
        }
    }

    @Override
    public void newPrintJobs(List<ClientPrintJob> printJobs)
    {
        // Each job's popup configuration is fetched from the server before its dialog is built.
        for (ClientPrintJob job : printJobs) {
            ClientPrintPopupConfig popupConfig = _connection.getPrintJobPopupConfig(job);
            // A holder is needed because the lambda can only capture effectively final variables
            // and must pass the result back out.
            AtomicBoolean appliedToAll = new AtomicBoolean();
            UserClientFrame.invokeAndWait(() -> {
                JDialog dialog;
                // The popup type chooses the dialog; any type other than manager or advanced gets
                // the plain account selection dialog.
                if (ClientPrintPopupConfig.POPUP_MANAGER.equals(popupConfig.getPopupType())) {
                    dialog = new ManagerModeDialog(_frame, _config, _connection, job);
                }
                else if (ClientPrintPopupConfig.POPUP_ADVANCED.equals(popupConfig.getPopupType())) {
                    dialog = new AdvancedAccountDialog(_frame, _config, _connection, job, popupConfig);
                }
                else {
                    dialog = new SelectAccountDialog(_frame, _config, _connection, job, popupConfig);
                }
                // The frame's popup flag is true only while setVisible runs and is cleared before
                // dispose.
                _frame.setPopupDialogIsDisplayed(true);
                dialog.setVisible(true);
                _frame.setPopupDialogIsDisplayed(false);
                dialog.dispose();
                // The apply-to-all choice is read from the concrete dialog class after it has
                // closed.
                appliedToAll.set(dialog instanceof ManagerModeDialog
                    ? ((ManagerModeDialog) dialog).selectionAppliedToAllJobs()
                    : dialog instanceof AdvancedAccountDialog
                    ? ((AdvancedAccountDialog) dialog).selectionAppliedToAllJobs()
                    : ((SelectAccountDialog) dialog).selectionAppliedToAllJobs());
            });
            // Once the user applies a choice to all jobs, no popup is shown for the jobs left in
            // this list.
            if (appliedToAll.get()) {
                break;
            }
        }
        // The display is refreshed once after all popups, not after each job.
        _frame.updateDisplay();
    }

    @Override
    public void newDialogRequests(List<ClientDialogRequestWithJobInfo> requests)
    {
        for (ClientDialogRequestWithJobInfo request : requests) {
            ClientQuestionDialogRequest question = request.getRequest();
            Object[] choices = question.getChoices().toArray();
            // One-element array so the lambda can hand the chosen index back.
            int[] chosen = new int[1];
            UserClientFrame.invokeAndWait(() -> chosen[0] = JOptionPane.showOptionDialog(_frame, question.getMessage(),
                question.getTitle(), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                choices, null));
            // showOptionDialog returns -1 when closed without a choice, which is sent as cancelled
            // with a null answer; otherwise the index selects the answer, e.g. choices ["Yes",
            // "No"] and a click on "No" give 1 and send "No".
            boolean cancelled = chosen[0] < 0;
            _connection.setClientDialogResponse(request.getPrintEventId(), request.getUniqueId(),
                new ClientDialogResponse(cancelled ? null : (String) choices[chosen[0]], cancelled));
        }
    }

    @Override
    public void newAuthenticationRequest()
    {
        // never-request-identity makes the client ignore the server's authentication requests
        // entirely.
        if (!_config.isNeverRequestIdentity()) {
            new AuthHandler(_frame, _connection, _config).doAuthRequest();
        }
    }

    @Override
    public void authenticationExpired()
    {
        _config.logoutUser();
        // The saved cookie is deleted so the next start does not try to authenticate with it.
        ClientConfigFile.deleteUserAuthCookie();
        _frame.updateDisplay();
    }

    private static String getMessage(String key)
    {
        // Keys are prefixed "UserClient." in the same bundle that PrintJobDetailsPanel uses with
        // its own prefix.
        return Messages.getString(UserClient.class, "UserClient." + key);
    }
}
