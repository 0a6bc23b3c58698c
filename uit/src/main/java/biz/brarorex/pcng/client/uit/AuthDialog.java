/*
 * Builds a modal login dialog with tabs for either a user name and password or an ID number and
 * PIN, plus a choice of login lifetime taken from the configured minutes. Pressing OK sends the
 * fields of the chosen tab, with that lifetime in seconds, to the server connection. A successful
 * response is kept and the dialog hides. A failure shows the server's error and leaves the dialog
 * open for another try. Callers show the dialog, then read getResponse and isRememberSelected once
 * it has closed.
 */
package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.common.ClientAuthResponse;
import biz.brarorex.pcng.util.Messages;
import biz.brarorex.pcng.util.swing.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * The login dialog: user name and password, or ID number and PIN unless that is disabled, and
 * how long the login lasts. It stays open, showing the server's error, until a login succeeds or
 * the user cancels.
 */
@SuppressWarnings("serial")
class AuthDialog extends JDialog {

    private final ServerConnection _serverConnection;
    private final JTabbedPane _tabbedPane = new JTabbedPane();
    private final JTextField _userNameText = new JTextField(15);
    private final JPasswordField _passwordText = new JPasswordField(15);
    private final JTextField _idNumberText = new JTextField(15);
    private final JPasswordField _pinText = new JPasswordField(15);
    private final JComboBox<String> _ttlCombo = new JComboBox<>();
    /**
     * Minutes are listed in the same order as the combo's items, so the combo's selected index
     * picks the matching entry here.
     */
    private final List<Integer> _ttlMinutes = new ArrayList<>();
    private final JCheckBox _rememberCheckbox = new JCheckBox(getMessage("remember-me"));
    private final JButton _okButton = new JButton(getMessage("ok"));
    private final JButton _cancelButton = new JButton(getMessage("cancel"));
    /**
     * Stays null unless a login succeeds, so it is still null after a cancel.
     */
    private ClientAuthResponse _response;

    AuthDialog(JFrame owner, ServerConnection serverConnection, UserClientConfig clientConfig) {
        super(owner, getMessage("title"), true);
        _serverConnection = serverConnection;
        setLayout(new MigLayout("insets dialog, fill"));
        add(UserClientUtils.getStandardDialogBanner(getMessage("title"), getMessage("description"),
                clientConfig.getServerGlobalConfig()), "north");

        addTab("username-password", "username", _userNameText, "password", _passwordText);
        // The ID tab is always added second, so okButtonPressed treats any tab other than index 0
        // as ID number and PIN.
        if (!clientConfig.isDisableAuthByIdNumber()) {
            addTab("id-number-pin", "id-number", _idNumberText, "pin", _pinText);
        }
        add(_tabbedPane, "growx, wrap");

        loadTimeToLiveChoices(clientConfig);
        // With no configured values and no default, neither the label nor the combo is added.
        if (!_ttlMinutes.isEmpty()) {
            add(new JLabel(getMessage("login-for")), "split");
            add(_ttlCombo, "growx, wrap");
        }
        add(_rememberCheckbox, "wrap");
        add(_okButton, "split, tag ok");
        add(_cancelButton, "tag cancel");
        _okButton.addActionListener(e -> okButtonPressed());
        // Cancel only hides the dialog and leaves _response null, which getResponse reports as a
        // cancelled login.
        _cancelButton.addActionListener(e -> setVisible(false));
        getRootPane().setDefaultButton(_okButton);
        pack();
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);
    }

    private void addTab(String titleKey, String nameKey, JTextField name, String secretKey, JTextField secret) {
        JPanel panel = new JPanel(new MigLayout());
        panel.add(new JLabel(getMessage(nameKey)));
        panel.add(name, "growx, wrap");
        panel.add(new JLabel(getMessage(secretKey)));
        panel.add(secret, "growx");
        _tabbedPane.addTab(getMessage(titleKey), panel);
    }

    /**
     * The choices are the comma separated minutes of the auth TTL values, with the default
     * (also in minutes) selected.
     */
    private void loadTimeToLiveChoices(UserClientConfig clientConfig) {
        // A null setting becomes an empty string and so yields no choices; an entry that is not a
        // number makes Integer.valueOf throw NumberFormatException.
        for (String value : StringUtils.split(StringUtils.defaultString(clientConfig.getAuthTTLValues()), ',')) {
            _ttlMinutes.add(Integer.valueOf(value.trim()));
        }
        Integer defaultMinutes = clientConfig.getAuthTTLDefault();
        // A default that is not among the values is added at the end: values "30,60" with a
        // default of 120 give the choices 30, 60 and 120.
        if (defaultMinutes != null && !_ttlMinutes.contains(defaultMinutes)) {
            _ttlMinutes.add(defaultMinutes);
        }
        for (Integer minutes : _ttlMinutes) {
            _ttlCombo.addItem(getMessage("ttl-minutes", String.valueOf(minutes)));
        }
        if (defaultMinutes != null) {
            // Selects the default by its position in _ttlMinutes, which matches its position in
            // the combo.
            _ttlCombo.setSelectedIndex(_ttlMinutes.indexOf(defaultMinutes));
        }
    }

    void okButtonPressed() {
        // With no choices a lifetime of 0 is sent; otherwise the selected minutes are turned into
        // seconds, so 60 becomes 3600.
        int ttlSecs = _ttlMinutes.isEmpty() ? 0 : _ttlMinutes.get(_ttlCombo.getSelectedIndex()) * 60;
        ClientAuthResponse response;
        if (_tabbedPane.getSelectedIndex() == 0) {
            // The name and ID are trimmed before sending, but the password and PIN are sent
            // exactly as typed.
            response = _serverConnection.authenticateUser(_userNameText.getText().trim(),
                    new String(_passwordText.getPassword()), ttlSecs);
        } else {
            response = _serverConnection.authenticateUserByIdNumber(_idNumberText.getText().trim(),
                    new String(_pinText.getPassword()), ttlSecs);
        }
        if (response.isSuccess()) {
            _response = response;
            setVisible(false);
        } else {
            DialogUtils.showInformationMessageDialog(this, getMessage("error"), response.getErrorMessage());
        }
    }

    /**
     * @return the server's answer to a successful login, or null when the user cancelled.
     */
    ClientAuthResponse getResponse() {
        return _response;
    }

    boolean isRememberSelected() {
        return _rememberCheckbox.isSelected();
    }

    private static String getMessage(String key, String... args) {
        return Messages.getString(AuthDialog.class, "AuthDialog." + key, args);
    }
}
