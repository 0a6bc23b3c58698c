/*
 * Shows recently used accounts in a single-selection table inside a padded scroll pane. Rows come
 * from RecentListTableModel, which loadData fills from the full account list and a list of recent
 * account ids, and the first row is selected after each load. Callers read the choice through
 * getSelectedAccount and can attach their own selection listeners.
 */
package biz.brarorex.pcng.client.uit.accounts;

import biz.brarorex.pcng.common.ClientAccount;
import biz.brarorex.pcng.util.Messages;
import biz.brarorex.pcng.util.swing.EnterFilteringInputMap;

import com.google.common.base.Stopwatch;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentList extends JPanel {

	private static Logger logger = LoggerFactory.getLogger(RecentList.class);

	/**
	 * These are model column indexes, and COL_IDX_ACCOUNT is also view index 0 whether or not the
	 * code column is shown.
	 */
	private static final int COL_IDX_ACCOUNT = 0;

	private static final int COL_IDX_CODE = 1;

	private static final int PREF_WIDTH = 100;

	private JTable _table;

	private RecentListTableModel _tableModel;

	private final boolean _showCode;

	public RecentList(final boolean showCode) {
		_showCode = showCode;
		layoutComponents();
	}

	public void loadData(final List<ClientAccount> accounts, final List<Long> recentAccounts) {

		Stopwatch stopwatch = Stopwatch.createStarted();

		_tableModel.loadData(accounts, recentAccounts);

		// Always selects row 0 after a load, since this list keeps no remembered selection.
		_table.changeSelection(0, COL_IDX_ACCOUNT, false, false);

		logger.debug("Loading {} accounts in RecentList took {} ms", accounts.size(), stopwatch.elapsed(TimeUnit.MILLISECONDS));

	}

	public void dispose() {
		_tableModel.dispose();
	}

	private void layoutComponents() {

		_tableModel = new RecentListTableModel();
		_table = new JTable(_tableModel);
		EnterFilteringInputMap.applyToComponent(_table);

		// Hiding the code column removes it from the view only, and the model still answers for
		// both columns.
		if (!_showCode) {
			final TableColumnModel colModel = _table.getColumnModel();
			colModel.removeColumn(colModel.getColumn(COL_IDX_CODE));
		}

		// set preferred rows to something other than big so the display doesn't
		// suddenly expand
		_table.setPreferredScrollableViewportSize(new Dimension(PREF_WIDTH, 50));
		_table.setShowVerticalLines(false);
		_table.setShowHorizontalLines(false);
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// setEnabled follows the account's disabled flag, so the disabled loading placeholder is
		// drawn with the label's disabled look.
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

		// The column is found by its header text, which must match the heading
		// RecentListTableModel returns for column 0.
		final TableColumn accountCol = _table.getColumn(Messages.getString(getClass(),
				"Common.HEADING_ACCOUNT"));
		accountCol.setCellRenderer(accountRenderer);

		// set up scroll pane for table
		final JScrollPane scrollPane = new JScrollPane(_table);
		scrollPane.getViewport().setBackground(_table.getBackground());
		scrollPane.setOpaque(false);

		final FormLayout layout = new FormLayout(
				"pref:grow",
				"pref:grow");

		final PanelBuilder builder = new PanelBuilder(layout, this);
		final CellConstraints cc = new CellConstraints();

		builder.setBorder(Borders.createEmptyBorder("4dlu, 4dlu, 4dlu, 4dlu"));
		builder.add(scrollPane, cc.xy(1, 1, CellConstraints.FILL, CellConstraints.FILL));

	}

	/**
	 * Returns null when nothing is selected, or when the account cell holds something other than a
	 * ClientAccount. Examples are the empty string the model gives past its last row and the error
	 * text it gives for a null entry.
	 */
	public ClientAccount getSelectedAccount() {
		ClientAccount selectedAccount = null;
		RecentListTableModel model = (RecentListTableModel) _table.getModel();
		int row = _table.getSelectedRow();
		if (row >= 0) {
			Object value = model.getValueAt(row, COL_IDX_ACCOUNT);
			if (value instanceof ClientAccount) {
				selectedAccount = (ClientAccount) model.getValueAt(row, COL_IDX_ACCOUNT);
			}
		}
		return selectedAccount;
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		_table.getSelectionModel().addListSelectionListener(listener);
	}

}
