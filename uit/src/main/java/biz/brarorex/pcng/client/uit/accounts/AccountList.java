/*
 * Swing panel that shows accounts in a table with account, code and preferred columns, under a
 * quick-find field and a remember-search checkbox. Each edit in the field schedules a filter 500
 * ms later on a daemon Timer. That task hands the work back to the event thread, where it filters
 * AccountListTableModel and selects the best matching row. Static fields keep the last search
 * text, the remember flag and the last selected account id across panels, so a new panel restores
 * them. Edits are ignored until loadData has run.
 */
package biz.brarorex.pcng.client.uit.accounts;

import biz.brarorex.pcng.common.ClientAccount;
import biz.brarorex.pcng.util.Messages;
import biz.brarorex.pcng.util.swing.EnhancedTextField;
import biz.brarorex.pcng.util.swing.EnterFilteringInputMap;

import com.google.common.base.Stopwatch;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountList extends JPanel implements FocusListener {

    private static final Logger logger = LoggerFactory.getLogger(AccountList.class);

    // Column indexes
    protected static final int COL_IDX_ACCOUNT = 0;

    protected static final int COL_IDX_CODE = 1;

    protected static final int COL_IDX_PREFERRED = 2;

    /**
     * The account renderer puts this before the sub name, so sub accounts appear indented under
     * their parent row.
     */
    private static final String INDENT_SPACE = "    ";

    private static final int MAX_QUICK_FIND_LENGTH = 255;

    private static final int PREF_WIDTH = 400;

    private static final int COL_MIN_WIDTH_ACCOUNT = 100;

    private static final int COL_MAX_WIDTH_ACCOUNT = 400;

    private static final int COL_MIN_WIDTH_CODE = 100;

    private static final int COL_MAX_WIDTH_CODE = 133;

    private static final int COL_WIDTH_PREFERRED = 80;

    /**
     * Shared by every AccountList. Each filter run overwrites it, and the constructor puts it back
     * into the field only when remember-search is ticked.
     */
    private static String s_lastSearch = "";

    private static boolean s_rememberLastSearch = true;

    /**
     * Id of the last enabled account the user selected. A value of -1 means none, and
     * selectLastSelectedAccount only searches for it when it is above zero.
     */
    private static long s_lastSelection = -1;

    private final JTable _table;

    private final AccountListTableModel _tableModel;

    private JTextField _quickFind;

    private JCheckBox _rememberSearch;

    /**
     * Set at the end of loadData. Until then the quick-find listener returns without scheduling a
     * filter.
     */
    private boolean _dataLoaded;

    private final boolean _showCode;

    public AccountList(boolean showCode) {
        super();
        _showCode = showCode;

        _tableModel = new AccountListTableModel();
        _table = new JTable(_tableModel);
        EnterFilteringInputMap.applyToComponent(_table);

        // init components
        _quickFind = getQuickFindTextField();
        // Both getters assign their field as well as returning it. layoutComponents needs both
        // fields to be non-null.
        _rememberSearch = getRememberSearchCheckBox();

        layoutComponents();
        _rememberSearch.setSelected(s_rememberLastSearch);

        // This text is set before any data is loaded, so the document listener ignores it.
        // loadData then applies it as the initial filter.
        if (_rememberSearch.isSelected()) {
            _quickFind.setText(s_lastSearch);
        }

        _table.getSelectionModel().addListSelectionListener(e -> {
            ClientAccount a = getSelectedAccount();

            // Only enabled accounts are remembered, so the loading row and placeholder parents
            // never become the row to restore.
            if (a != null && !a.isDisabled()) {
                s_lastSelection = a.getAccountId();
            }
        });

        // Only the view column is removed; the model keeps three columns. Model calls such as
        // getValueAt(i, COL_IDX_ACCOUNT) still use these indexes. No row sorter is installed, so
        // model row i is also view row i.
        if (!_showCode) {
            TableColumnModel colModel = _table.getColumnModel();
            colModel.removeColumn(colModel.getColumn(COL_IDX_CODE));
        }

        // Focus given to the panel itself is passed on to the quick-find field in focusGained.
        addFocusListener(this);
        setFocusable(true);
    }

    public void loadData(final List<ClientAccount> accounts, AccountIdListModel preferredAccounts) {

        Stopwatch stopwatch = Stopwatch.createStarted();
        // The current quick-find text is used as the initial filter, so a remembered search is
        // applied to the new data right away.
        _tableModel.loadData(accounts, preferredAccounts, _quickFind.getText());

        // The selection is restored before _dataLoaded is set, while quick-find edits are still
        // being ignored.
        selectLastSelectedAccount();

        _dataLoaded = true;

        logger.debug("Loading {} accounts in AccountList took {} ms", accounts.size(), stopwatch.elapsed(TimeUnit.MILLISECONDS));
    }

    private void layoutComponents() {
        _table.setPreferredScrollableViewportSize(new Dimension(PREF_WIDTH, 50));
        _table.setShowVerticalLines(false);
        _table.setShowHorizontalLines(false);
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // This must run before the constructor removes the code column: it reads the preferred
        // column at model index 2, which would not exist in a two-column view.
        initColumnSizes(_table);

        DefaultTableCellRenderer accountRenderer = new DefaultTableCellRenderer() {
            @Override
            public void setValue(Object value) {
                super.setValue(value);

                if (value instanceof ClientAccount) {
                    ClientAccount ca = (ClientAccount) value;

                    // Disabled accounts are drawn greyed. Parent rows show the parent name flush
                    // left, and other rows show the indented sub name.
                    setEnabled(!ca.isDisabled());

                    if (ca.isParent()) {
                        setText(ca.getParentName());
                    }
                    else {
                        setText(INDENT_SPACE + ca.getSubName());
                    }
                }
            }
        };

        // The column is found by its header text, so this string must equal the model's
        // getColumnName for the account column, or JTable.getColumn throws
        // IllegalArgumentException.
        TableColumn accountCol = _table.getColumn(Messages.getString(this.getClass(), "Common.HEADING_ACCOUNT"));
        accountCol.setCellRenderer(accountRenderer);

        JScrollPane scrollPane = new JScrollPane(_table);
        scrollPane.getViewport().setBackground(_table.getBackground());
        scrollPane.setOpaque(false);

        _rememberSearch.setOpaque(false);

        // Row 1 holds the label, a field that takes the spare width, and the checkbox. Row 3 holds
        // the table, which spans all five columns and takes the spare height.
        FormLayout layout = new FormLayout("pref, 4dlu, pref:grow, 4dlu, pref", "pref, 4dlu, pref:grow");
        PanelBuilder builder = new PanelBuilder(layout, this);
        CellConstraints cc = new CellConstraints();

        builder.setBorder(Borders.createEmptyBorder("4dlu, 4dlu, 4dlu, 4dlu"));
        builder.addLabel(Messages.getString(this.getClass(), "AccountList.SEARCH"), cc.xy(1, 1));
        builder.add(_quickFind, cc.xy(3, 1));
        builder.add(_rememberSearch, cc.xy(5, 1));
        builder.add(scrollPane, cc.xyw(1, 3, 5, CellConstraints.FILL, CellConstraints.FILL));

    }

    /**
     * Attempts to find the last selected account in the remaining unfiltered
     * list.
     *
     */
    private void selectLastSelectedAccount() {
        AccountListTableModel model = (AccountListTableModel) _table.getModel();
        int rowCount = model.getRowCount();
        int i;

        if (rowCount < 1) {
            return;
        }

        // If the remembered id is not among the displayed rows, or none is set, control falls
        // through to the best match for the current search text.
        if (s_lastSelection > 0) {
            for (i = 0; i < rowCount; i++) {
                ClientAccount ca = (ClientAccount) model.getValueAt(i, COL_IDX_ACCOUNT);

                if (ca != null && ca.getAccountId() == s_lastSelection) {
                    // Found the row to select
                    _table.changeSelection(i, COL_IDX_ACCOUNT, false, false);
                    return;
                }
            }
        }

        // Otherwise select the best match for the current quick find text
        selectBestMatchingAccount(_quickFind.getText());
    }

    public void selectPersonalAccount() {
        // Clearing the remembered id makes selection use the best match. With an empty search that
        // is the first enabled row, which is the personal account (id -1) when it is present and
        // enabled, because sorting puts it first.
        s_lastSelection = -1;
        selectLastSelectedAccount();
    }

    /**
     * Attempts to find a matching account in the account list
     *
     * @param name
     */
    public void selectAccountByName(String name) {
        logger.debug("Attempting to pre-select account by name: {}", name);
        AccountListTableModel model = (AccountListTableModel) _table.getModel();
        int rowCount = model.getRowCount();
        int i;

        if (rowCount < 1) {
            return;
        }

        // Matching is an exact, case-sensitive comparison with the display name. A blank name, or
        // no match, leaves the selection as it was.
        if (StringUtils.isNotBlank(name)) {
            for (i = 0; i < rowCount; i++) {
                ClientAccount ca = (ClientAccount) model.getValueAt(i, COL_IDX_ACCOUNT);

                if (ca != null && ca.getDisplayName().equals(name)) {
                    logger.debug("Found matching account, and will preselect");
                    // Found the account name
                    _table.changeSelection(i, COL_IDX_ACCOUNT, false, false);
                    return;
                }
            }
        }
    }

    /**
     * Generic matching of an account
     *
     * @param filter
     *
     */
    private void selectBestMatchingAccount(String filter) {
        // Only the first 25 rows are scanned, so the cost per keystroke stays bounded however many
        // accounts are loaded.
        final int MAX_SCAN = 25;
        int firstActive = -1;
        int firstMatch = -1;
        int firstLeadingMatch = -1;

        filter = StringUtils.trimToEmpty(filter).toLowerCase();

        AccountListTableModel model = (AccountListTableModel) _table.getModel();
        if (model.getRowCount() < 1) {
            return;
        }

        // Priority runs from a row starting with the filter, to a row containing it, to the first
        // enabled row, to row 0. For example, with filter "ac" and rows Bank, Jackson, Acme (codes
        // not matching), row 1 is the first match, but Acme at row 2 starts with "ac" and is
        // chosen.
        int max = model.getRowCount() > MAX_SCAN ? MAX_SCAN : model.getRowCount();

        for (int i = 0; i < max; i++) {
            ClientAccount ca = (ClientAccount) model.getValueAt(i, COL_IDX_ACCOUNT);

            if (ca != null && !ca.isDisabled()) {

                if (firstActive == -1) {
                    firstActive = i;
                }

                if (firstMatch == -1 && accountMatchesFilter(ca, filter, false)) {
                    firstMatch = i;
                }

                // A leading match is also a containing match, so once the loop breaks, firstMatch
                // is never after firstLeadingMatch.
                if (accountMatchesFilter(ca, filter, true)) {
                    firstLeadingMatch = i;
                    break;
                }
            }
        }

        if (firstLeadingMatch >= 0) {
            _table.changeSelection(firstLeadingMatch, COL_IDX_ACCOUNT, false, false);
        }
        else if (firstMatch >= 0) {
            _table.changeSelection(firstMatch, COL_IDX_ACCOUNT, false, false);
        }
        else if (firstActive >= 0) {
            _table.changeSelection(firstActive, COL_IDX_ACCOUNT, false, false);
        }
        else {
            // Every scanned row is disabled or null, for example the single loading row, so row 0
            // is selected anyway.
            _table.changeSelection(0, COL_IDX_ACCOUNT, false, false);
        }
    }

    /**
     * Checks whether the parent name, sub name or code of the account contains
     * (or, if leadingOnly, starts with) the lower case filter.
     */
    private boolean accountMatchesFilter(ClientAccount ca, String filter, boolean leadingOnly) {
        if (ca == null) {
            return false;
        }
        // The filter is expected already trimmed and lower-cased. With an empty filter every
        // account matches in both modes. The parent name, sub name and code must be non-null, or
        // toLowerCase throws.
        if (leadingOnly) {
            return ca.getParentName().toLowerCase().startsWith(filter) || ca.getSubName().toLowerCase().startsWith(filter)
                            || ca.getFullPin().toLowerCase().startsWith(filter);
        }
        else {
            return ca.getParentName().toLowerCase().contains(filter) || ca.getSubName().toLowerCase().contains(filter)
                            || ca.getFullPin().toLowerCase().contains(filter);
        }
    }

    public ClientAccount getSelectedAccount() {
        AccountListTableModel model = (AccountListTableModel) _table.getModel();

        int row = _table.getSelectedRow();

        // getSelectedRow is -1 when nothing is selected, and then null is returned.
        if (row >= 0) {
            return (ClientAccount) model.getValueAt(row, COL_IDX_ACCOUNT);
        }
        return null;
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        _table.getSelectionModel().addListSelectionListener(listener);
    }

    public void initColumnSizes(JTable table) {
        // Account Column
        table.getColumnModel().getColumn(COL_IDX_ACCOUNT).setMinWidth(COL_MIN_WIDTH_ACCOUNT);
        table.getColumnModel().getColumn(COL_IDX_ACCOUNT).setMaxWidth(COL_MAX_WIDTH_ACCOUNT);

        // Code Column
        if (_showCode) {
            table.getColumnModel().getColumn(COL_IDX_CODE).setMinWidth(COL_MIN_WIDTH_CODE);
            table.getColumnModel().getColumn(COL_IDX_CODE).setMaxWidth(COL_MAX_WIDTH_CODE);
        }
        else {
            // When the code column is hidden, it also gets zero width here.
            table.getColumnModel().getColumn(COL_IDX_CODE).setMinWidth(0);
            table.getColumnModel().getColumn(COL_IDX_CODE).setMaxWidth(0);
        }

        // Preferred Column
        table.getColumnModel().getColumn(COL_IDX_PREFERRED).setMinWidth(COL_WIDTH_PREFERRED);
        table.getColumnModel().getColumn(COL_IDX_PREFERRED).setMaxWidth(COL_WIDTH_PREFERRED);
        // The preferred checkbox column is fixed at 80 pixels and cannot be resized.
        table.getColumnModel().getColumn(COL_IDX_PREFERRED).setResizable(false);
    }

    private JCheckBox getRememberSearchCheckBox() {
        if (_rememberSearch == null) {
            _rememberSearch = new JCheckBox(Messages.getString(this.getClass(), "AccountList.REMEMBER"));
            _rememberSearch.setSelected(s_rememberLastSearch);

            // Every state change updates the shared flag, so the choice carries over to panels
            // created later.
            _rememberSearch.addChangeListener(e -> s_rememberLastSearch = _rememberSearch.isSelected());
        }
        return _rememberSearch;
    }

    private JTextField getQuickFindTextField() {
        if (_quickFind == null) {
            _quickFind = new EnhancedTextField(MAX_QUICK_FIND_LENGTH);

            DocumentListener documentListener = new DocumentListener() {

                // A daemon timer, so its thread does not keep the JVM alive. Each quick-find field
                // gets its own timer.
                final Timer _searchDelayTimer = new Timer(true);

                TimerTask _searchTask;

                @Override
                public void insertUpdate(DocumentEvent e) {
                    doChange(e);
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    doChange(e);
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    doChange(e);
                }

                // Debounce: each edit cancels the pending task and schedules a new one 500 ms
                // ahead, so typing "abc" quickly filters only once, with the final text.
                private void doChange(DocumentEvent e) {
                    // Avoids the search thread from applying the filter before we
                    // loaded the data.
                    if (!_dataLoaded) {
                        return;
                    }

                    // The lock on the panel is shared with the task's reset on the event thread,
                    // so scheduling and clearing _searchTask do not interleave.
                    synchronized (AccountList.this) {
                        if (_searchTask != null) {
                            _searchTask.cancel();
                            _searchTask = null;
                        }

                        _searchTask = new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask.run executes on the timer thread. invokeLater moves
                                // the model change and the selection onto the Swing event thread.
                                SwingUtilities.invokeLater(() -> {
                                    TableModel model = _table.getModel();

                                    if (model instanceof AccountListTableModel) {
                                        ((AccountListTableModel) model).applyFilter(_quickFind.getText());
                                        selectBestMatchingAccount(_quickFind.getText());
                                    }

                                    // The text is stored whether or not remember-search is ticked;
                                    // the constructor only restores it when the flag is set.
                                    s_lastSearch = _quickFind.getText();

                                    synchronized (AccountList.this) {
                                        _searchTask = null;
                                    }
                                });
                            }
                        };

                        _searchDelayTimer.schedule(_searchTask, 500);
                    }

                }
            };

            _quickFind.getDocument().addDocumentListener(documentListener);
        }
        return _quickFind;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Send focus to the quick find component
        _quickFind.requestFocusInWindow();

    }

    @Override
    public void focusLost(FocusEvent e) {
        // not important
    }

    public void dispose() {
        // Hands the release of the loaded accounts to the table model, which leaves the table with
        // no rows.
        _tableModel.dispose();
    }

}
