package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.common.ClientAuthResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs a login through the login dialog and applies its result: the user logged in, the auth
 * cookie saved when asked, the display updated.
 */
class AuthHandler {

    private static final Log logger = LogFactory.getLog(AuthHandler.class);

    private final UserClientFrame _frame;
    private final ServerConnection _serverConnection;
    private final UserClientConfig _config;

    AuthHandler(UserClientFrame frame, ServerConnection serverConnection, UserClientConfig config) {
        _frame = frame;
        _serverConnection = serverConnection;
        _config = config;
    }

    /**
     * @return true when the user logged in, false when the login was cancelled.
     */
    boolean doAuthRequest() {
        // The one-element array lets the event-thread block hand the dialog back. invokeAndWait
        // returns only after the block has run, so dialog[0] is set when read below.
        AuthDialog[] dialog = new AuthDialog[1];
        UserClientFrame.invokeAndWait(() -> {
            dialog[0] = new AuthDialog(_frame, _serverConnection, _config);
            _frame.setPopupDialogIsDisplayed(true);
            dialog[0].setVisible(true);
            _frame.setPopupDialogIsDisplayed(false);
            dialog[0].dispose();
        });
        ClientAuthResponse response = dialog[0].getResponse();
        // A null response means the dialog closed without a login, so nothing is changed.
        if (response == null) {
            logger.debug("Login cancelled");
            return false;
        }
        _config.loginUser(response.getUserName());
        // The cookie is stored only when the user ticked remember.
        if (dialog[0].isRememberSelected()) {
            ClientConfigFile.saveUserAuthCookie(response.getAuthCookie());
        }
        _frame.updateDisplay();
        return true;
    }
}
