/*
 * Shows the preferred accounts in a single-selection table, with buttons that move the selected
 * account up or down the preference order. The table and buttons are built in the constructor, but
 * real rows appear only after loadData gives PreferredListTableModel the account list and the
 * shared AccountIdListModel. The move buttons reorder that id model, and a change listener in the
 * table model rebuilds the rows from it. A static last-selected account id is written by a
 * selection listener and read back after each load, so the choice carries over to later instances.
 */
package biz.brarorex.pcng.client.uit.accounts;

import biz.brarorex.pcng.common.ClientAccount;
import biz.brarorex.pcng.util.Messages;
import biz.brarorex.pcng.util.swing.EnterFilteringInputMap;
import biz.brarorex.pcng.util.swing.SwingUtils;

import com.google.common.base.Stopwatch;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferredList extends JPanel {

	private static Logger logger = LoggerFactory.getLogger(PreferredList.class);

	/**
	 * These are model column indexes. They stay valid when the code column is hidden, because
	 * hiding removes only the view column.
	 */
	protected static final int COL_IDX_ACCOUNT = 0;

	protected static final int COL_IDX_CODE = 1;

	private static final int PREF_WIDTH = 100;

	// This static is used so the PreferredList remembers the last selected row
	// accross all accounts dlg instances
	private static long s_lastSelection = -1;

	private JTable _table;

	private JButton _moveUpButton;

	private JButton _moveDownButton;

	private PreferredListTableModel _tableModel;

	private AccountIdListModel _preferredAccounts;

	private final boolean _showCode;

	public PreferredList(boolean showCode) {
		_showCode = showCode;
		layoutComponents();
	}

	/**
	 * Must run before either move button is used, because the buttons swap through
	 * _preferredAccounts. Each call also re-applies the remembered selection.
	 */
	public void loadData(List<ClientAccount> accounts, AccountIdListModel preferredAccounts) {

		Stopwatch stopwatch = Stopwatch.createStarted();
		_preferredAccounts = preferredAccounts;
		_tableModel.loadData(accounts, preferredAccounts);

		selectLastSelectedAccount();

		logger.debug("Loading {} accounts in PreferredList took {} ms", accounts.size(), stopwatch.elapsed(TimeUnit.MILLISECONDS));

	}

	public void dispose() {
		_tableModel.dispose();
	}

	private void layoutComponents() {

		_tableModel = new PreferredListTableModel();

		_table = new JTable(_tableModel);
		EnterFilteringInputMap.applyToComponent(_table);

		// Removing the view column leaves both model columns intact, so getValueAt with
		// COL_IDX_CODE still works. The account column stays at view index 0, which the
		// changeSelection calls rely on.
		if (!_showCode) {
			TableColumnModel colModel = _table.getColumnModel();
			colModel.removeColumn(colModel.getColumn(COL_IDX_CODE));
		}

		// set preferred rows to something other than big so the display doesn't
		// suddenly expand
		_table.setPreferredScrollableViewportSize(new Dimension(PREF_WIDTH, 50));
		_table.setShowVerticalLines(false);
		_table.setShowHorizontalLines(false);
		_table.setOpaque(false);
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Only enabled accounts update the remembered id, so a disabled row such as the loading
		// placeholder never overwrites it.
		_table.getSelectionModel().addListSelectionListener(
				(ListSelectionEvent e) -> {
					ClientAccount a = getSelectedAccount();
					if (a != null && !a.isDisabled()) {
						s_lastSelection = a.getAccountId();
					}
				});

		DefaultTableCellRenderer accountRenderer = new DefaultTableCellRenderer() {

			/**
			 * This override makes sure disabled items look ok
			 */
			@Override
			public void setValue(Object value) {
				super.setValue(value);
				if (value instanceof ClientAccount) {
					ClientAccount ca = (ClientAccount) value;
					setEnabled(!ca.isDisabled());
				}
			}
		};

		// getColumn looks a column up by its identifier, which defaults to the header text from
		// the model's getColumnName. This key must therefore match the one PreferredListTableModel
		// returns for column 0.
		final TableColumn accountCol = _table.getColumn(Messages.getString(getClass(),
				"Common.HEADING_ACCOUNT"));
		accountCol.setCellRenderer(accountRenderer);

		// set up scroll pane for table
		JScrollPane scrollPane = new JScrollPane(_table);
		scrollPane.getViewport().setBackground(_table.getBackground());
		scrollPane.setOpaque(false);

		// The table spans all three rows of the first column. The up button sits at the bottom of
		// the upper half-height row and the down button at the top of the lower one, so the pair
		// stays together around the vertical middle with a 4dlu gap between them.
		FormLayout layout = new FormLayout(
				"pref:grow, 4dlu, pref",
				"bottom:pref:grow(0.5),4dlu,top:pref:grow(0.5)");

		PanelBuilder builder = new PanelBuilder(layout, this);
		CellConstraints cc = new CellConstraints();

		builder.setBorder(Borders.createEmptyBorder("4dlu, 4dlu, 4dlu, 4dlu"));

		builder.add(scrollPane,
				cc.xywh(1, 1, 1, 3, CellConstraints.FILL, CellConstraints.FILL));
		builder.add(getMoveUpButton(), cc.xy(3, 1));
		builder.add(getMoveDownButton(), cc.xy(3, 3));

	}

	/**
	 * Picks a row after a load, trying in order: the row of the remembered account id if it is in
	 * this list, then the first enabled row, then row 0. A remembered value of -1, meaning nothing
	 * is remembered yet, skips the first search. Example: with s_lastSelection 42 and rows for ids
	 * 17 and 42, row 1 is selected.
	 */
	private void selectLastSelectedAccount() {
		PreferredListTableModel model = (PreferredListTableModel) _table
				.getModel();
		int rowCount = model.getRowCount();
		if (rowCount < 1) {
			return;
		}

		if (s_lastSelection > 0) {
			// Highlight last selection only if it's one of our items.
			for (int i = 0; i < rowCount; i++) {
				ClientAccount ca = (ClientAccount) model.getValueAt(i, COL_IDX_ACCOUNT);
				if (ca != null && ca.getAccountId() == s_lastSelection) {
					_table.changeSelection(i, COL_IDX_ACCOUNT, false, false);
					return;
				}
			}
		}

		// Otherwise highlight the first enabled item:
		for (int i = 0; i < 100; i++) {
			ClientAccount ca = (ClientAccount) model.getValueAt(i, COL_IDX_ACCOUNT);
			if (ca != null && !ca.isDisabled()) {
				_table.changeSelection(i, COL_IDX_ACCOUNT, false, false);
				return;
			}
		}

		// Lastly, just select the zeroeth entry
		_table.changeSelection(0, COL_IDX_ACCOUNT, false, false);
	}

	/**
	 * Returns the value in the account column of the selected row, or null when getSelectedRow
	 * gives -1 because nothing is selected.
	 */
	public ClientAccount getSelectedAccount() {
		PreferredListTableModel model = (PreferredListTableModel) _table.getModel();
		int row = _table.getSelectedRow();
		if (row >= 0) {
			return (ClientAccount) model.getValueAt(row, COL_IDX_ACCOUNT);
		}
		return null;
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		_table.getSelectionModel().addListSelectionListener(listener);
	}

	/**
	 * The button is created once and reused, while the opacity setting is applied again on every
	 * call.
	 */
	private JButton getMoveUpButton() {
		if (_moveUpButton == null) {
			_moveUpButton =
					new JButton();
			_moveUpButton.setText(Messages.getString(getClass(), "PreferredList.MOVE_UP")); //$NON-NLS-1$
			_moveUpButton.addActionListener(
					(ActionEvent e) -> {
							final int currentidx = _table.getSelectedRow();
							// Row 0 cannot move up, and -1 means nothing is selected.
							if (currentidx <= 0) {
								return;
							}
							final ClientAccount c1 = (ClientAccount) _tableModel
									.getValueAt(currentidx, COL_IDX_ACCOUNT);
							final ClientAccount c2 = (ClientAccount) _tableModel
									.getValueAt(currentidx - 1, COL_IDX_ACCOUNT);
							// The swap is made on the shared id list, which the table model
							// listens to and rebuilds its rows from. The selection is then moved
							// so it stays on the account that moved. Example: with row 2 selected,
							// its id swaps with row 1's id and row 1 becomes selected.
							_preferredAccounts.swap(c1.getAccountId(),
									c2.getAccountId());
							_table.changeSelection(currentidx - 1,
									COL_IDX_ACCOUNT, false, false);
					});
		}

		SwingUtils.setOpaqueIfRequired(_moveUpButton);
		return _moveUpButton;
	}

	private JButton getMoveDownButton() {
		if (_moveDownButton == null) {
			_moveDownButton =
					new JButton();
			_moveDownButton.setText(Messages.getString(getClass(),
					"PreferredList.MOVE_DOWN")); //$NON-NLS-1$
			_moveDownButton.addActionListener(
					(ActionEvent e) -> {
							final int currentidx = _table.getSelectedRow();
							// Returns when the last row is selected, since it cannot move down, or
							// when nothing is selected.
							if (currentidx >= _table.getRowCount() - 1
									|| currentidx < 0) {
								return;
							}
							final ClientAccount c1 = (ClientAccount) _tableModel
									.getValueAt(currentidx, COL_IDX_ACCOUNT);
							final ClientAccount c2 = (ClientAccount) _tableModel
									.getValueAt(currentidx + 1, COL_IDX_ACCOUNT);
							// Same swap as the up button, but with the following row, and the
							// selection follows to currentidx + 1.
							_preferredAccounts.swap(c1.getAccountId(),
									c2.getAccountId());
							_table.changeSelection(currentidx + 1,
									COL_IDX_ACCOUNT, false, false);
					});
		}

		SwingUtils.setOpaqueIfRequired(_moveDownButton);
		return _moveDownButton;
	}
}
