/*
 * Checks the accounts-file option. A file holding one account line fills the select-account
 * dialog's list. After the file is deleted, the next job shows an error that names the file's
 * absolute path.
 */
package biz.brarorex.pcng.client.uit;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;

import org.junit.Test;

/**
 * The accounts-file option: the account lists come from a local file.
 */
public class LocalAccountsFileTest extends ClientTestCase {

    @Test
    public void accountsComeFromTheLocalAccountsFileOrAMissingFileIsReported() throws Exception {
        File accounts = _temp.newFile("accounts.txt");
        // The file has a comment line, which is skipped, and one tab-separated account line in the
        // same layout ClientAccountFileTest uses.
        Files.write(accounts.toPath(), "# site accounts\n77\tField Trip\t\t777\tN\tNO_COMMENT\tNEVER_INVOICE\n".getBytes("UTF-8"));
        start("--user=alice", "--accounts-file=" + accounts);
        _server.command("job alice trip.pdf 1");
        SelectAccountDialog dialog = window(SelectAccountDialog.class, "trip.pdf");
        JComboBox<?> combo = find(dialog, JComboBox.class, c -> true);
        // Expects two items, with the file's account second. The wait ends only once the list has
        // been filled.
        waitFor(() -> combo.getItemCount() == 2 && "Field Trip".equals(combo.getItemAt(1).toString()));
        click(dialog, "Cancel");
        waitUntilClosed(dialog);

        // With the file gone, the next job is expected to show the load error instead of an
        // account dialog.
        accounts.delete();
        _server.command("job alice lost.pdf 1");
        closeMessage("Cannot load the accounts file.\n\nAccount file does not exist. File: " + accounts.getAbsolutePath());
    }
}
