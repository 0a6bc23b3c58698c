/*
 * Shows a modal dialog in which a manager picks the user and account to charge for a held print
 * job, adds charge adjustments and a comment, and then releases or cancels it. Construction lays
 * out four numbered steps. It then starts background loads of the charge rates and the account
 * list. It also starts a timer that polls the pending job count and, for pre-notification jobs, a
 * timer that refreshes the job details. The user step stores a server-verified user name. Printing
 * needs that name plus an account, gathers the rates into a ClientPopupInfo, and sends it for this
 * job or for every pending job.
 */
package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.common.AccountCommentOption;
import biz.brarorex.pcng.common.AccountInvoiceOption;
import biz.brarorex.pcng.common.ChargeRate;
import biz.brarorex.pcng.common.ChargeToAccountType;
import biz.brarorex.pcng.common.ClientAccount;
import biz.brarorex.pcng.common.ClientJobUpdateResponse;
import biz.brarorex.pcng.common.ClientPopupInfo;
import biz.brarorex.pcng.common.ClientPrintJob;
import biz.brarorex.pcng.common.UserDetails;
import biz.brarorex.pcng.util.Messages;
import biz.brarorex.pcng.util.Formatter;
import biz.brarorex.pcng.util.swing.CheckBoxList;
import biz.brarorex.pcng.util.swing.DialogBannerPanel;
import biz.brarorex.pcng.util.swing.DialogUtils;
import biz.brarorex.pcng.util.swing.SwingWorker;

import com.google.common.base.Stopwatch;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Its fields are filled by layoutComponents during construction, so the listeners and workers
 * below can rely on every widget field being set.
 */
public class ManagerModeDialog extends JDialog {
    private static final Log logger = LogFactory.getLog(ManagerModeDialog.class);

    private final ServerConnection _serverConnection;
    private final ClientPrintJob _printJob;
    private final UserClientConfig _clientConfig;

    /**
     * Set true when a verification attempt starts and reset to false by any edit of the user name
     * text. It stops focus loss and Enter from looking up the same text twice.
     */
    private boolean _hasCurrentUserNameBeenTested;
    /**
     * Null unless the last lookup of the current text found a user. Any edit clears it, and
     * printButtonPressed refuses to continue while it is blank.
     */
    private String _verifiedUserName;

    /**
     * Starts at 0. It is overwritten by each poll whose count differs, and it is read in that
     * poll's finished step to relabel the apply-to-all checkbox.
     */
    private int _jobsInQueue;

    private PrintJobDetailsPanel _printJobDetailsPanel;

    private JLabel _userNameLabel;
    private JTextField _userNameText;
    private JButton _verifyUserButton;
    private JLabel _userDetailsText;

    /**
     * Holds plain Objects because index 0 is always a prompt string and later entries are
     * ClientAccount items. Index 0 therefore means that no account is picked from the list.
     */
    private JComboBox<Object> _accountListCombo;
    private JTextField _accountCodeText;

    private JTextField _adjustmentPerPage;
    private JTextField _adjustmentPerJob;
    private JTextField _adjustmentPerCopy;
    private CheckBoxList _adjustmentList;
    private JTextField _commentsText;

    private JCheckBox _applyToAllInQueue;
    private JButton _printButton;
    private JButton _cancelButton;

    /**
     * Each handler run stops its own timer and restarts it only when the refresh finishes. A slow
     * server call therefore never overlaps the next tick.
     */
    private final Timer _updateJobInfoTimer = new Timer(1000, e -> fetchUpdatedJobInfo());
    private final Timer _updateJobCountTimer = new Timer(2000, e -> fetchUpdatedJobCount());

