/*
 * Checks that PreferredList shows accounts in the order held by an AccountIdListModel, and that
 * Move Down and Move Up rewrite that order while the moved account stays selected. Each account is
 * built from only an ID and a parent name.
 */
package biz.brarorex.pcng.client.uit.accounts;

import static org.junit.Assert.assertEquals;

import biz.brarorex.pcng.common.ClientAccount;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.Test;

public class PreferredListTest {

	private static ClientAccount account(long id, String name) {
		ClientAccount a = new ClientAccount(id);
		a.setParentName(name);
		return a;
	}

	/**
	 * Clicks every matching button, searching depth-first. The search does not descend into a
	 * button it has clicked.
	 */
	private static void click(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				((AbstractButton) child).doClick();
			} else if (child instanceof Container) {
				click((Container) child, text);
			}
		}
	}

	@Test
	public void rowsFollowThePreferredOrderThroughMoveUpAndDown() {
		List<ClientAccount> accounts = Arrays.asList(account(10, "Library"), account(20, "Physics"),
				account(30, "Chemistry"));
		// The preferred order 30,10 puts Chemistry first and Library second. Physics, 20, is not
		// in it.
		AccountIdListModel preferred = new AccountIdListModel("30,10");
		PreferredList list = new PreferredList(false);
		list.loadData(accounts, preferred);

		assertEquals("Chemistry", list.getSelectedAccount().getDisplayName());
		click(list, "Move Down");
		// Moving Chemistry down swaps it with 10, giving "10,30".
		assertEquals("10,30", preferred.toString());
		assertEquals("Chemistry", list.getSelectedAccount().getDisplayName());

		click(list, "Move Up");
		// Move Up undoes the swap, and Chemistry stays selected throughout.
		assertEquals("30,10", preferred.toString());
		assertEquals("Chemistry", list.getSelectedAccount().getDisplayName());
	}
}
