package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.common.ChargeToAccountType;
import biz.brarorex.pcng.common.ClientAccount;
import biz.brarorex.pcng.common.ClientJobUpdateResponse;
import biz.brarorex.pcng.common.ClientPopupInfo;
import biz.brarorex.pcng.common.ClientPrintJob;
import biz.brarorex.pcng.common.ClientPrintPopupConfig;
import biz.brarorex.pcng.util.Messages;
import biz.brarorex.pcng.util.swing.BrowserLinkLabel;
import biz.brarorex.pcng.util.swing.DialogUtils;
import biz.brarorex.pcng.util.swing.DisabledComboBox;
import biz.brarorex.pcng.util.swing.SwingWorker;

import com.google.common.base.Stopwatch;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("serial")
public class SelectAccountDialog extends JDialog
{
  private final static Log logger = LogFactory
      .getLog(SelectAccountDialog.class);
  private JPanel _contentPanel = null;
  private JPanel _buttonPanel = null;
  private JButton _okButton = null;
  private JButton _cancelButton = null;
  private JPanel _mainPanel = null;
  private JPanel _printOptionPanel = null;
  private JPanel _otherUserAccountPanel = null;
  private JRadioButton _anotherUserAccountOption = null;
  private PrintJobDetailsPanel _printDetailPanel = null;

  private final ButtonGroup _accountOptionGroup;

  private ServerConnection _serverConnection;
  private ClientPrintJob _printJob;
  private JRadioButton _userAccountOption;

  private JPanel _accountWithPinPanel;
  private JRadioButton _accountWithPinOption;
  private JLabel _accountPinLabel;
  private JPasswordField _accountPinTextField;

  private JLabel _otherUserLabel;
  private JTextField _otherUserTextField;

  private JLabel _otherPasswordLabel;
  private JPasswordField _otherPasswordTextField;

  private final UserClientConfig _userClientConfig;
  private final ClientPrintPopupConfig _printJobConfig;
  private JPanel _titleBanner;
  private JLabel _logoImage;
  private BrowserLinkLabel _linkLabel;
  private JLabel _bannerTitleLabel;
  private JLabel _bannerDescLabel;
  private JPanel _accountListPanel;
  private JRadioButton _accountListOption;
  private JLabel _accountListLabel;
  private JComboBox<Object> _accountListCombo;

  private JCheckBox _applyToAllInQueue;
  private volatile int _jobsInQueue = 1;

  private boolean _selectionAppliedToAllJobs;

  // Polls the server for updated info on a pre-notification job
  private final Timer _updateJobInfoTimer = new Timer(1000,
      e -> fetchUpdatedJobInfo());

  private final Timer _updateJobCountTimer = new Timer(2000,
      e -> fetchUpdatedJobCount());

