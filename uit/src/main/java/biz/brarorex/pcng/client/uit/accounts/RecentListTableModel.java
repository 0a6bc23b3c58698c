/*
 * Table model for the recent list, with the account in column 0 and its full pin in column 1. It
 * starts with one disabled loading placeholder row. loadData replaces that row with the matching
 * enabled accounts and fires a data change, and dispose empties the rows and drops the id list.
 */
package biz.brarorex.pcng.client.uit.accounts;

import biz.brarorex.pcng.common.ClientAccount;
import biz.brarorex.pcng.util.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class RecentListTableModel extends AbstractTableModel {

	private List<Long> _recentAccountIds;
	
	private List<ClientAccount> _recentAccountList;
		
	
	public RecentListTableModel() {
		
		ClientAccount ca = new ClientAccount(1);
		ca.setDisabled(true);
		ca.setParentName(Messages.getString(getClass(),"Common.LOADING"));		
		_recentAccountList = new ArrayList<ClientAccount>(1);
		_recentAccountList.add(ca);
		
	}
	
	public void loadData(List<ClientAccount> accounts, List<Long> recentAccountIds){
		_recentAccountIds = recentAccountIds;
		buildList(accounts);
		fireTableDataChanged();
	}
	
	/**
	 * Rows keep the order of accounts, not of the recent id list, and disabled accounts are left
	 * out. Example: ids [9, 4] with accounts for 4, 5 and 9 give rows 4 then 9.
	 */
	private void buildList(List<ClientAccount> accounts) {
		
		_recentAccountList = new ArrayList<ClientAccount>(_recentAccountIds.size());
		
		for (ClientAccount a : accounts) {
			if (_recentAccountIds.contains(a.getAccountId()) && !a.isDisabled()) {
				_recentAccountList.add(a);
			}
		}
		
	}
	
	public void dispose(){
		_recentAccountList.clear();
		_recentAccountIds = null;
	}

	@Override
	public String getColumnName(int column) {
		
		if ( column == 0 ) {
			return Messages.getString(getClass(), "Common.HEADING_ACCOUNT");
		} else if ( column == 1 ) {
			return Messages.getString(getClass(), "Common.HEADING_CODE");
		} else {
			throw new IllegalArgumentException("Unexpected column index");
		}

	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return _recentAccountList.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		if ( columnIndex == 0) {
			
			// Past the last row, the account column returns an empty string instead of failing.
			if (rowIndex >= _recentAccountList.size()) {
				return "";
			}
			
			final ClientAccount a = _recentAccountList.get(rowIndex);			
			if ( a != null ) {
				return a;
			}			
			return "--error--";
			
		} 
		
		if (columnIndex == 1) {
			
			final ClientAccount a = _recentAccountList.get(rowIndex);
			if ( a != null ) {
				return a.getFullPin();
			} else 
				return "";

		}

		throw new IllegalArgumentException("unexpected column index");

	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return getValueAt(0, columnIndex).getClass();
	}

}
