/*
 * A modal Swing dialog in which the user chooses the account to charge a held print job to. The
 * user can also enter a comment, pick a charge-rate adjustment, set an invoice flag and apply the
 * choice to every pending job. The constructor builds three tabbed account lists and restores
 * remembered state from static fields. A background worker then loads accounts, preferred ids and
 * recent ids, and that worker's finish step starts a second worker for charge rates. Two Swing
 * timers poll the server for the pending job count and, for pre-notification jobs, refreshed job
 * details, backing off between polls. OK sends a ClientPopupInfo and Cancel cancels the job; both
 * end in closeAccountDialog, which stops the timers and disposes the lists.
 */
package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.client.uit.accounts.AccountIdListModel;
import biz.brarorex.pcng.client.uit.accounts.AccountList;
import biz.brarorex.pcng.client.uit.accounts.PreferredList;
import biz.brarorex.pcng.client.uit.accounts.RecentList;
import biz.brarorex.pcng.common.AccountCommentOption;
import biz.brarorex.pcng.common.AccountInvoiceOption;
import biz.brarorex.pcng.common.ChargeRate;
import biz.brarorex.pcng.common.ChargeToAccountType;
import biz.brarorex.pcng.common.ClientAccount;
import biz.brarorex.pcng.common.ClientJobUpdateResponse;
import biz.brarorex.pcng.common.ClientPopupInfo;
import biz.brarorex.pcng.common.ClientPrintJob;
import biz.brarorex.pcng.common.ClientPrintPopupConfig;
import biz.brarorex.pcng.util.Messages;
import biz.brarorex.pcng.util.NumberUtils;
import biz.brarorex.pcng.util.swing.DialogBannerPanel;
import biz.brarorex.pcng.util.swing.DialogUtils;
import biz.brarorex.pcng.util.swing.EnhancedTextField;
import biz.brarorex.pcng.util.swing.SwingWorker;