  public SelectAccountDialog(JFrame owner, UserClientConfig clientConfig,
      ServerConnection connection, ClientPrintJob job,
      ClientPrintPopupConfig printJobConfig)
  {
    super(owner, true);
    logger.debug("Loading account dialog");
    this.setAlwaysOnTop(true);
    toFront();

    setPrintJob(job);
    setServerConnection(connection);
    initialize();
    localiseForm();

    setLocationRelativeTo(null);
    
   _accountOptionGroup = new ButtonGroup();
    _accountOptionGroup.add(getUserAccountOption());
    _accountOptionGroup.add(getAccountListOption());
    _accountOptionGroup.add(getAccountWithPinOption());
    _accountOptionGroup.add(getAnotherUserAccountOption());
    getRootPane().setDefaultButton(getOkButton());
    
    _userClientConfig = clientConfig;
    _printJobConfig = printJobConfig;

    getUserAccountOption().setSelected(true);

    // Don't allow charging to any other user account
    if (_printJobConfig.onlyAllowChargingToPersonalAccount())
    {
      // remove everything but "personal account"
      getMainPanel().remove(getPrintOptionPanel());
      _bannerDescLabel.setText(getMessage("confirm-print"));
    }
    else
    {
      if (!_printJobConfig.isCanChargeToPersonalAccount())
      {
        getPrintOptionPanel().remove(getUserAccountOption());
        if (getUserAccountOption().isSelected())
        {
          getAccountListOption().setSelected(true);
        }
      }

      if (!_printJobConfig.isCanChargeToAccountFromList())
      {
        getPrintOptionPanel().remove(getAccountListPanel());
        if (getAccountListOption().isSelected())
        {
          getAccountWithPinOption().setSelected(true);
        }
      }

      if (!_printJobConfig.isCanChargeToAccountWithPin())
      {
        getPrintOptionPanel().remove(getAccountWithPinPanel());
        if (getAccountWithPinOption().isSelected())
        {
          getAnotherUserAccountOption().setSelected(true);
        }
      }

      if (!_printJobConfig.isCanChargeToOtherUser())
      {
        getPrintOptionPanel().remove(getOtherUserAccountPanel());
      }

      if (_printJobConfig.isCanChargeToAccountWithPin()
          || _printJobConfig.isCanChargeToAccountFromList())
      {
        if (!_printJobConfig.isChargeSharedAccountWhenSelected())
        {
          _accountListOption.setText(getMessage("account-from-list-allocate"));
          _accountWithPinOption.setText(getMessage("account-with-pin-allocate"));
        }
      }
    }

    if (clientConfig.getServerGlobalConfig().isPinVisible())
    {
      _accountPinTextField.setEchoChar('\u0000');
    }
    // Add the user client logo and link so it is easier to
    // see and remember what this app is!
    if (clientConfig.getServerGlobalConfig().isShowLink())
    {
      _linkLabel.setText(clientConfig.getServerGlobalConfig().getLinkText());
      _linkLabel.setLinkURL(clientConfig.getServerGlobalConfig().getLinkURL());
    }
    else
    {
      getTitleBanner().remove(_linkLabel);
    }

    if (!clientConfig.getServerGlobalConfig().isShowDocumentCost())
    {
      getPrintDetailPanel().setCost("");
    }

    URL customIcon = UserClientUtils.getCustomIconImage();
    if (customIcon != null)
    {
      try
      {
        ImageIcon orig = new ImageIcon(customIcon);
        Image scaledImage = orig.getImage().getScaledInstance(48, 48,
            Image.SCALE_SMOOTH);
        _logoImage.setIcon(new ImageIcon(scaledImage));
      }
      catch (Exception e)
      {
        logger.debug("Unable to load custom icon: " + e.getMessage());
      }
    }

    doLayout();
    pack();

    final int minWidth = (int) getSize().getWidth();
    final int minHeight = (int) getSize().getHeight();
    addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {
        SelectAccountDialog.this.setSize(new Dimension(Math.max(minWidth,
            SelectAccountDialog.this.getWidth()), Math.max(minHeight,
            SelectAccountDialog.this.getHeight())));
      }
    });

    setSize((int) (minWidth * 1.2), minHeight);

    if (job.isPreNotification())
    {
      // Get the updated job info to see if it is completed yet.
      _updateJobInfoTimer.start();
    }

    _printDetailPanel.displayJobDetails(job);
    loadAccountList(job, clientConfig.getDisplayUserName());

    selectBestPrintOption(clientConfig);

    MSWindowsUtils.addWindowListenerToBringWindowToFrontOnOpen(this,
        !_userClientConfig.isDisableToastNotifications());

    // apply repaint fix for dialog rendering issues
    DialogUtils.forceRepaintAfterOpened(this);
  }

  private void localiseForm()
  {
    setTitle(getMessage("title"));

    _bannerTitleLabel.setText(getMessage("title"));
    _bannerDescLabel.setText(getMessage("description"));

    ((TitledBorder) _printOptionPanel.getBorder())
        .setTitle(getMessage("print-job-actions"));

    _userAccountOption.setText(getMessage("personal-account"));

    _accountListOption.setText(getMessage("account-from-list"));
    _accountListLabel.setText(getMessage("account-list"));

    _accountWithPinOption.setText(getMessage("account-with-pin"));
    _accountPinLabel.setText(getMessage("account-pin"));

    _anotherUserAccountOption.setText(getMessage("other-user-account"));
    _otherUserLabel.setText(getMessage("username"));
    _otherPasswordLabel.setText(getMessage("password"));

    _applyToAllInQueue.setText(getMessage("apply-to-all-in-queue", "1"));
    _updateJobCountTimer.start();

    _okButton.setText(getMessage("print"));
    _cancelButton.setText(getMessage("cancel"));
  }

  private void loadAccountList(final ClientPrintJob job, final String username)
  {
    _accountListCombo.setModel(new DefaultComboBoxModel<>(
        new Object[] {getMessage("fetching-accounts")}));

    SwingWorker<Object> worker = new SwingWorker<Object>()
    {
      private volatile List<ClientAccount> _accounts;
      private final Stopwatch loadTimer = Stopwatch.createUnstarted();


      @Override
      public Object construct()
      {
        loadTimer.start();
        _accounts = ClientAccountCache.getInstance().getUserAccounts(
            job, username, SelectAccountDialog.this);
        return null;
      }

      @Override
      public void finished()
      {
        logger.debug("Accounts: " + _accounts.size());

        if (_accounts.size() > 0)
        {
          DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>(
              _accounts.toArray());
          model.insertElementAt(getMessage("select-account"), 0);

          _accountListCombo.setModel(model);

          if (_accounts.size() == 1)
          {
            logger.debug("One account, pre-select it.");
            _accountListCombo.setSelectedIndex(1);
          }
          else
          {
            _accountListCombo.setSelectedIndex(0);

            String defaultSelectedAccount = _userClientConfig
                .getDefaultSelectedAccount();
            if (StringUtils.isNotBlank(defaultSelectedAccount))
            {
              for (ClientAccount account : _accounts)
              {
                if (account.getDisplayName()
                    .equalsIgnoreCase(defaultSelectedAccount))
                {
                  logger.debug("Found default shared account and pre-selecting: "
                      + defaultSelectedAccount);
                  _accountListCombo.setSelectedItem(account);
                }
              }
            }
            else
            {
              // Pre-select the last shared account charged
              ClientPopupInfo lastPopupSelection = _userClientConfig
                  .getLastPopupSelection();
              if (lastPopupSelection != null &&
                  lastPopupSelection
                      .getChargeToAccountType() == ChargeToAccountType.AccountFromList)
              {
                for (ClientAccount account : _accounts)
                {
                  if (account.getAccountId() == lastPopupSelection
                      .getAccountId())
                  {
                    _accountListCombo.setSelectedItem(account);
                  }
                }
              }
            }
          }

          // Only enable if that option is selected
          if (getAccountListOption().isSelected())
          {
            enableOKButtonIfAllowed();
            _accountListCombo.setEnabled(true);

            // Transfer the focus to the account list
            if (_accountListOption.isSelected())
            {
              _accountListCombo.requestFocus();
            }
          }

        }
        else
        {
          logger.debug("No account available");
          _accountListCombo.setModel(new DefaultComboBoxModel<>(
              new Object[] {getMessage("no-accounts")}));
        }

        logger.debug("Total account load time: " + loadTimer);
      }
    };
    worker.start();
  }

  /**
   * This method initializes this
   * 
   */
  private void initialize()
  {
    this.setTitle("[title]");
    this.setContentPane(getContentPanel());
    this.setSize(new Dimension(422, 474));
    addWindowListener(new java.awt.event.WindowAdapter()
    {
      public void windowClosing(java.awt.event.WindowEvent e)
      {
        cancelButtonPressed(false);
      }
    });
  }

  /**
   * This method initializes contentPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getContentPanel()
  {
    if (_contentPanel == null)
    {
      _contentPanel = new JPanel();
      _contentPanel.setLayout(new BorderLayout());
      _contentPanel.add(getTitleBanner(), BorderLayout.NORTH);
      _contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
      _contentPanel.add(getMainPanel(), BorderLayout.CENTER);
    }
    return _contentPanel;
  }

  /**
   * This method initializes buttonPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getButtonPanel()
  {
    if (_buttonPanel == null)
    {
      GridBagConstraints applyToAllConstraints = new GridBagConstraints();
      applyToAllConstraints.gridx = 0;
      applyToAllConstraints.weightx = 1.0D;
      applyToAllConstraints.anchor = GridBagConstraints.WEST;
      applyToAllConstraints.insets = new Insets(0, 5, 0, 0);
      applyToAllConstraints.gridy = 0;

      GridBagConstraints bagConstraints3 = new GridBagConstraints();
      bagConstraints3.insets = new Insets(5, 3, 5, 5);
      bagConstraints3.gridy = 0;
      bagConstraints3.gridx = 2;
      GridBagConstraints bagConstraints2 = new GridBagConstraints();
      bagConstraints2.insets = new Insets(5, 5, 5, 2);
      bagConstraints2.gridy = 0;
      bagConstraints2.gridx = 1;
      _buttonPanel = new JPanel();
      _buttonPanel.setLayout(new GridBagLayout());
      _buttonPanel.add(getOkButton(), bagConstraints2);
      _buttonPanel.add(getCancelButton(), bagConstraints3);
      _buttonPanel.add(getApplyToAllInQueue(), applyToAllConstraints);
    }
    return _buttonPanel;
  }

  /**
   * This method initializes okButton
   * 
   * @return javax.swing.JButton
   */
  private JButton getOkButton()
  {
    if (_okButton == null)
    {
      _okButton = new JButton();
      _okButton.setText("[Print]");
      _okButton.addActionListener(e -> {
        try
        {
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          okButtonPressed();
        }
        finally
        {
          setCursor(Cursor.getDefaultCursor());
        }
      });
    }
    return _okButton;
  }

  /**
   * Update the server with the specified account selection
   */
  protected void okButtonPressed()
  {
    logger.debug("Print button pressed");
    _updateJobInfoTimer.stop();

    ClientPopupInfo popupInfo = new ClientPopupInfo();
    popupInfo.setChargeToAccountType(ChargeToAccountType.PersonalAccount);

    if (getAccountWithPinOption().isSelected())
    {
      popupInfo.setChargeToAccountType(ChargeToAccountType.AccountWithPin);
      popupInfo.setAccountPin(new String(getAccountPinTextField().getPassword()));
    }
    else if (getAccountListOption().isSelected())
    {
      popupInfo.setChargeToAccountType(ChargeToAccountType.AccountFromList);
      ClientAccount acct = (ClientAccount) getAccountListCombo()
          .getSelectedItem();
      popupInfo.setAccountId(acct.getAccountId());
    }
    else if (getAnotherUserAccountOption().isSelected())
    {
      popupInfo.setChargeToAccountType(ChargeToAccountType.OtherUser);
      popupInfo.setUserName(getOtherUserTextField().getText());
      popupInfo.setPassword(new String(getOtherPasswordTextField()
          .getPassword()));
    }
    // Now update the server
    ClientJobUpdateResponse status;
    boolean applyToAll = _applyToAllInQueue.isSelected();
    if (applyToAll)
    {
      status = getServerConnection().updateAllPendingPrintJobs(getPrintJob(),
          false, popupInfo);
    }
    else
    {
      status = getServerConnection().updatePendingPrintJob(getPrintJob(), false,
          popupInfo);
    }

    // Keep a local copy of this for future reference and tracking
    _userClientConfig.setLastPopupSelection(popupInfo);

    // Now close this dialog after the account has been updated
    if (status.isSuccess())
    {
      closeAccountDialog(applyToAll);
    }
    else
    {
      DialogUtils.showInformationMessageDialog(this, getMessage("error"),
          status.getErrorMessage());
      if (!status.isAllowRetry())
      {
        closeAccountDialog(false);
      }
    }
  }

  protected void fetchUpdatedJobCount()
  {
    _updateJobCountTimer.stop();
    SwingWorker<Object> worker = new SwingWorker<Object>()
    {
      @Override
      public Object construct()
      {
        int newJobCount = getServerConnection().getPendingPrintJobCount();

        // Reset the poll interval when the job count has changed
        if (newJobCount != _jobsInQueue)
        {
          _updateJobCountTimer.setDelay(4000);
          _updateJobCountTimer.setInitialDelay(4000);

          _jobsInQueue = newJobCount;
        }

        return null;
      }

      @Override
      public void finished()
      {
        _applyToAllInQueue.setText(getMessage("apply-to-all-in-queue",
            String.valueOf(_jobsInQueue)));

        // fetch again, while the dialog is open
        if (isVisible())
        {
          _updateJobCountTimer.start();
        }

        // Change the fetch interval of the time to be longer
        // after each fetch so that we don't flood
        // the server with requests. Max 20 secs
        int newDelay = Math
            .min(_updateJobCountTimer.getDelay() + 2000, 20 * 1000);
        _updateJobCountTimer.setDelay(newDelay);
        _updateJobCountTimer.setInitialDelay(newDelay);
      }
    };
    worker.start();
  }

  private void fetchUpdatedJobInfo()
  {
    _updateJobInfoTimer.stop();

    SwingWorker<Object> worker = new SwingWorker<Object>()
    {

      @Override
      public Object construct()
      {
        getServerConnection().getUpdatedPrintJobInfo(getPrintJob());
        return null;
      }

      @Override
      public void finished()
      {
        _printDetailPanel.displayJobDetails(getPrintJob());

        if (getPrintJob().isPreNotification() && isVisible())
        {
          // Change the fetch interval of the time to be longer
          // after each fetch so that we don't flood
          // the server with requests. Max 10 secs
          int newDelay = Math
              .min(_updateJobInfoTimer.getDelay() + 1000, 10 * 1000);
          _updateJobInfoTimer.setInitialDelay(newDelay);
          _updateJobInfoTimer.setDelay(newDelay);
          _updateJobInfoTimer.start();
        }
      }
    };
    worker.start();
  }

  /**
   * Cancel the print job in the server and close the dialog without doing
   * anything!
   */
  protected void cancelButtonPressed(boolean cancelAll)
  {
    logger.debug("Cancel button pressed");
    _updateJobInfoTimer.stop();
    getServerConnection().cancelPendingPrintJob(getPrintJob(), cancelAll);
    closeAccountDialog(cancelAll);
  }

  private void closeAccountDialog(boolean processedAllPending)
  {
    _updateJobCountTimer.stop();
    _updateJobInfoTimer.stop();
    this._selectionAppliedToAllJobs = processedAllPending;
    _accountListCombo.removeAllItems();
    this.setVisible(false);
  }

  public boolean selectionAppliedToAllJobs()
  {
    return _selectionAppliedToAllJobs;
  }

  /**
   * This method initializes cancelButton
   * 
   * @return javax.swing.JButton
   */
  private JButton getCancelButton()
  {
    if (_cancelButton == null)
    {
      _cancelButton = new JButton();
      _cancelButton.setText("[Cancel]");
      _cancelButton.addActionListener(e -> {
        try
        {
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          cancelButtonPressed(_applyToAllInQueue.isSelected());
        }
        finally
        {
          setCursor(Cursor.getDefaultCursor());
        }
      });
    }
    return _cancelButton;
  }

  /**
   * This method initializes mainPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getMainPanel()
  {
    if (_mainPanel == null)
    {
      _mainPanel = new JPanel();
      _mainPanel.setLayout(new BorderLayout());
      _mainPanel.add(getPrintDetailPanel(), BorderLayout.NORTH);
      _mainPanel.add(getPrintOptionPanel(), BorderLayout.CENTER);
    }
    return _mainPanel;
  }

  /**
   * This method initializes printOptionPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getPrintOptionPanel()
  {
    if (_printOptionPanel == null)
    {
      GridBagConstraints accountListPanelConstraints = new GridBagConstraints();
      accountListPanelConstraints.gridy = 1;
      accountListPanelConstraints.weightx = 1.0D;
      accountListPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
      accountListPanelConstraints.insets = new Insets(0, 5, 0, 0);
      accountListPanelConstraints.anchor = GridBagConstraints.CENTER;
      accountListPanelConstraints.gridx = 0;
      GridBagConstraints accountWithPinPanelConstraints = new GridBagConstraints();
      accountWithPinPanelConstraints.gridx = 0;
      accountWithPinPanelConstraints.insets = new Insets(0, 5, 0, 0);
      accountWithPinPanelConstraints.anchor = GridBagConstraints.WEST;
      accountWithPinPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
      accountWithPinPanelConstraints.weightx = 1.0D;
      accountWithPinPanelConstraints.gridy = 2;
      GridBagConstraints userAccountConstraints = new GridBagConstraints();
      userAccountConstraints.gridx = 0;
      userAccountConstraints.anchor = GridBagConstraints.WEST;
      userAccountConstraints.fill = GridBagConstraints.HORIZONTAL;
      userAccountConstraints.insets = new Insets(0, 5, 0, 0);
      userAccountConstraints.weightx = 1.0D;
      userAccountConstraints.gridy = 0;
      GridBagConstraints otherUserAccountConstraints = new GridBagConstraints();
      otherUserAccountConstraints.gridx = 0;
      otherUserAccountConstraints.fill = GridBagConstraints.HORIZONTAL;
      otherUserAccountConstraints.insets = new Insets(0, 5, 0, 0);
      otherUserAccountConstraints.weighty = 1.0D;
      otherUserAccountConstraints.anchor = GridBagConstraints.NORTH;
      otherUserAccountConstraints.weightx = 1.0D;
      otherUserAccountConstraints.gridy = 3;
      TitledBorder titledBorder = BorderFactory.createTitledBorder(null,
          "[Select the account to charge]", TitledBorder.DEFAULT_JUSTIFICATION,
          TitledBorder.DEFAULT_POSITION, null, null);

      _printOptionPanel = new JPanel();
      _printOptionPanel.setLayout(new GridBagLayout());
      _printOptionPanel.setBorder(titledBorder);
      _printOptionPanel.add(getOtherUserAccountPanel(),
          otherUserAccountConstraints);
      _printOptionPanel.add(getUserAccountOption(), userAccountConstraints);
      _printOptionPanel.add(getAccountListPanel(),
          accountListPanelConstraints);
      _printOptionPanel.add(getAccountWithPinPanel(),
          accountWithPinPanelConstraints);
    }
    return _printOptionPanel;
  }

  /**
   * This method initializes otherUserAccountPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getOtherUserAccountPanel()
  {
    if (_otherUserAccountPanel == null)
    {
      GridBagConstraints otherPasswordFieldConstraints = new GridBagConstraints();
      otherPasswordFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      otherPasswordFieldConstraints.gridy = 2;
      otherPasswordFieldConstraints.weightx = 0.85D;
      otherPasswordFieldConstraints.insets = new Insets(0, 0, 5, 5);
      otherPasswordFieldConstraints.gridx = 1;
      GridBagConstraints otherPasswordLabelConstraints = new GridBagConstraints();
      otherPasswordLabelConstraints.gridx = 0;
      otherPasswordLabelConstraints.anchor = GridBagConstraints.EAST;
      otherPasswordLabelConstraints.insets = new Insets(0, 0, 5, 5);
      otherPasswordLabelConstraints.weightx = 0.0D;
      otherPasswordLabelConstraints.gridy = 2;
      _otherPasswordLabel = new JLabel();
      _otherPasswordLabel.setText("[Password]");
      _otherPasswordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      GridBagConstraints otherUserFieldConstraints = new GridBagConstraints();
      otherUserFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      otherUserFieldConstraints.gridy = 1;
      otherUserFieldConstraints.weightx = 1.0D;
      otherUserFieldConstraints.insets = new Insets(0, 0, 5, 5);
      otherUserFieldConstraints.gridx = 1;
      GridBagConstraints otherUserLabelConstraints = new GridBagConstraints();
      otherUserLabelConstraints.gridx = 0;
      otherUserLabelConstraints.weightx = 0.10D;
      otherUserLabelConstraints.insets = new Insets(0, 0, 5, 5);
      otherUserLabelConstraints.anchor = GridBagConstraints.EAST;
      otherUserLabelConstraints.gridy = 1;
      _otherUserLabel = new JLabel();
      _otherUserLabel.setText("[Username]");
      _otherUserLabel.setPreferredSize(new java.awt.Dimension(75, 16));
      _otherUserLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      GridBagConstraints anotherUserOptionConstraints = new GridBagConstraints();
      anotherUserOptionConstraints.gridy = 0;
      anotherUserOptionConstraints.fill = GridBagConstraints.BOTH;
      anotherUserOptionConstraints.weightx = 1.0D;
      anotherUserOptionConstraints.gridwidth = 2;
      anotherUserOptionConstraints.weighty = 0.5D;
      anotherUserOptionConstraints.gridx = 0;

      _otherUserAccountPanel = new JPanel();
      _otherUserAccountPanel.setLayout(new GridBagLayout());
      _otherUserAccountPanel.add(getAnotherUserAccountOption(),
          anotherUserOptionConstraints);
      _otherUserAccountPanel.add(_otherUserLabel, otherUserLabelConstraints);
      _otherUserAccountPanel.add(getOtherUserTextField(),
          otherUserFieldConstraints);
      _otherUserAccountPanel.add(_otherPasswordLabel,
          otherPasswordLabelConstraints);
      _otherUserAccountPanel.add(getOtherPasswordTextField(),
          otherPasswordFieldConstraints);
    }
    return _otherUserAccountPanel;
  }

  /**
   * This method initializes anotherUserAccountOption
   * 
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getAnotherUserAccountOption()
  {
    if (_anotherUserAccountOption == null)
    {
      _anotherUserAccountOption = new JRadioButton();
      _anotherUserAccountOption.setText("[Charge to another users account]");
      _anotherUserAccountOption.addItemListener(e -> {
        boolean enabled = e.getStateChange() == ItemEvent.SELECTED;
        if (enabled)
        {
          logger.debug("Select other user option");
          enableOKButtonIfAllowed();
        }
        _otherUserTextField.setEnabled(enabled);
        _otherPasswordTextField.setEnabled(enabled);
        if (enabled)
        {
          _otherUserTextField.requestFocus();
        }
      });
    }
    return _anotherUserAccountOption;
  }

  /**
   * This method initializes printDetailPanel
   * 
   * @return biz.brarorex.pcng.client.uit.PrintJobDetailsPanel
   */
  private PrintJobDetailsPanel getPrintDetailPanel()
  {
    if (_printDetailPanel == null)
    {
      _printDetailPanel = new PrintJobDetailsPanel();
    }
    return _printDetailPanel;
  }

  public ServerConnection getServerConnection()
  {
    return _serverConnection;
  }

  public void setServerConnection(ServerConnection serverConnection)
  {
    this._serverConnection = serverConnection;
  }

  public synchronized ClientPrintJob getPrintJob()
  {
    return _printJob;
  }

  public synchronized void setPrintJob(ClientPrintJob printJob)
  {
    this._printJob = printJob;
  }

  private JRadioButton getUserAccountOption()
  {
    if (_userAccountOption == null)
    {
      _userAccountOption = new JRadioButton();
      _userAccountOption.setText("[Charge to my personal user account]");
      _userAccountOption.addItemListener(e -> {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
          logger.debug("Select personal account option");
          enableOKButtonIfAllowed();
        }
      });
    }
    return _userAccountOption;
  }

  protected void enableOKButtonIfAllowed()
  {
    boolean enabled = true;
    if (getUserAccountOption().isSelected())
    {
      enabled = true;
    }
    else if (getAccountWithPinOption().isSelected())
    {
      enabled = getAccountPinTextField().getPassword().length > 0;
    }
    else if (getAccountListOption().isSelected())
    {
      enabled = getAccountListCombo().getSelectedIndex() > 0;
    }
    else if (getAnotherUserAccountOption().isSelected())
    {
      enabled = StringUtils.isNotBlank(getOtherUserTextField().getText())
          && getOtherPasswordTextField().getPassword().length > 0;
    }

    if (logger.isDebugEnabled())
    {
      logger.debug("Print button enabled: " + enabled);
    }
    getOkButton().setEnabled(enabled);
  }

  /**
   * This method initializes accountWithPinPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getAccountWithPinPanel()
  {
    if (_accountWithPinPanel == null)
    {
      GridBagConstraints pinFieldConstraints = new GridBagConstraints();
      pinFieldConstraints.gridy = 2;
      pinFieldConstraints.insets = new Insets(0, 0, 5, 5);
      pinFieldConstraints.anchor = GridBagConstraints.WEST;
      pinFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
      pinFieldConstraints.weightx = 1.0D;
      pinFieldConstraints.gridx = 1;
      GridBagConstraints pinLabelConstraints = new GridBagConstraints();
      pinLabelConstraints.gridx = 0;
      pinLabelConstraints.insets = new Insets(0, 0, 5, 5);
      pinLabelConstraints.anchor = GridBagConstraints.EAST;
      pinLabelConstraints.weightx = 0.10D;
      pinLabelConstraints.gridy = 2;
      _accountPinLabel = new JLabel();
      _accountPinLabel.setText("[Account pin]");
      _accountPinLabel.setPreferredSize(new java.awt.Dimension(75, 16));
      _accountPinLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      GridBagConstraints pinOptionConstraints = new GridBagConstraints();
      pinOptionConstraints.gridy = 1;
      pinOptionConstraints.fill = GridBagConstraints.NONE;
      pinOptionConstraints.anchor = GridBagConstraints.WEST;
      pinOptionConstraints.gridwidth = 2;
      pinOptionConstraints.gridx = 0;

      _accountWithPinPanel = new JPanel();
      _accountWithPinPanel.setLayout(new GridBagLayout());
      _accountWithPinPanel.add(getAccountWithPinOption(),
          pinOptionConstraints);
      _accountWithPinPanel
          .add(_accountPinLabel, pinLabelConstraints);
      _accountWithPinPanel.add(getAccountPinTextField(),
          pinFieldConstraints);
    }
    return _accountWithPinPanel;
  }

  /**
   * This method initializes accountWithPinOption
   * 
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getAccountWithPinOption()
  {
    if (_accountWithPinOption == null)
    {
      _accountWithPinOption = new JRadioButton();
      _accountWithPinOption.setText("[Charge to account with pin]");
      _accountWithPinOption.addItemListener(e -> {
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
          logger.debug("Select account with PIN option");
          enableOKButtonIfAllowed();
          _accountPinTextField.setEnabled(true);
          _accountPinTextField.requestFocus();
        }
        else
        {
          _accountPinTextField.setEnabled(false);
        }
      });
    }
    return _accountWithPinOption;
  }

  /**
   * This method initializes accountPinTextField
   * 
   * @return javax.swing.JPasswordField
   */
  private JPasswordField getAccountPinTextField()
  {
    if (_accountPinTextField == null)
    {
      _accountPinTextField = new JPasswordField();
      _accountPinTextField.setEnabled(false);
      _accountPinTextField.getDocument().addDocumentListener(
          new DocumentListener()
          {
            public void insertUpdate(DocumentEvent e)
            {
              enableOKButtonIfAllowed();
            }

            public void removeUpdate(DocumentEvent e)
            {
              enableOKButtonIfAllowed();
            }

            public void changedUpdate(DocumentEvent e)
            {
              enableOKButtonIfAllowed();
            }
          });
    }
    return _accountPinTextField;
  }

  /**
   * This method initializes otherUserTextField
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getOtherUserTextField()
  {
    if (_otherUserTextField == null)
    {
      _otherUserTextField = new JTextField();
      _otherUserTextField.setEnabled(false);
      _otherUserTextField.getDocument().addDocumentListener(
          new DocumentListener()
          {
            public void insertUpdate(DocumentEvent e)
            {
              enableOKButtonIfAllowed();
            }

            public void removeUpdate(DocumentEvent e)
            {
              enableOKButtonIfAllowed();
            }

            public void changedUpdate(DocumentEvent e)
            {
              enableOKButtonIfAllowed();
            }
          });
    }
    return _otherUserTextField;
  }

  /**
   * This method initializes otherPasswordTextField
   * 
   * @return javax.swing.JPasswordField
   */
  private JPasswordField getOtherPasswordTextField()
  {
    if (_otherPasswordTextField == null)
    {
      _otherPasswordTextField = new JPasswordField();
      _otherPasswordTextField.setEnabled(false);
      _otherPasswordTextField.getDocument().addDocumentListener(
          new DocumentListener()
          {

            public void insertUpdate(DocumentEvent e)
            {
              enableOKButtonIfAllowed();
            }

            public void removeUpdate(DocumentEvent e)
            {
              enableOKButtonIfAllowed();
            }

            public void changedUpdate(DocumentEvent e)
            {
              enableOKButtonIfAllowed();
            }
          });
    }
    return _otherPasswordTextField;
  }

  private static String getMessage(String key, String... args)
  {
    String fullKey = "SelectAccount." + key;
    return Messages.getString(UserClient.class, fullKey, args);
  }

  private JPanel getTitleBanner()
  {
    if (_titleBanner == null)
    {
      GridBagConstraints bannerDescConstraints = new GridBagConstraints();
      bannerDescConstraints.gridx = 1;
      bannerDescConstraints.gridwidth = 2;
      bannerDescConstraints.gridheight = 1;
      bannerDescConstraints.anchor = java.awt.GridBagConstraints.WEST;
      bannerDescConstraints.insets = new Insets(0, 20, 0, 5);
      bannerDescConstraints.gridy = 1;
      _bannerDescLabel = new JLabel();
      _bannerDescLabel.setText("[description]");
      _bannerDescLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN,
          13));
      GridBagConstraints bannerTitleConstraints = new GridBagConstraints();
      bannerTitleConstraints.gridx = 1;
      bannerTitleConstraints.weightx = 1.0;
      bannerTitleConstraints.insets = new Insets(10, 10, 0, 0);
      bannerTitleConstraints.anchor = java.awt.GridBagConstraints.WEST;
      bannerTitleConstraints.gridy = 0;
      _bannerTitleLabel = new JLabel();
      _bannerTitleLabel.setText("[title]");
      _bannerTitleLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD,
          12));
      GridBagConstraints linkConstraints = new GridBagConstraints();
      linkConstraints.gridx = 2;
      linkConstraints.fill = java.awt.GridBagConstraints.NONE;
      linkConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
      linkConstraints.weightx = 0.0D;
      linkConstraints.insets = new Insets(5, 0, 0, 5);
      linkConstraints.gridy = 0;
      _linkLabel = new BrowserLinkLabel();
      _linkLabel.setText("[link goes here]");
      _linkLabel.setForeground(java.awt.Color.gray);
      _linkLabel.setLinkURL("http://www.printclient.example");
      GridBagConstraints logoConstraints = new GridBagConstraints();
      logoConstraints.gridx = 0;
      logoConstraints.insets = new Insets(5, 5, 5, 0);
      logoConstraints.gridheight = 2;
      logoConstraints.gridy = 0;
      _logoImage = new JLabel();
      _logoImage.setText("");
      ImageIcon orig = new ImageIcon(
          getClass().getResource("images/client-icon-64.png"));
      Image scaledImage = orig.getImage().getScaledInstance(48, 48,
          Image.SCALE_SMOOTH);
      _logoImage.setIcon(new ImageIcon(scaledImage));
      _titleBanner = new JPanel();
      _titleBanner.setLayout(new GridBagLayout());
      _titleBanner.setBackground(java.awt.Color.white);
      _titleBanner.add(_logoImage, logoConstraints);
      _titleBanner.add(_linkLabel, linkConstraints);
      _titleBanner.add(_bannerTitleLabel, bannerTitleConstraints);
      _titleBanner.add(_bannerDescLabel, bannerDescConstraints);
    }
    return _titleBanner;
  }

  /**
   * This method initializes accountListPanel
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getAccountListPanel()
  {
    if (_accountListPanel == null)
    {
      GridBagConstraints accountListComboConstraints = new GridBagConstraints();
      accountListComboConstraints.fill = GridBagConstraints.HORIZONTAL;
      accountListComboConstraints.gridy = 1;
      accountListComboConstraints.weightx = 1.0D;
      accountListComboConstraints.insets = new Insets(0, 0, 5, 5);
      accountListComboConstraints.gridx = 1;
      GridBagConstraints accountListLabelConstraints = new GridBagConstraints();
      accountListLabelConstraints.gridx = 0;
      accountListLabelConstraints.anchor = GridBagConstraints.EAST;
      accountListLabelConstraints.weightx = 0.10D;
      accountListLabelConstraints.insets = new Insets(0, 0, 5, 5);
      accountListLabelConstraints.gridy = 1;
      _accountListLabel = new JLabel();
      _accountListLabel.setText("[Account List]");
      _accountListLabel.setPreferredSize(new java.awt.Dimension(75, 16));
      _accountListLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      GridBagConstraints accountListOptionConstraints = new GridBagConstraints();
      accountListOptionConstraints.gridx = 0;
      accountListOptionConstraints.fill = GridBagConstraints.NONE;
      accountListOptionConstraints.weightx = 0.0D;
      accountListOptionConstraints.anchor = GridBagConstraints.WEST;
      accountListOptionConstraints.insets = new Insets(0, 0, 0, 0);
      accountListOptionConstraints.gridwidth = 2;
      accountListOptionConstraints.gridy = 0;
      _accountListPanel = new JPanel();
      _accountListPanel.setLayout(new GridBagLayout());
      _accountListPanel.add(getAccountListOption(),
          accountListOptionConstraints);
      _accountListPanel.add(_accountListLabel,
          accountListLabelConstraints);
      _accountListPanel.add(getAccountListCombo(),
          accountListComboConstraints);
    }
    return _accountListPanel;
  }

  /**
   * This method initializes accountListOption
   * 
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getAccountListOption()
  {
    if (_accountListOption == null)
    {
      _accountListOption = new JRadioButton();
      _accountListOption.setText("[Charge to account selected from list]");
      _accountListOption.addItemListener(e -> {
        if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
        {
          logger.debug("Select account list option");
          _accountListCombo.setEnabled(true);
          _accountListCombo.requestFocus();
          if (_accountListCombo.getItemCount() > 1)
          {
            enableOKButtonIfAllowed();
          }
          else
          {
            getOkButton().setEnabled(false);
          }
        }
        else
        {
          _accountListCombo.setEnabled(false);
        }
      });
    }
    return _accountListOption;
  }

  /**
   * This method initializes accountListCombo
   * 
   * @return javax.swing.JComboBox
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private JComboBox getAccountListCombo()
  {
    if (_accountListCombo == null)
    {
      _accountListCombo = new DisabledComboBox(
          new AccountDisabledTester());
      _accountListCombo.setEnabled(false);
      _accountListCombo.setPreferredSize(new java.awt.Dimension(11, 22));
      _accountListCombo.addActionListener(e -> {
        enableOKButtonIfAllowed();
      });
    }
    return _accountListCombo;
  }

  private JCheckBox getApplyToAllInQueue()
  {
    if (_applyToAllInQueue == null)
    {
      _applyToAllInQueue = new JCheckBox();
      _applyToAllInQueue
          .setText("[apply to all documents in queue (Jobs: ?)]");
    }
    return _applyToAllInQueue;
  }

  /**
   * Selects the best print option for the selected deviced. First checks to see
   * if the user has specified the default preferred option otherwise defaults
   * to the previously selected option.
   * 
   * @param clientConfig
   */
  private void selectBestPrintOption(UserClientConfig clientConfig)
  {

    getPrintOptionPanel().requestFocus();

    ChargeToAccountType defaultSelectedOption = clientConfig
        .getDefaultSelectedOption();
    if (defaultSelectedOption != null)
    {
      switch (defaultSelectedOption)
      {
        case PersonalAccount:
          if(getMainPanel().isAncestorOf(getUserAccountOption()))
            getUserAccountOption().doClick();
          break;
        case AccountFromList:
          if(getMainPanel().isAncestorOf(getAccountListOption()))
          getAccountListOption().doClick();
          break;
        case AccountWithPin:
          if(getMainPanel().isAncestorOf(getAccountWithPinOption()))
          getAccountWithPinOption().doClick();
          break;
        case OtherUser:
          if(getMainPanel().isAncestorOf(getAnotherUserAccountOption()))
          getAnotherUserAccountOption().doClick();
          break;
        default:
          break;
      }
    }
    else if (StringUtils.isNotBlank(clientConfig.getServerUserConfig()
            .getDefaultSharedAccountName()))
    {
      if(getMainPanel().isAncestorOf(getAccountListOption()))
      getAccountListOption().doClick();
    }
    else
    {
      ClientPopupInfo lastPopupSelection = clientConfig.getLastPopupSelection();
      if (lastPopupSelection != null)
      {
        switch (lastPopupSelection.getChargeToAccountType())
        {
          case PersonalAccount:
            if(getMainPanel().isAncestorOf(getUserAccountOption()))
            getUserAccountOption().doClick();
            break;
          case AccountFromList:
            if(getMainPanel().isAncestorOf(getAccountListOption()))
            getAccountListOption().doClick();
            break;
          case AccountWithPin:
            if(getMainPanel().isAncestorOf(getAccountWithPinOption())){
              getAccountWithPinOption().doClick();
              _accountPinTextField.setText(lastPopupSelection.getAccountPin());
            }
            break;
          case OtherUser:
            if(getMainPanel().isAncestorOf(getAnotherUserAccountOption())){
              getAnotherUserAccountOption().doClick();
              _otherUserTextField.setText(lastPopupSelection.getUserName());
            }
            break;
          default:
            break;
        }
      }
    }

    // User may have a default account PIN
    if (clientConfig.getDefaultSelectedAccountPin() != null)
    {
      _accountPinTextField.setText(clientConfig.getDefaultSelectedAccountPin());
    }
    
    //If only one option remains then make sure that the focus is set to the corresponding field
    if (getPrintOptionPanel().getComponentCount() == 1){
      if (getAccountWithPinOption().isSelected())
      {
        getAccountPinTextField().requestFocus();
      }
      else if (getAnotherUserAccountOption().isSelected())
      {
        getOtherUserTextField().requestFocus();
      }
    }
  }

}
