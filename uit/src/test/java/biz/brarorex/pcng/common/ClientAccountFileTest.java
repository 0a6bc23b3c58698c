/*
 * Checks ClientAccountFile's tab-separated account lines. Comment and blank lines are skipped, and
 * a parent has an empty sub-account field. A sub-account shows as Parent\Sub. A Y in the fifth
 * field marks an account disabled, and such accounts are dropped unless loadDisabled is set. A
 * line with too few fields or an unknown option fails with an IOException naming its line number.
 */
package biz.brarorex.pcng.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

public class ClientAccountFileTest {
	/**
	 * Field order: ID, parent, sub-account, PIN, disabled flag, comment option and invoice option.
	 */
	private static final String ACCOUNTS = "# accounts\n"
			+ "\n"
			+ "10\tSales\t\t100\tN\tCOMMENT_REQUIRED\tALWAYS_INVOICE\n"
			+ "11\tSales\tNorth\t100-1\tN\tNO_COMMENT\tUSER_CHOICE_ON\n"
			+ "12\tSales\tSouth\t100-2\tY\tCOMMENT_OPTIONAL\tNEVER_INVOICE\n";

	/**
	 * Encodes the text as UTF-8 bytes and reads it through the stream form.
	 */
	private static List<ClientAccount> read(String text, boolean loadDisabled) throws IOException {
		return ClientAccountFile.readClientAccountsFromStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), 3, loadDisabled);
	}

	@Test
	public void readsParentsAndSubsDroppingDisabledUnlessAsked() throws IOException {
		List<ClientAccount> accounts = read(ACCOUNTS, false);
		// Account 12 is marked Y, so without loadDisabled only 10 and 11 remain.
		assertEquals(2, accounts.size());
		ClientAccount parent = accounts.get(0);
		ClientAccount sub = accounts.get(1);
		assertTrue(parent.isParent());
		assertEquals("Sales", parent.getDisplayName());
		assertEquals(AccountCommentOption.COMMENT_REQUIRED, parent.getComments());
		assertEquals(11L, sub.getAccountId());
		assertEquals("Sales\\North", sub.getDisplayName());
		assertEquals("100-1", sub.getFullPin());
		assertEquals(AccountInvoiceOption.USER_CHOICE_ON, sub.getInvoicing());

		// With loadDisabled, all three accounts load and the last one reports disabled.
		List<ClientAccount> all = read(ACCOUNTS, true);
		assertEquals(3, all.size());
		assertTrue(all.get(2).isDisabled());
	}

	@Test
	public void readsTheLocalAccountsFile() throws IOException {
		Path file = Files.createTempFile("accounts", ".txt");
		try {
			// Accented names are written as UTF-8 and must read back unchanged, giving the display
			// name "Résumé\Été".
			Files.write(file, ("20\tRésumé\tÉté\t7\tN\tNO_COMMENT\tNEVER_INVOICE\n").getBytes(StandardCharsets.UTF_8));
			List<ClientAccount> accounts = ClientAccountFile.readClientAccountFile(file.toString(), 3, false);
			assertEquals("Résumé\\Été", accounts.get(0).getDisplayName());
		} finally {
			Files.delete(file);
		}
	}

	@Test
	public void malformedLineIsAnErrorNamingItsLine() {
		// The first line lacks the invoice field. The second has a comment option the reader does
		// not know.
		String[] badLines = { "13\tSales\tWest\t100-3\tN\tNO_COMMENT", "13\tSales\tWest\t100-3\tN\tSOMETIMES\tNEVER_INVOICE" };
		for (String bad : badLines) {
			try {
				read(ACCOUNTS + bad + "\n", true);
				fail("no error for: " + bad);
			} catch (IOException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("line 6"));
			}
		}
	}
}