    public ManagerModeDialog(JFrame owner, UserClientConfig clientConfig, ServerConnection serverConnection,
                             ClientPrintJob printJob) {
        // The true argument makes the dialog modal, so the owner frame stays blocked while it is
        // shown.
        super(owner, true);
        logger.debug("Displaying manager mode popup - Job: " + printJob);
        setAlwaysOnTop(true);
        toFront();
        _serverConnection = serverConnection;
        _printJob = printJob;
        _clientConfig = clientConfig;
        // Must run before pack and setDefaultButton, because it creates the components they
        // measure and _printButton itself.
        layoutComponents();
        pack();
        setTitle(Messages.getString(getClass(), "SelectAccount.title"));
        getRootPane().setDefaultButton(_printButton);

        // Closing the window is treated exactly like pressing cancel, which cancels the job on the
        // server.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelButtonPressed();
            }
        });

        // The packed size becomes a floor. The resize listener lets the width grow but never
        // shrink below it, and it pins the height. For example, a packed 500x400 dialog dragged to
        // 450x600 snaps back to 500x400.
        final int minWidth = (int) getSize().getWidth();
        final int minHeight = (int) getSize().getHeight();
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                setSize(new Dimension(Math.max(minWidth, getWidth()), minHeight));
            }
        });

        // Set the width of the window
        setSize((int) (minWidth * 1.2), (int) (minHeight * 1.0));

        // Centering happens after the final size is set, so the widened window is the one that
        // gets centered.
        setLocationRelativeTo(null);

        // Start background timer to fetch the updated jobs in the queue
        _updateJobCountTimer.start();

        // If pre-notification, enable info updating
        if (_printJob.isPreNotification()) {
            _updateJobInfoTimer.start();
        }

        // The following allows us to bring a Windows dialog to the front (alert)
        MSWindowsUtils.addWindowListenerToBringWindowToFrontOnOpen(this, !_clientConfig
                .isDisableToastNotifications());

        // Setting the text below fires the document listener, which enables the verify button when
        // the name is not blank. It also leaves the name untested, so the prefilled name is
        // verified only on focus loss, on Enter, or on the button.
        DialogUtils.forceRepaintAfterOpened(this);
        _userNameText.requestFocus();

        _userNameText.setText(clientConfig.getUserName());
        // Runs after pack so the user name label already has real dimensions to copy.
        _userDetailsText.setPreferredSize(new Dimension(_userNameLabel.getWidth(), _userNameLabel.getHeight()));

        Font f = _userDetailsText.getFont();
        // XOR toggles the bold bit: a plain font becomes bold and a bold font becomes plain.
        _userDetailsText.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
    }

    private void layoutComponents() {
        MigLayout layout = new MigLayout("insets panel, fill");
        setLayout(layout);

        // Top
        DialogBannerPanel banner =
                UserClientUtils.getStandardDialogBanner(format("title"), format("description"),
                        _clientConfig.getServerGlobalConfig());
        add(banner, "north");

        // Information
        _printJobDetailsPanel = new PrintJobDetailsPanel();
        _printJobDetailsPanel.displayJobDetails(_printJob);
        add(_printJobDetailsPanel, "growx, wrap");

        // Verify user
        add(buildUserPanel(), "growx, wrap");

        // Account selection
        add(buildAccountPanel(), "growx, wrap");

        // Adjustments
        add(buildAdjustmentsPanel(), "growx, wrap");

        // Options
        add(buildOptionsPanel(), "growx, wrap");

        _applyToAllInQueue = new JCheckBox();
        // The count argument shows 1 until the first job count poll finishes and rewrites the
        // label with the real number.
        _applyToAllInQueue.setText(Messages.getString(getClass(), "SelectAccount.apply-to-all-in-queue", "1"));

        // The split puts the checkbox and both buttons on one row. The ok and cancel tags let
        // MigLayout order the buttons by platform convention.
        add(_applyToAllInQueue, "split, gaptop 5, growx");

        _printButton = new JButton(format("print"));
        add(_printButton, "split, gaptop 5, tag ok");
        _printButton.addActionListener(e -> printButtonPressed());

        _cancelButton = new JButton(format("cancel"));
        _cancelButton.addActionListener(e -> cancelButtonPressed());
        add(_cancelButton, "gaptop 5, tag cancel");
    }

    private JPanel buildUserPanel() {
        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createTitledBorder("1. " + format("step-user")));
        // Three columns: a fixed, right-aligned label column, a growing text column and a fixed
        // column for the button.
        MigLayout layout = new MigLayout("fillx", "[grow 0, shrink 0, 110lp, right][grow 0.6][grow 0]");
        p.setLayout(layout);

        _userNameLabel = new JLabel(format("username-or-id"));
        p.add(_userNameLabel, "");
        _userNameText = new JTextField("");
        p.add(_userNameText, "growx");

        _verifyUserButton = new JButton(format("verify-user"));
        p.add(_verifyUserButton, "wrap");

        // An empty label fills the first column so that the details label on the second row starts
        // under the text field.
        p.add(new JLabel(""), "");

        _userDetailsText = new JLabel("");
        p.add(_userDetailsText, "span, height pref!, growx, width 100px::");


        // Any insertion, removal or attribute change invalidates the earlier verification and
        // clears its message, so a stale verified name can never be printed under edited text.
        _userNameText.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                _verifiedUserName = null;
                _hasCurrentUserNameBeenTested = false;
                _verifyUserButton.setEnabled(_userNameText.getText().trim().length() > 0);
                _userDetailsText.setText("");
            }

            public void removeUpdate(DocumentEvent e) {
                insertUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                insertUpdate(e);
            }
        });

        _userNameText.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Leaving the field verifies automatically, but only for text that is not blank
                // and not yet tested.
                if (!_hasCurrentUserNameBeenTested && _userNameText.getText().trim().length() > 0) {
                    verifyUserPressed();
                }
            }
        });

        _userNameText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                super.keyPressed(e);
                // Enter triggers the same verification with the same guard, so pressing it again
                // on already tested text does nothing.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && !_hasCurrentUserNameBeenTested && _userNameText
                        .getText().trim().length() > 0) {
                    verifyUserPressed();
                }
            }
        });

        _verifyUserButton.addActionListener(e -> verifyUserPressed());
        // Stays disabled until the document listener sees text that is not blank.
        _verifyUserButton.setEnabled(false);

        return p;
    }

    private JPanel buildAccountPanel() {
        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createTitledBorder("2. " + format("step-account")));
        MigLayout layout = new MigLayout("fillx", "[110lp, right][grow]");
        p.setLayout(layout);

        p.add(new JLabel(format("select-account")), "");
        this._accountListCombo = new JComboBox<>();
        // Stays disabled while the account list loads, and the loader's finished step enables it.
        this._accountListCombo.setEnabled(false);

        p.add(this._accountListCombo, "growx, wrap");

        p.add(new JLabel(format("account-pin-code")), "");
        this._accountCodeText = new JTextField();
        p.add(_accountCodeText, "width 120lp, wrap");

        // Fetch the list of charge rates
        loadChargeRates();

        // Start loading the account list in the background
        loadAccountList("");

        // The PIN field is usable only while the prompt entry is selected, because
        // printButtonPressed reads the PIN only when no list account is chosen.
        _accountListCombo.addActionListener(e -> _accountCodeText.setEnabled(_accountListCombo
                .getSelectedIndex() == 0));

        return p;
    }

    private JPanel buildAdjustmentsPanel() {
        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createTitledBorder("3. " + format("step-adjustments")));
        // The first column matches the other panels' label column. The remaining six columns hold
        // three pairs of amount field and label.
        MigLayout layout = new MigLayout("fillx", "[110lp, right][][grow][][grow][][grow]");
        p.setLayout(layout);

        p.add(new JLabel(format("predefined-adjustments")), "aligny top, gaptop 4px");

        _adjustmentList = new CheckBoxList();
        _adjustmentList.setVisibleRowCount(4);

        JScrollPane scrollPane = new JScrollPane(_adjustmentList);
        // Spans the six columns after the label, so the list is as wide as the custom adjustment
        // row below it.
        p.add(scrollPane, "span 6, growx, growy, wrap");

        p.add(new JLabel(format("custom-adjustments")), "");

        // Each custom field starts at a formatted zero, which parseAdjustmentAmount turns into 0
        // so that no custom rate is added.
        _adjustmentPerPage = new JTextField(Formatter.formatNumber(0.0, 2, null));
        _adjustmentPerPage.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(_adjustmentPerPage, "width 70lp");
        p.add(new JLabel(format("adjust-per-page")), "");

        _adjustmentPerCopy = new JTextField(Formatter.formatNumber(0.0, 2, null));
        _adjustmentPerCopy.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(_adjustmentPerCopy, "width 70lp");
        p.add(new JLabel(format("adjust-per-copy")), "");

        _adjustmentPerJob = new JTextField(Formatter.formatNumber(0.0, 2, null));
        _adjustmentPerJob.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(_adjustmentPerJob, "width 70lp");
        p.add(new JLabel(format("adjust-per-job")), "wrap");

        return p;
    }

    private JPanel buildOptionsPanel() {
        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createTitledBorder("4. " + format("step-options")));
        MigLayout layout = new MigLayout("fillx");
        p.setLayout(layout);

        _commentsText = new JTextField("");
        p.add(_commentsText, "growx");

        return p;
    }

    private void loadAccountList(final String username) {
        // A one-entry placeholder model shows the fetching message until the worker's finished
        // step installs the real list.
        this._accountListCombo.setModel(new DefaultComboBoxModel<>(new Object[]{Messages.getString(getClass(),
                "SelectAccount.fetching-accounts")}));

        SwingWorker<Object> worker = new SwingWorker<Object>() {
            // Volatile because the list is written in construct and read in finished, which may
            // run on different threads.
            private volatile List<ClientAccount> _accounts;
            private final Stopwatch loadTimer = Stopwatch.createUnstarted();

            public Object construct() {
                this.loadTimer.start();
                // Copied into a new ArrayList so that the removal below and the insertion in
                // finished work whatever list type the cache returns.
                _accounts =
                        new ArrayList<>(ClientAccountCache.getInstance().getUserAccounts(_printJob, username,
                                ManagerModeDialog.this));


                // Remove disabled accounts from the list
                Iterator<ClientAccount> iterator = _accounts.iterator();
                while (iterator.hasNext()) {
                    ClientAccount acct = iterator.next();
                    if (acct.isDisabled()) {
                        iterator.remove();
                    }
                }
                return null;
            }

            public void finished() {
                // Add the user's personal account (negative account id) at the top of the list
                ClientAccount personal = new ClientAccount(-1L);
                personal.setParentName(format("users-personal-account"));
                personal.setComments(AccountCommentOption.COMMENT_OPTIONAL);
                personal.setInvoicing(AccountInvoiceOption.NEVER_INVOICE);

                _accounts.add(0, personal);

                // Update the combo box with the result
                DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>(_accounts.toArray());
                // The prompt is inserted at index 0, so the combo index is always the list index
                // plus one.
                model.insertElementAt(format("select-account-from-list"), 0);
                _accountListCombo.setModel(model);

                // A size of 1 means only the personal account remains, because the cache returned
                // nothing or every account was disabled. It is selected directly at combo index 1.
                if (_accounts.size() == 1) {
                    _accountListCombo.setSelectedIndex(1);
                } else {
                    _accountListCombo.setSelectedIndex(0);

                    String defaultSelectedAccount = _clientConfig.getDefaultSelectedAccount();
                    if (StringUtils.isNotBlank(defaultSelectedAccount)) {
                        // Display names are matched without regard to case. If several accounts
                        // match, the last one stays selected; if none match, the prompt stays
                        // selected.
                        _accounts.stream().filter(account -> account.getDisplayName().equalsIgnoreCase
                                (defaultSelectedAccount)).forEach(_accountListCombo::setSelectedItem);
                    }

                }

                _accountListCombo.setEnabled(true);

                // Resize to prevent account names from being cut off (from the right).
                Dimension preferredSize = ManagerModeDialog.this.getPreferredSize();
                Dimension size = ManagerModeDialog.this.getSize();
                if (size.getWidth() < preferredSize.getWidth()) {
                    ManagerModeDialog.this.pack();
                    if (logger.isDebugEnabled()) {
                        logger.debug("Resized to fit large account names. Before: " + size + ", After: "
                                + ManagerModeDialog.this.getSize());
                    }
                }
                // Stopwatch's string form gives the elapsed time from the start of construct.
                logger.debug("Total account load time: " + this.loadTimer);
            }
        };

        worker.start();
    }

    private void loadChargeRates() {
        SwingWorker<List<ChargeRate>> worker = new SwingWorker<List<ChargeRate>>() {

            @Override
            public List<ChargeRate> construct() {
                return _serverConnection.getChargeRates(_printJob);
            }

            public void finished() {
                List<ChargeRate> chargeRates = getValue();
                // An empty result shows a message in the list instead of an empty box.
                if (chargeRates.size() == 0) {
                    _adjustmentList.setEmptyMessage(format("no-standard-rates-defined"));
                } else {
                    Object[] l = chargeRates.toArray(new Object[chargeRates.size()]);
                    _adjustmentList.setListData(l);
                }
            }
        };
        worker.start();
    }

    protected void verifyUserPressed() {
        // Clearing first means a failed lookup or an exception leaves no verified name. Marking
        // the name tested stops the focus and Enter handlers from retrying the same text.
        _verifiedUserName = null;
        _hasCurrentUserNameBeenTested = true;

        String userNameOrId = StringUtils.trimToEmpty(_userNameText.getText());
        if (StringUtils.isBlank(userNameOrId)) {
            displayErrorDialog(format("error-no-username"));
            _userNameText.requestFocus();
            return;
        }

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // This is a synchronous server call on the calling thread, with a wait cursor. The
            // finally block restores the cursor even if the call throws.
            UserDetails user = _serverConnection.getUserDetails(userNameOrId, true);
            if (user == null) {
                // For an unknown user, the message shows in red and all the text is selected so
                // the next keystrokes replace it.
                String txt = format("unknown-user", userNameOrId);
                _userDetailsText.setText(txt);
                _userDetailsText.setForeground(Color.red);
                _userNameText.requestFocus();
                _userNameText.setSelectionStart(0);
                _userNameText.setSelectionEnd(_userNameText.getText().length());
            } else {
                String details;
                // Shows the full name followed by the user name in parentheses, or only the user
                // name when the full name is blank.
                if (StringUtils.isNotBlank(user.getFullName())) {
                    details =
                            format("verified") + " - " + user.getFullName() + " (" + user
                                    .getUserName() + ")";
                } else {
                    details = format("verified") + " - " + user.getUserName();
                }
                _userDetailsText.setText(details);
                _userDetailsText.setForeground(new Color(0x00007E40));
                // Stores the user name from the server's reply rather than the typed text, which
                // the label allows to be a name or an id.
                _verifiedUserName = user.getUserName();
            }
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    protected void printButtonPressed() {
        ClientPopupInfo popupInfo = new ClientPopupInfo();
        popupInfo.setChargeToAccountType(ChargeToAccountType.ManagerPrint);

        // Checks run in this order: user, account, then per-page, per-copy and per-job amounts.
        // The first failure shows an error, focuses the field where it has one, and returns before
        // any server call.
        if (StringUtils.isBlank(_verifiedUserName)) {
            displayErrorDialog(format("err-no-valid-user-entered"));
            _userNameText.requestFocus();
            return;
        }
        popupInfo.setUserName(_verifiedUserName);

        // Use the account selected from the list, otherwise the entered account code
        if (_accountListCombo.getSelectedIndex() > 0) {
            ClientAccount acct = (ClientAccount) _accountListCombo.getSelectedItem();
            popupInfo.setAccountId(acct.getAccountId());
        } else {
            String accountPinCode = StringUtils.trimToNull(_accountCodeText.getText());
            if (accountPinCode == null) {
                displayErrorDialog(format("err-no-account-selected"));
                return;
            }
            popupInfo.setAccountPin(accountPinCode);
        }

        // Get the selected adjustments, if any
        List<ChargeRate> rates = new ArrayList<>();
        // The list holds the ChargeRate objects loaded by loadChargeRates, so each selected value
        // casts directly.
        for (Object o : _adjustmentList.getSelectedValuesList()) {
            rates.add((ChargeRate) o);
        }
        popupInfo.setChargeRates(rates);

        Double d;

        // Custom adjustments of zero add no charge rate
        d = parseAdjustmentAmount(_adjustmentPerPage.getText());
        if (d == null) {
            displayErrorDialog(format("err-invalid-per-page"));
            _adjustmentPerPage.requestFocus();
            return;
        }
        if (d != 0) {
            // For example, "0.05" parses to 0.05 and adds a PerPage rate named Custom, described
            // as the amount formatted to two decimals. Negative amounts pass parsing and are added
            // the same way.
            rates.add(new ChargeRate("Custom", d, Formatter.formatNumber(d, 2, null),
                    ChargeRate.ChargeRateType.PerPage));
        }

        d = parseAdjustmentAmount(_adjustmentPerCopy.getText());
        if (d == null) {
            displayErrorDialog(format("err-invalid-per-copy"));
            _adjustmentPerCopy.requestFocus();
            return;
        }
        if (d != 0) {
            rates.add(new ChargeRate("Custom", d, Formatter.formatNumber(d, 2, null),
                    ChargeRate.ChargeRateType.PerCopy));
        }

        d = parseAdjustmentAmount(_adjustmentPerJob.getText());
        if (d == null) {
            displayErrorDialog(format("err-invalid-per-job"));
            _adjustmentPerJob.requestFocus();
            return;
        }
        if (d != 0) {
            rates.add(new ChargeRate("Custom", d, Formatter.formatNumber(d, 2, null),
                    ChargeRate.ChargeRateType.PerJob));
        }

        popupInfo.setChargeToAccountType(ChargeToAccountType.ManagerPrint);
        popupInfo.setComment(_commentsText.getText());

        boolean applyToAll = this._applyToAllInQueue.isSelected();

        ClientJobUpdateResponse status;
        // The checkbox chooses between updating only this job and updating every pending job with
        // the same popup info.
        if (applyToAll) {
            status = _serverConnection.updateAllPendingPrintJobs(_printJob, false, popupInfo);
        } else {
            status = _serverConnection.updatePendingPrintJob(_printJob, false, popupInfo);
        }

        // On failure the server's message is shown. The dialog closes only when the response
        // forbids a retry, and otherwise it stays open for corrections.
        if (status.isSuccess()) {
            // We're done, so close the dialog.
            closeAccountDialog();
        } else {
            displayErrorDialog(status.getErrorMessage());

            if (!status.isAllowRetry()) {
                closeAccountDialog();
            }
        }
    }


    /**
     * Returns 0 for blank text and null for text it rejects, and callers treat null as an error.
     * For example, "$1.50" becomes "1.50" and then 1.5, while "10%" gives null.
     */
    private Double parseAdjustmentAmount(String text) {
        text = StringUtils.trimToNull(text);
        if (text == null) {
            return 0d;
        }

        // User may have inserted an accidental currency format
        text = text.replace("$", "");
        // The symbols are removed wherever they occur, not only at the front.
        text = text.replace("£", "");
        text = text.replace("¤", "");
        text = text.replace("¥", "");
        text = text.replace("€", "");
        text = text.replace("₣", "");

        // % characters are invalid
        if (text.contains("%")) {
            logger.debug("Invalid adjustment amount: " + text);
            return null;
        }

        try {
            // A NumberFormatException from the parse is caught and mapped to null, the same result
            // as the percent check.
            return Formatter.parseDouble(text, null);
        } catch (NumberFormatException nfe) {
            logger.debug("Invalid adjustment amount: " + nfe);
            return null;
        }
    }

    /**
     * Cancels this job or every pending job according to the checkbox. If the server call throws,
     * the dialog stays open and only the cursor is restored.
     */
    protected void cancelButtonPressed() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            boolean applyToAll = this._applyToAllInQueue.isSelected();
            _serverConnection.cancelPendingPrintJob(_printJob, applyToAll);
            closeAccountDialog();
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Stopping both timers and hiding makes isVisible false, so any worker still running sees that
     * and does not restart its timer.
     */
    private void closeAccountDialog() {
        _updateJobCountTimer.stop();
        _updateJobInfoTimer.stop();
        setVisible(false);
    }

    protected void fetchUpdatedJobCount() {
        // Stop the timer while the request runs; it is restarted when finished
        _updateJobCountTimer.stop();

        SwingWorker<Object> worker = new SwingWorker<Object>() {
            public Object construct() {
                int newJobCount = _serverConnection.getPendingPrintJobCount();
                // A changed count resets the delay to 4 seconds before finished adds its step.
                // Starting from 2 seconds, a first poll that finds pending jobs sets 4 seconds and
                // then 6, and each unchanged poll after that adds 2 more, up to 20.
                if (newJobCount != _jobsInQueue) {
                    // Job count changed, so reset the polling delay
                    _updateJobCountTimer.setDelay(4000);
                    _updateJobCountTimer.setInitialDelay(4000);
                    _jobsInQueue = newJobCount;
                }
                return null;
            }

            public void finished() {
                String jobs = String.valueOf(_jobsInQueue);
                _applyToAllInQueue.setText(Messages.getString(getClass(), "SelectAccount.apply-to-all-in-queue",
                        jobs));

                // Polling restarts only while the dialog is still visible, so closing it ends the
                // cycle.
                if (isVisible()) {
                    _updateJobCountTimer.start();
                }

                // Back off the polling interval, up to 20 seconds
                int newDelay = Math.min(_updateJobCountTimer.getDelay() + 2000, 20000);
                _updateJobCountTimer.setDelay(newDelay);
                _updateJobCountTimer.setInitialDelay(newDelay);
            }
        };
        worker.start();
    }

    private void fetchUpdatedJobInfo() {
        _updateJobInfoTimer.stop();
        SwingWorker<Object> worker = new SwingWorker<Object>() {

            public Object construct() {
                // The call is given _printJob, and finished then redisplays that same job object.
                _serverConnection.getUpdatedPrintJobInfo(_printJob);
                return null;
            }

            public void finished() {
                _printJobDetailsPanel.displayJobDetails(_printJob);
                // Polling continues only while the job is still pre-notification and the dialog is
                // visible. The delay grows from 1 second to 2, 3 and so on, up to 10.
                if (_printJob.isPreNotification() && isVisible()) {
                    // Re-check the job details, backing off the interval up to 10 seconds
                    int newDelay = Math.min(_updateJobInfoTimer.getDelay() + 1000, 10000);
                    _updateJobInfoTimer.setInitialDelay(newDelay);
                    _updateJobInfoTimer.setDelay(newDelay);
                    _updateJobInfoTimer.start();
                }
            }
        };
        worker.start();
    }

    private void displayErrorDialog(String msg) {
        // The error window uses this dialog as its parent and a fixed error title. Every
        // validation message in this file goes through it.
        DialogUtils.showInformationMessageDialog(this, Messages.getString(getClass(),
                "SelectAccount.error"), msg);
    }


    /**
     * The answer comes from the checkbox's current state, so after the dialog is hidden the opener
     * can tell whether the choice covered every pending job.
     */
    public boolean selectionAppliedToAllJobs() {
        return this._applyToAllInQueue.isSelected();
    }

    private static String format(String key, String... args) {
        // The key is prefixed with this class's simple name but looked up against AuthDialog's
        // messages, unlike the direct lookups with SelectAccount keys. Any args fill the message's
        // placeholders, such as the typed text for unknown-user.
        String fullKey = ManagerModeDialog.class.getSimpleName() + "." + key;
        return Messages.getString(AuthDialog.class, fullKey, args);
    }

}
