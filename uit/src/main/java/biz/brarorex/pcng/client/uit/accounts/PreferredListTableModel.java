/*
 * Table model for the preferred list that turns the ordered id list into rows of ClientAccount
 * objects, with the account in column 0 and its full pin in column 1. Until loadData runs it holds
 * one disabled placeholder account labelled as loading, which gives the table a row to show and
 * gives getColumnClass a row to inspect. loadData keeps the id model and registers a listener that
 * rebuilds the rows and fires a data change whenever the id model changes.
 */
package biz.brarorex.pcng.client.uit.accounts;

import biz.brarorex.pcng.common.ClientAccount;
import biz.brarorex.pcng.util.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;

class PreferredListTableModel extends AbstractTableModel {

	private AccountIdListModel _preferredAccountIds;

	private List<ClientAccount> _preferredAccountsList;

	PreferredListTableModel() {

		final ClientAccount ca = new ClientAccount(1);
		ca.setDisabled(true);
		ca.setParentName(Messages.getString(getClass(), "Common.LOADING"));

		_preferredAccountsList = new ArrayList<ClientAccount>(1);
		_preferredAccountsList.add(ca);

	}

	public void loadData(List<ClientAccount> accounts, AccountIdListModel preferredAccountIds) {
		_preferredAccountIds = preferredAccountIds;
		buildList(accounts);
		_preferredAccountIds.addChangeListener(
				(ChangeEvent e) -> {
					buildList(accounts);
					fireTableDataChanged();
				});

		fireTableDataChanged();
	}

	public void dispose() {
		_preferredAccountsList.clear();
	}

	/**
	 * Rows follow the order of the id list, not of accounts. Ids with no matching account, and
	 * disabled accounts, give no row. Example: ids [7, 3] with accounts for 3, 5 and 7 give rows 7
	 * then 3. Each id scans the whole account list.
	 */
	private void buildList(List<ClientAccount> accounts) {

		_preferredAccountsList = new ArrayList<ClientAccount>(_preferredAccountIds.size());

		for (int i = 0; i < _preferredAccountIds.size(); i++) {
			for (ClientAccount a : accounts) {
				if (a.getAccountId() == _preferredAccountIds.get(i)
						&& !a.isDisabled()) {
					_preferredAccountsList.add(a);
				}
			}
		}

	}

	@Override
	public String getColumnName(int column) {

		if (column == PreferredList.COL_IDX_ACCOUNT) {
			return Messages.getString(getClass(), "Common.HEADING_ACCOUNT");
		}
		if (column == PreferredList.COL_IDX_CODE) {
			return Messages.getString(getClass(), "Common.HEADING_CODE");
		}
		throw new IllegalArgumentException("Unexpected column index");

	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {

		if (_preferredAccountsList == null) {
			return 1;
		}

		return _preferredAccountsList.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		if (columnIndex == PreferredList.COL_IDX_ACCOUNT) {

			if (_preferredAccountsList == null) {
				return Messages.getString(getClass(), "Common.LOADING");
			}
			final ClientAccount a = _preferredAccountsList.get(rowIndex);
			if (a != null) {
				return a;
			}
			return "--error--";

		}

		if (columnIndex == PreferredList.COL_IDX_CODE) {

			final ClientAccount a = _preferredAccountsList.get(rowIndex);
			if (a != null) {
				return a.getFullPin();
			}
			return "";

		}

		throw new IllegalArgumentException("unexpected column index");

	}

	/**
	 * Takes the class of whatever value is in row 0, so the result depends on what is loaded.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return getValueAt(0, columnIndex).getClass();
	}

}
