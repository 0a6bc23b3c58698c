/*
 * Table model behind AccountList. It keeps the full sorted account list and a displayed list that
 * is either that full list or a filtered copy, shown as account, code and preferred columns.
 * loadData sorts the accounts, adds disabled placeholder parents for sub accounts whose parent row
 * is absent, and then builds the displayed list from the initial filter. Preferred flags are read
 * from and written to the AccountIdListModel passed in, whose own listeners hear of each toggle.
 * Before loadData, one disabled "loading" row is shown.
 */
package biz.brarorex.pcng.client.uit.accounts;

import biz.brarorex.pcng.common.ClientAccount;
import biz.brarorex.pcng.util.Messages;

import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AccountListTableModel extends AbstractTableModel {

    private static final Logger logger = LoggerFactory.getLogger(AccountListTableModel.class);

    /**
     * This is the caller's list itself, sorted and extended with placeholders in place.
     */
    private List<ClientAccount> _allAccounts;

    /**
     * Either the same list as _allAccounts, when the filter is blank, or _filteredAccounts.
     */
    private List<ClientAccount> _displayedAccounts;

    /**
     * A reused buffer that each filter run clears and refills.
     */
    private final List<ClientAccount> _filteredAccounts = new ArrayList<>();

    private AccountIdListModel _preferredAccounts;

    public AccountListTableModel() {
        super();
        ClientAccount ca = new ClientAccount(1);
        // Disabled, so the loading row cannot be edited and is skipped when choosing a row to
        // select.
        ca.setDisabled(true);
        ca.setParentName(Messages.getString(this.getClass(), "Common.LOADING"));

        _displayedAccounts = new ArrayList<>(1);
        _displayedAccounts.add(ca);

        // Gives the preferred column something to query before loadData, so that column reads
        // false for the loading row.
        _preferredAccounts = new AccountIdListModel("");
    }

    public void dispose() {
        _allAccounts = new ArrayList<>();
        // Both lists point at one new empty list, so the table then has zero rows.
        _displayedAccounts = _allAccounts;
        _filteredAccounts.clear();
    }

    public void loadData(List<ClientAccount> accounts, AccountIdListModel preferredAccounts, String initialFilter) {
        // The passed list is sorted and may have placeholders added, so the caller's list has to
        // accept changes.
        _allAccounts = accounts;

        // Sort out the accounts by parent / name
        sortAccounts(_allAccounts);

        // Add place holder parents to the account list where the parent account wasn't sent down
        // from the server...
        String currentParent = "";
        List<ClientAccount> placeHolderParents = new ArrayList<>();
        // Walks the sorted list. A non-parent whose parent name differs from the last parent seen
        // gets one placeholder. For example, [A, A/x, B/y, B/z] with no parent row for B gets one
        // placeholder B.
        for (ClientAccount ca : _allAccounts) {
            if (ca.isParent()) {
                currentParent = ca.getParentName();
            }
            else {
                // Not a parent
                if (!ca.getParentName().equals(currentParent)) {
                    // Master account not found!
                    ClientAccount placeHolder = new ClientAccount(-9999);
                    placeHolder.setDisabled(true);
                    placeHolder.setParentName(ca.getParentName());
                    // With an empty sub name, the placeholder sorts ahead of the other entries
                    // under its parent name when the list is re-sorted.
                    placeHolder.setSubName("");
                    placeHolderParents.add(placeHolder);
                    currentParent = ca.getParentName();
                }
            }
        }
        if (placeHolderParents.size() > 0) {
            logger.debug("Added {} place holder parent account. Resorting.", placeHolderParents.size());
            _allAccounts.addAll(placeHolderParents);
            sortAccounts(_allAccounts);
        }

        // A reference, not a copy, so preferred toggles change the caller's AccountIdListModel and
        // fire its events.
        _preferredAccounts = preferredAccounts;

        // Finally apply a filter
        buildFilteredAccounts(initialFilter);
        fireTableDataChanged();
    }

    /**
     * Sorts account by parent/sub
     */
    private void sortAccounts(List<ClientAccount> accounts) {

        Stopwatch stopwatch = Stopwatch.createStarted();

        Collections.sort(accounts, (c1, c2) -> {
            // Personal accounts (id -1) go first. All others are ordered by parent name, then sub
            // name, ignoring case.
            if (c1.getAccountId() == -1) {
                return -1; // Personal accounts on top
            }
            if (c2.getAccountId() == -1) {
                return 1; // Personal accounts on top
            }
            int r = c1.getParentName().compareToIgnoreCase(c2.getParentName());
            if (r == 0) {
                r = c1.getSubName().compareToIgnoreCase(c2.getSubName());
            }
            return r;
        });

        logger.debug("Sorting {} accounts took {} ms", accounts.size(), stopwatch.elapsed(TimeUnit.MILLISECONDS));
    }

    @Override
    public String getColumnName(int column) {
        if (column == AccountList.COL_IDX_ACCOUNT) {
            return Messages.getString(this.getClass(), "Common.HEADING_ACCOUNT");
        }
        if (column == AccountList.COL_IDX_CODE) {
            return Messages.getString(this.getClass(), "Common.HEADING_CODE");
        }
        if (column == AccountList.COL_IDX_PREFERRED) {
            return Messages.getString(this.getClass(), "Common.HEADING_PREFERRED");
        }
        throw new IllegalArgumentException("Unexpected column index");
    }

    public void applyFilter(String filter) {
        buildFilteredAccounts(filter);
        fireTableDataChanged();
    }

    /**
     * A matching parent brings in its whole branch. A matching sub under a non-matching parent
     * brings in its parent once and then itself. For example, with filter "ox" and Fox{a, b},
     * Bear{Box, Cat}, the result is Fox, a, b, Bear, Box.
     */
    private void buildFilteredAccounts(String filter) {
        if (_allAccounts == null) {
            return;
        }

        Stopwatch stopwatch = Stopwatch.createStarted();
        logger.debug("Filter: {}", filter);

        ClientAccount currentParent = null;
        // Initialise to true which handles the situation whereby we didn't load in all the
        // accounts from the server and have missed out a master account entry.
        boolean currentParentMatched = true;

        String filterLC = StringUtils.trimToEmpty(filter).toLowerCase();

        _filteredAccounts.clear();

        if (StringUtils.isEmpty(filterLC)) {
            // blank filter so we can just return all accounts
            _displayedAccounts = _allAccounts;
        }
        else {
            // Otherwise we need to filter through all the parent/subs and determine which
            // actually match and add them into the displayed list

            for (ClientAccount ca : _allAccounts) {
                if (ca.isParent()) {

                    currentParent = ca;

                    if (accountMatchesFilter(ca, filterLC)) {
                        // Parent account is matching so will return whole sub branch
                        _filteredAccounts.add(ca);
                        currentParentMatched = true;
                    }
                    else {
                        currentParentMatched = false;
                    }
                }
                else {
                    // This is a subaccount
                    if (currentParentMatched) {
                        // The parent matched, put all subaccounts in
                        _filteredAccounts.add(ca);
                    }
                    else if (accountMatchesFilter(ca, filterLC)) {
                        // The parent didn't match, but the sub is so add the sub and its parent
                        if (currentParent != null) {
                            _filteredAccounts.add(currentParent);
                            // Cleared after being added, so a parent with several matching subs
                            // appears only once.
                            currentParent = null;
                        }

                        _filteredAccounts.add(ca);
                    }
                }
            }

            _displayedAccounts = _filteredAccounts;
        }

        logger.debug("Filter '{}' took: {} ms", filter, stopwatch.elapsed(TimeUnit.MILLISECONDS));
    }

    private boolean accountMatchesFilter(ClientAccount ca, String filter) {
        return ca.getParentName().toLowerCase().contains(filter) || ca.getSubName().toLowerCase().contains(filter)
                        || ca.getFullPin().toLowerCase().contains(filter);
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public int getRowCount() {
        if (_displayedAccounts == null) {
            // A null list is shown as a single row holding the loading text.
            return 1;
        }

        return _displayedAccounts.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == AccountList.COL_IDX_ACCOUNT) {
            if (_displayedAccounts == null) {
                return Messages.getString(this.getClass(), "Common.LOADING");
            }

            return _displayedAccounts.get(rowIndex);
        }
        if (columnIndex == AccountList.COL_IDX_CODE) {
            if (_displayedAccounts == null) {
                return "";
            }

            ClientAccount ca = _displayedAccounts.get(rowIndex);

            return ca.getFullPin();
        }
        if (columnIndex == AccountList.COL_IDX_PREFERRED) {
            if (_displayedAccounts == null) {
                return false;
            }

            Long accountID = _displayedAccounts.get(rowIndex).getAccountId();
            // The lookup is by account id, so the same account is marked on every row that shows
            // it.
            return _preferredAccounts.contains(accountID);
        }

        throw new IllegalArgumentException("unexpected column index");
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        if (_displayedAccounts == null) {
            return;
        }

        if (col == AccountList.COL_IDX_PREFERRED) {
            Long accountID = _displayedAccounts.get(row).getAccountId();

            // The value must be a Boolean. An id is added only when absent, so no duplicates
            // appear, and removed only when present.
            if ((Boolean) value) {
                if (!_preferredAccounts.contains(accountID)) {
                    _preferredAccounts.add(accountID);
                }
            }
            else {
                if (_preferredAccounts.contains(accountID)) {
                    _preferredAccounts.remove(accountID);
                }
            }

            // Only this cell is repainted. The AccountIdListModel change already fired its own
            // event.
            fireTableCellUpdated(row, col);
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only the preferred column is editable, and only on enabled rows, so the loading row and
        // placeholder parents cannot be toggled.
        return col == AccountList.COL_IDX_PREFERRED && !_displayedAccounts.get(row).isDisabled();
    }

    /**
     * Returns the class of the first row's value in the given column, which JTable uses to pick
     * the renderer and editor for that column.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Before loading, row 0 is the loading row, so the preferred column already reports
        // Boolean and is drawn as a checkbox.
        return getValueAt(0, columnIndex).getClass();
    }

}