import com.google.common.base.Stopwatch;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class AdvancedAccountDialog extends JDialog {
  private static final Logger logger = LoggerFactory.getLogger(AdvancedAccountDialog.class);

  /**
   * Tab indices must match the order in which layoutComponents adds the tabs, because
   * getSelectedAccount and the default-tab mapping in the constructor rely on them.
   */
  private static final int ACCOUNT_LIST_IDX = 0;
  private static final int PREF_LIST_IDX = 1;
  private static final int RECENT_LIST_IDX = 2;
  /**
   * Applied twice: the text field limits typing to this length, and okButtonPressed truncates to
   * it again before sending.
   */
  private static final int COMMENT_MAX_LENGTH = 255;
  /**
   * Sentinel id for the synthetic personal-account row added in loadData; okButtonPressed turns it
   * into account id 0 with the PersonalAccount charge type.
   */
  private static final long PERSONAL_ACCOUNT_ID = -1;

  /**
   * These statics outlive any one dialog, so the last tab, last comment and remember flag carry
   * over to the next dialog opened in the same JVM; -1 means no tab has been chosen yet.
   */
  private static int s_lastSelectedTab = -1;
  private static String s_lastComment = "";
  private static Boolean s_rememberLastComment = false;

  private final ServerConnection _serverConnection;
  private final ClientPrintJob _printJob;
  private final ClientPrintPopupConfig _printJobConfig;

  private final UserClientConfig _clientConfig;

  /**
   * Assigned inside the loading worker, so it is null until loading runs; closeAccountDialog
   * checks for that. Its change listener sets the flag below, so preferred accounts are sent to
   * the server only after an edit.
   */
  private AccountIdListModel _preferredAccounts;
  private boolean _preferredAccountsHasChanged;
  private final AccountList _accountList;
  private final PreferredList _prefList;
  private final RecentList _recentList;
  private JButton _okButton;
  private JButton _cancelButton;
  private JCheckBox _applyToAllInQueue;
  private final JComboBox<Object> _chargeRateComboBox;
  private final JTextField _commentTextField;
  private final PrintJobDetailsPanel _printJobDetailsPanel;

  private final JTabbedPane _tabbedPane;
  private final JCheckBox _invoiceOption;

  private JCheckBox _rememberCommentCheckbox;
  private DialogBannerPanel _dialogBannerPanel;

  /**
   * Starts at 1 to match the initial "1" in the apply-to-all label, until the first poll replaces
   * it.
   */
  private int _jobsInQueue = 1;
  /**
   * Starts from the popup config, but loadChargeRates clears it when the server returns no rates,
   * so OK is never blocked on an empty choice.
   */
  private boolean _userMustSelectChargeRate;

  /**
   * Each handler stops its own timer and restarts it only when its worker finishes, so at most one
   * request of each kind is in flight.
   */
  private final Timer _updateJobInfoTimer = new Timer(1000, e -> fetchUpdatedJobInfo());
  private final Timer _updateJobCountTimer = new Timer(2000, e -> fetchUpdatedJobCount());

  public AdvancedAccountDialog(
      final JFrame owner,
      final UserClientConfig clientConfig,
      final ServerConnection serverConnection,
      final ClientPrintJob printJob,
      final ClientPrintPopupConfig printJobConfig) {
    // Modal: showing this dialog blocks the caller until closeAccountDialog hides it.
    super(owner, true);

    logger.debug("Loading advanced account dialog");

    setAlwaysOnTop(true);
    toFront();

    _serverConnection = serverConnection;
    _printJob = printJob;
    _printJobConfig = printJobConfig;
    _clientConfig = clientConfig;

    boolean showCode = clientConfig.getServerGlobalConfig().isPinVisible();
    _accountList = new AccountList(showCode);
    _prefList = new PreferredList(showCode);
    _recentList = new RecentList(showCode);

    _commentTextField = new EnhancedTextField(COMMENT_MAX_LENGTH);
    _tabbedPane = new JTabbedPane();
    _invoiceOption =
        new JCheckBox(Messages.getString(getClass(), "AdvancedAccountDialog.SHOW_ON_INVOICE"));
    _chargeRateComboBox = new JComboBox<>();
    // Through the lazy getter, so the layout code's later call returns this same checkbox rather
    // than a second one.
    _rememberCommentCheckbox = getRememberCommentCheckbox();

    _printJobDetailsPanel = new PrintJobDetailsPanel();

    // One listener serves all three lists; whichever list fires, accountSelectionChange reads the
    // account from the visible tab.
    final SelectionListener selectionListener = new SelectionListener();
    _accountList.addListSelectionListener(selectionListener);
    _prefList.addListSelectionListener(selectionListener);
    _recentList.addListSelectionListener(selectionListener);

    _userMustSelectChargeRate = printJobConfig.isUserMustSelectChargeRate();

    // Done before the tab change listener is registered, because adding the first tab to a
    // JTabbedPane selects it and fires a change event that would otherwise overwrite the
    // remembered tab with 0.
    layoutComponents();

    // Remembers the tab for later dialogs and re-syncs the comment and invoice controls to the
    // account selected on the newly visible list.
    _tabbedPane.addChangeListener(
        (changeEvent) -> {
          s_lastSelectedTab = _tabbedPane.getSelectedIndex();
          accountSelectionChange();
        });

    // Enter triggers Print; the lazy getter returns the same button that the button panel shows.
    getRootPane().setDefaultButton(getOkButton(this));
    setTitle(Messages.getString(getClass(), "SelectAccount.title"));

    doLayout();

    // The packed size is taken as a floor, and the resize listener below grows the window back to
    // it whenever the user shrinks it further.
    pack();
    final int minWidth = (int) getSize().getWidth();
    final int minHeight = (int) getSize().getHeight();

    addComponentListener(
        new ComponentAdapter() {
          @Override
          public void componentResized(final ComponentEvent e) {
            setSize(
                new Dimension(
                    Math.max(minWidth, getWidth()),
                    Math.max(minHeight, AdvancedAccountDialog.this.getHeight())));
          }
        });

    addWindowListener(
        new WindowAdapter() {
          @Override
          public void windowClosing(final WindowEvent e) {
            cancelButtonPressed();
          }
        });

    // Opens larger than the packed size; for example, a 500x400 pack gives 600x560.
    setSize((int) (minWidth * 1.2), (int) (minHeight * 1.4));
    setLocationRelativeTo(null);

    if (s_rememberLastComment) {
      _commentTextField.setText(s_lastComment);
    }

    // Only the first dialog in a session uses the server's default tab. The equals calls on the
    // literals tolerate null, so null or any unknown value falls back to the all-accounts tab.
    if (s_lastSelectedTab == -1) {
      String tab = clientConfig.getServerGlobalConfig().getDefaultAdvancedTab();

      if ("PREFERRED".equals(tab)) {
        s_lastSelectedTab = PREF_LIST_IDX;
      } else if ("RECENT".equals(tab)) {
        s_lastSelectedTab = RECENT_LIST_IDX;
      } else {
        s_lastSelectedTab = ACCOUNT_LIST_IDX;
      }
    }

    // Setting the index fires the change listener registered above, which stores the same value
    // and refreshes the controls.
    _tabbedPane.setSelectedIndex(s_lastSelectedTab);

    // Focus goes to the list on the all-accounts tab; on the other tabs it goes to the comment
    // field, with its text selected so typing replaces a remembered comment.
    if (_tabbedPane.getSelectedIndex() == ACCOUNT_LIST_IDX) {
      _accountList.requestFocusInWindow();
    } else {
      _commentTextField.requestFocusInWindow();
      _commentTextField.selectAll();
    }

    _printJobDetailsPanel.displayJobDetails(printJob);

    // Runs in the background, so the lists stay empty until its finish step fills them.
    loadData();
    _updateJobCountTimer.start();

    // The job-details poll is only needed while the job is still a pre-notification.
    if (_printJob.isPreNotification()) {
      _updateJobInfoTimer.start();
    }

    MSWindowsUtils.addWindowListenerToBringWindowToFrontOnOpen(
        this, !_clientConfig.isDisableToastNotifications());

    DialogUtils.forceRepaintAfterOpened(this);
  }

  private void layoutComponents() {
    _accountList.setOpaque(false);
    _tabbedPane.add(
        Messages.getString(getClass(), "AdvancedAccountDialog.ALL_ACCOUNTS"), _accountList);

    _prefList.setOpaque(false);
    _tabbedPane.add(
        Messages.getString(getClass(), "AdvancedAccountDialog.PREFERRED_LIST"), _prefList);

    _recentList.setOpaque(false);
    _tabbedPane.add(Messages.getString(getClass(), "AdvancedAccountDialog.RECENT"), _recentList);

    final JPanel accountPanel = new JPanel();
    // Columns are label, gap, field, gap, growing filler and a trailing checkbox; the last row
    // grows so the tabbed pane takes the extra height.
    final FormLayout layout =
        new FormLayout("pref, 2dlu, pref, 2dlu, pref:grow, pref", "pref, 2dlu, pref, 2dlu, pref:grow");
    final PanelBuilder builder = new PanelBuilder(layout, accountPanel);

    CellConstraints cc = new CellConstraints();
    builder.setBorder(Borders.createEmptyBorder("4dlu, 4dlu, 4dlu, 4dlu"));

    // Row 1
    builder.addLabel(Messages.getString(getClass(), "AdvancedAccountDialog.COMMENT"), cc.xy(1, 1));
    // Spans columns 3 to 5, so the comment field stretches with the growing column.
    builder.add(_commentTextField, cc.xyw(3, 1, 3));
    builder.add(getRememberCommentCheckbox(), cc.xy(6, 1));

    // Row 3
    builder.addLabel(
        Messages.getString(getClass(), "AdvancedAccountDialog.ADJUSTMENT"), cc.xy(1, 3));
    // Occupies column 3 only, so the combo box keeps its preferred width while the invoice
    // checkbox lines up with the remember checkbox in column 6.
    builder.add(_chargeRateComboBox, cc.xy(3, 3));
    builder.add(_invoiceOption, cc.xy(6, 3));

    // Row 5
    builder.add(
        _tabbedPane, cc.xyw(1, 5, 6, CellConstraints.FILL, CellConstraints.FILL)); // Fill the space

    final JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(_printJobDetailsPanel, BorderLayout.NORTH);
    mainPanel.add(accountPanel, BorderLayout.CENTER);

    final JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout());
    contentPanel.add(getDialogBannerPanel(), BorderLayout.NORTH);
    contentPanel.add(mainPanel, BorderLayout.CENTER);
    contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);

    setContentPane(contentPanel);
  }

  private JPanel getButtonPanel() {
    // Column 0 has weightx 1 and a west anchor, so the apply-to-all checkbox takes all spare width
    // on the left and pushes OK and Cancel to the right edge.
    final GridBagConstraints applyConstraints = new GridBagConstraints();
    applyConstraints.gridx = 0;
    applyConstraints.weightx = 1.0;
    applyConstraints.anchor = GridBagConstraints.WEST;
    applyConstraints.insets = new Insets(0, 5, 0, 0);
    applyConstraints.gridy = 0;

    final GridBagConstraints cancelConstraints = new GridBagConstraints();
    cancelConstraints.insets = new Insets(5, 3, 5, 5);
    cancelConstraints.gridy = 0;
    cancelConstraints.gridx = 2;

    final GridBagConstraints okConstraints = new GridBagConstraints();
    okConstraints.insets = new Insets(5, 5, 5, 2);
    okConstraints.gridy = 0;
    okConstraints.gridx = 1;

    final JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridBagLayout());

    buttonPanel.add(getOkButton(this), okConstraints);
    buttonPanel.add(getCancelButton(), cancelConstraints);
    buttonPanel.add(getApplyToAllInQueue(), applyConstraints);

    return buttonPanel;
  }

  private DialogBannerPanel getDialogBannerPanel() {
    // Built lazily and cached, so repeated calls return the same banner.
    if (_dialogBannerPanel == null) {
      _dialogBannerPanel =
          UserClientUtils.getStandardDialogBanner(
              Messages.getString(getClass(), "SelectAccount.title"),
              Messages.getString(getClass(), "SelectAccount.description"),
              _clientConfig.getServerGlobalConfig());
    }

    return _dialogBannerPanel;
  }

  private JButton getOkButton(final JDialog parent) {
    if (_okButton == null) {
      _okButton = new JButton();
      _okButton.setText(Messages.getString(getClass(), "SelectAccount.print"));
      _okButton.addActionListener(
          actionEvent -> {
            // okButtonPressed makes blocking server calls on the event thread; the finally block
            // restores the cursor even if one of them throws.
            try {
              setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              okButtonPressed();
            } finally {
              setCursor(Cursor.getDefaultCursor());
            }
          });
    }

    return _okButton;
  }

  private JButton getCancelButton() {
    if (_cancelButton == null) {
      _cancelButton = new JButton();
      _cancelButton.setText(Messages.getString(getClass(), "SelectAccount.cancel"));
      _cancelButton.addActionListener(actionEvent -> cancelButtonPressed());
    }

    return _cancelButton;
  }

  private JCheckBox getRememberCommentCheckbox() {
    if (_rememberCommentCheckbox == null) {
      _rememberCommentCheckbox = new JCheckBox();
      _rememberCommentCheckbox.setText(
          Messages.getString(getClass(), "AdvancedAccountDialog.REMEMBER"));
      _rememberCommentCheckbox.setSelected(s_rememberLastComment);

      // Updates the static flag on every state change, so toggling it takes effect for later
      // dialogs even if this one is cancelled.
      _rememberCommentCheckbox.addChangeListener(
          e -> s_rememberLastComment = _rememberCommentCheckbox.isSelected());
    }

    return _rememberCommentCheckbox;
  }

  private JCheckBox getApplyToAllInQueue() {
    if (_applyToAllInQueue == null) {
      _applyToAllInQueue = new JCheckBox();
      // Shows "1" until the first job-count poll relabels the checkbox.
      _applyToAllInQueue.setText(
          Messages.getString(getClass(), "SelectAccount.apply-to-all-in-queue", "1"));
    }

    return _applyToAllInQueue;
  }

  private void okButtonPressed() {
    logger.debug("Print button pressed");

    final ClientAccount selectedAccount = getSelectedAccount();
    // A disabled account is rejected exactly like no selection.
    if (selectedAccount == null || selectedAccount.isDisabled()) {
      displayErrorDialog(
          Messages.getString(getClass(), "AdvancedAccountDialog.NO_ACCOUNT_SELECTED"));
    } else {

      // isBlank treats whitespace-only text as missing, so "   " fails a required comment.
      if (selectedAccount.getComments().equals(AccountCommentOption.COMMENT_REQUIRED)
          && StringUtils.isBlank(_commentTextField.getText())) {
        displayErrorDialog(
            Messages.getString(getClass(), "AdvancedAccountDialog.COMMENT_REQUIRED"));
        _commentTextField.requestFocusInWindow();
        // Returning here leaves the dialog open for correction, and nothing is sent to the server.
        return;
      }

      savePreferredAccounts();

      final ClientPopupInfo popupInfo = new ClientPopupInfo();
      // Accounts with NO_COMMENT send no comment. For the others the text is cut to 255 characters
      // and then trimmed, so a 300-character entry keeps its first 255 characters minus any
      // surrounding whitespace.
      if (!selectedAccount.getComments().equals(AccountCommentOption.NO_COMMENT)) {
        popupInfo.setComment(StringUtils.left(_commentTextField.getText(), COMMENT_MAX_LENGTH));
        popupInfo.setComment(StringUtils.trimToEmpty(popupInfo.getComment()));
      }

      popupInfo.setInvoice(_invoiceOption.isSelected());

      long accountID = selectedAccount.getAccountId();

      // The personal sentinel is sent as id 0 with the PersonalAccount type; every other id is
      // sent unchanged as AccountFromList.
      if (accountID == PERSONAL_ACCOUNT_ID) {
        popupInfo.setChargeToAccountType(ChargeToAccountType.PersonalAccount);
        accountID = 0;
      } else {
        popupInfo.setChargeToAccountType(ChargeToAccountType.AccountFromList);
      }

      popupInfo.setAccountId(accountID);

      // When a choice is required, index 0 holds the prompt string added in loadChargeRates, so
      // leaving it selected is rejected. If the rates have not loaded yet, the box is empty, the
      // selected item is null and no rate is sent.
      if (_userMustSelectChargeRate && _chargeRateComboBox.getSelectedIndex() == 0) {
        displayErrorDialog(
            Messages.getString(getClass(), "AdvancedAccountDialog.ADJUSTMENT_REQUIRED"));
        return;
      } else {
        final ChargeRate cr = (ChargeRate) _chargeRateComboBox.getSelectedItem();
        if (cr != null) {
          final ArrayList<ChargeRate> rates = new ArrayList<>();
          rates.add(cr);
          popupInfo.setChargeRates(rates);
        }
      }

      final ClientJobUpdateResponse status;
      final boolean applyToAll = _applyToAllInQueue.isSelected();
      // The apply-to-all checkbox decides whether the server updates only this job or every
      // pending job.
      if (applyToAll) {
        status = _serverConnection.updateAllPendingPrintJobs(_printJob, false, popupInfo);
      } else {
        status = _serverConnection.updatePendingPrintJob(_printJob, false, popupInfo);
      }

      // On failure the error is shown, and the dialog stays open only when the response allows a
      // retry.
      if (status.isSuccess()) {
        closeAccountDialog();
      } else {
        displayErrorDialog(status.getErrorMessage());

        if (!status.isAllowRetry()) {
          closeAccountDialog();
        }
      }

      // The comment is remembered after every submit attempt that reaches the server, whatever the
      // result; turning the checkbox off clears it.
      if (_rememberCommentCheckbox.isSelected()) {
        s_lastComment = _commentTextField.getText();
      } else {
        s_lastComment = "";
      }
    }
  }

  private void displayErrorDialog(final String msg) {
    DialogUtils.showInformationMessageDialog(
        this, Messages.getString(getClass(), "SelectAccount.error"), msg);
  }

  private void savePreferredAccounts() {
    // Sends the model's string form only if its change listener has fired since loading.
    if (_preferredAccountsHasChanged) {
      logger.debug("Preferred account has changed so submitting this to the server");
      _serverConnection.setUsersPreferredAccounts(_printJob, _preferredAccounts.toString());
    }
  }

  /**
   * Also reached when the window is closed, so closing the window cancels the job too, or every
   * pending job if apply-to-all is checked. Preferred-list edits are still saved.
   */
  private void cancelButtonPressed() {
    logger.debug("Cancel button pressed");

    try {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      savePreferredAccounts();

      final boolean applyToAll = _applyToAllInQueue.isSelected();
      _serverConnection.cancelPendingPrintJob(_printJob, applyToAll);

      closeAccountDialog();
    } finally {
      setCursor(Cursor.getDefaultCursor());
    }
  }

  private void closeAccountDialog() {
    logger.debug("Closing dialog");
    // Timers are stopped first. A worker already running sees isVisible() return false after the
    // hide below and does not restart its timer.
    _updateJobCountTimer.stop();
    _updateJobInfoTimer.stop();
    if (_preferredAccounts != null) {
      _preferredAccounts.removeAllChangeListeners();
    }
    _accountList.dispose();
    _prefList.dispose();
    _recentList.dispose();

    // Hides rather than disposes the dialog, which returns control to the code that showed it
    // modally.
    setVisible(false);
  }

  private class SelectionListener implements ListSelectionListener {
    @Override
    public void valueChanged(final ListSelectionEvent listSelectionEvent) {
      // Skips the intermediate events fired while a selection is still changing, such as during a
      // drag.
      if (!listSelectionEvent.getValueIsAdjusting()) {
        accountSelectionChange();
      }
    }
  }

  /**
   * Maps the selected account's options onto the comment field and invoice checkbox; with no
   * selection the controls keep their state. NEVER_INVOICE and ALWAYS_INVOICE lock the checkbox
   * off or on, while the two USER_CHOICE values leave it editable with a default.
   */
  private void accountSelectionChange() {
    final ClientAccount ca = getSelectedAccount();
    if (ca != null) {
      if (ca.isDisabled()) {
        _commentTextField.setEnabled(false);
        _invoiceOption.setEnabled(false);
        _invoiceOption.setSelected(false);
      } else {
        _commentTextField.setEnabled(!ca.getComments().equals(AccountCommentOption.NO_COMMENT));

        final AccountInvoiceOption invoiceOption = ca.getInvoicing();

        if (invoiceOption.equals(AccountInvoiceOption.NEVER_INVOICE)) {
          _invoiceOption.setEnabled(false);
          _invoiceOption.setSelected(false);
        } else if (invoiceOption.equals(AccountInvoiceOption.ALWAYS_INVOICE)) {
          _invoiceOption.setEnabled(false);
          _invoiceOption.setSelected(true);
        } else if (invoiceOption.equals(AccountInvoiceOption.USER_CHOICE_ON)) {
          _invoiceOption.setEnabled(true);
          _invoiceOption.setSelected(true);
        } else if (invoiceOption.equals(AccountInvoiceOption.USER_CHOICE_OFF)) {
          _invoiceOption.setEnabled(true);
          _invoiceOption.setSelected(false);
        }
      }
    }
  }

  /**
   * Reads from the list on the visible tab only; it returns null when that list has no selection
   * or the index matches no tab.
   */
  private ClientAccount getSelectedAccount() {
    ClientAccount ca = null;

    if (_tabbedPane.getSelectedIndex() == ACCOUNT_LIST_IDX) {
      ca = _accountList.getSelectedAccount();
    } else if (_tabbedPane.getSelectedIndex() == PREF_LIST_IDX) {
      ca = _prefList.getSelectedAccount();
    } else if (_tabbedPane.getSelectedIndex() == RECENT_LIST_IDX) {
      ca = _recentList.getSelectedAccount();
    }

    return ca;
  }

  /**
   * Lets code in the same package read whether the choice was applied to the whole queue.
   */
  boolean selectionAppliedToAllJobs() {
    return _applyToAllInQueue.isSelected();
  }

  private void loadData() {
    // The volatile fields carry results from construct, which does the cache and server calls, to
    // finished, which loads them into the Swing lists.
    final SwingWorker<Object> worker =
        new SwingWorker<>() {
          private volatile List<ClientAccount> _accounts;
          private volatile List<Long> _recentAccounts;
          private final Stopwatch loadTimer = Stopwatch.createUnstarted();

          @Override
          public Object construct() {
            loadTimer.start();

            final ClientAccountCache cac = ClientAccountCache.getInstance();
            // Copied into a new list so the personal row can be appended without changing the list
            // the cache returned.
            _accounts = new ArrayList<>(cac.getUserAccounts(_printJob, _clientConfig.getDisplayUserName(), AdvancedAccountDialog.this));

            // The personal account is a synthetic row: comments are optional and it is never
            // invoiced.
            if (_printJobConfig.isCanChargeToPersonalAccount()) {
              final ClientAccount personal = new ClientAccount(PERSONAL_ACCOUNT_ID);
              personal.setParentName(
                  Messages.getString(getClass(), "AdvancedAccountDialog.PERSONAL_ACCOUNT"));
              personal.setComments(AccountCommentOption.COMMENT_OPTIONAL);
              personal.setInvoicing(AccountInvoiceOption.NEVER_INVOICE);
              _accounts.add(personal);
            }

            final String prefAcc = _serverConnection.getUsersPreferredAccounts(_printJob);
            _preferredAccounts = new AccountIdListModel(prefAcc);

            _preferredAccounts.addChangeListener(
                changeEvent -> _preferredAccountsHasChanged = true);

            final String recentAccountsList = _serverConnection.getUsersRecentAccounts(_printJob);
            _recentAccounts = NumberUtils.splitStringToLongList(recentAccountsList, ',');

            return null;
          }

          @Override
          public void finished() {
            // Charge rates load in their own worker started here, so the combo box fills only
            // after the accounts have arrived.
            loadChargeRates();

            _accountList.loadData(_accounts, _preferredAccounts);

            // configure initial default selection
            if (_clientConfig.getDefaultSelectedOption() != null) {
              if (ChargeToAccountType.PersonalAccount.equals(
                  _clientConfig.getDefaultSelectedOption())) {
                _accountList.selectPersonalAccount();
              } else if (ChargeToAccountType.AccountFromList.equals(
                  _clientConfig.getDefaultSelectedOption())) {
                _accountList.selectAccountByName(_clientConfig.getDefaultSelectedAccount());
              }
            } else if (StringUtils.isNotBlank(
                _clientConfig.getServerUserConfig().getDefaultSharedAccountName())) {
              _accountList.selectAccountByName(
                  _clientConfig.getServerUserConfig().getDefaultSharedAccountName());
            }

            _prefList.loadData(_accounts, _preferredAccounts);
            _recentList.loadData(_accounts, _recentAccounts);
            // Called after all three lists are filled, so the comment and invoice controls match
            // whatever default selection the visible tab now has.
            accountSelectionChange();

            // The Stopwatch prints the elapsed time since construct started it.
            logger.debug("Total account load time: {}", loadTimer);
          }
        };

    worker.start();
  }

  private void loadChargeRates() {
    final SwingWorker<Object> worker =
        new SwingWorker<>() {
          private volatile List<ChargeRate> _chargeRates;

          @Override
          public Object construct() {
            _chargeRates = _serverConnection.getChargeRates(_printJob);
            return null;
          }

          @Override
          public void finished() {
            // With no rates from the server, the default rate becomes the only item and the
            // requirement is dropped, so OK cannot fail on the adjustment check.
            if (_chargeRates.size() == 0) {

              final ChargeRate cr = ChargeRate.getDefaultChargeRate();
              _chargeRateComboBox.addItem(cr);
              _userMustSelectChargeRate = false;
            } else {
              // The prompt string goes in first at index 0, which is the index okButtonPressed
              // rejects.
              if (_userMustSelectChargeRate) {
                _chargeRateComboBox.addItem(
                    Messages.getString(getClass(), "AdvancedAccountDialog.SELECT_CHARGE_RATE"));
              }

              _chargeRates.forEach(_chargeRateComboBox::addItem);
            }
          }
        };
    worker.start();
  }

  private void fetchUpdatedJobCount() {
    // Stopped so that no further tick fires while this poll is in flight; finished restarts it.
    _updateJobCountTimer.stop();

    final SwingWorker<Object> worker =
        new SwingWorker<>() {
          @Override
          public Object construct() {
            final int newJobCount = _serverConnection.getPendingPrintJobCount();

            // A change resets the delay to 4000 ms, which finished then raises to 6000 ms; so
            // activity in the queue brings back quicker polling.
            if (newJobCount != _jobsInQueue) {
              // The job count has changed - reset the polling interval

              _updateJobCountTimer.setDelay(4000);
              _updateJobCountTimer.setInitialDelay(4000);

              // Update the value
              _jobsInQueue = newJobCount;
            }

            return null;
          }

          @Override
          public void finished() {
            final String jobs = String.valueOf(_jobsInQueue);
            _applyToAllInQueue.setText(Messages.getString(getClass(), "SelectAccount.apply-to-all-in-queue", jobs));

            // Restarts only while the dialog is showing, so polling ends once it closes.
            if (isVisible()) {
              _updateJobCountTimer.start();
            }

            // Gradually back off this timer to a maximum of 20 seconds
            final int newDelay = Math.min(_updateJobCountTimer.getDelay() + 2000, 20000);
            _updateJobCountTimer.setDelay(newDelay);
            _updateJobCountTimer.setInitialDelay(newDelay);
          }
        };

    worker.start();
  }

  private void fetchUpdatedJobInfo() {
    _updateJobInfoTimer.stop();

    final SwingWorker<Object> worker =
        new SwingWorker<>() {
          @Override
          public Object construct() {
            // The returned value is not used; finished redraws the panel from _printJob.
            _serverConnection.getUpdatedPrintJobInfo(_printJob);
            return null;
          }

          @Override
          public void finished() {
            _printJobDetailsPanel.displayJobDetails(_printJob);

            // Keeps polling only while the job is still a pre-notification and the dialog is open,
            // raising the delay by 1000 ms each time up to 10000 ms.
            if (_printJob.isPreNotification() && isVisible()) {
              final int newDelay = Math.min(_updateJobInfoTimer.getDelay() + 1000, 10000);
              _updateJobInfoTimer.setInitialDelay(newDelay);
              _updateJobInfoTimer.setDelay(newDelay);
              _updateJobInfoTimer.start();
            }
          }
        };

    worker.start();
  }
}
