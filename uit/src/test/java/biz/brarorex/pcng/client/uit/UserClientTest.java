/*
 * End-to-end tests of the client. Each test starts the client through ClientTestCase.start, pushes
 * events with _server.command, and then checks windows, the balance text and what a separate
 * ServerConnection reports. The expected amounts follow from the server's data: alice starts at
 * $12.50, bob at -$2.50, and a page costs $0.10, which the charges below show.
 */
package biz.brarorex.pcng.client.uit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

import stubs.server.StandInServer;

/**
 * The client's jobs, each started the way UserClient starts it, against the stand-in server.
 */
public class UserClientTest extends ClientTestCase {

    @Test
    public void startShowsTheBalanceWindowPlacedTitledAndColouredAsConfigured() {
        start("--user=alice");
        waitForBalance("$12.50");
        assertEquals("Balance for alice", _frame.getTitle());
        assertTrue(_frame.isVisible());
        // On a 1920-pixel-wide screen the expected x is 1920 - 224 - 40 = 1656.
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width - 224 - 40, _frame.getX());
        assertEquals(40, _frame.getY());
        assertEquals(new Color(0xDDE8F0), _frame.getContentPane().getBackground());
    }

    @Test
    public void startIsRefusedWithoutServerOrWhileAnotherInstanceRuns() throws Exception {
        try {
            // Nothing is expected to listen on port 1, so start throws ServerConnectionException
            // with a message naming localhost.
            UserClient.start(UserClient.loadConfig(new String[] {"--user=alice", "--server-port=1",
                "--multiple-instances-allowed"}));
            fail("connected to nothing");
        } catch (ServerConnection.ServerConnectionException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("localhost"));
        }
        // These options leave out --multiple-instances-allowed and give a lock directory inside
        // the temporary folder, so a second start with the same options is refused. The first
        // client keeps running until stopAll.
        String[] single = {"--user=carol", "--server-port=" + _port, "--lock-directory=" + _temp.getRoot()};
        UserClient.start(UserClient.loadConfig(single));
        try {
            UserClient.start(UserClient.loadConfig(single));
            fail("second instance started");
        } catch (IllegalStateException e) {
            assertEquals("The client is already running.", e.getMessage());
        }
    }

    @Test
    public void balanceFollowsTheServerAndTheRefreshIconAndIsHiddenWhenConfigured() {
        start("--user=alice");
        waitForBalance("$12.50");
        // Adding -20 to $12.50 gives -$7.50, which is then expected to show in red.
        _server.command("balance alice -20");
        waitForBalance("-$7.50");
        assertEquals(Color.RED, onEventThread(() -> find(_frame.getContentPane(), JLabel.class,
                l -> l.getFont().getSize() >= 18).getForeground()));

        JLabel refresh = find(_frame.getContentPane(), JLabel.class, l -> "Refresh balance".equals(l.getToolTipText()));
        UserClientFrame.invokeAndWait(() -> {
            // Clearing the label before the click means that seeing "-$7.50" again shows the
            // refresh fetched the balance, rather than the old text staying in place.
            find(_frame.getContentPane(), JLabel.class, l -> l.getFont().getSize() >= 18).setText("");
            refresh.dispatchEvent(new MouseEvent(refresh, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        });
        waitForBalance("-$7.50");

        // The first frame is disposed so that start's lookup finds only the guest's frame.
        UserClientFrame.invokeAndWait(_frame::dispose);
        start("--user=guest");
        // The guest gets dashes instead of an amount. Masking with ICONIFIED ignores other state
        // bits, such as maximized.
        waitForBalance("-----");
        assertEquals(Frame.ICONIFIED, _frame.getExtendedState() & Frame.ICONIFIED);
    }

    @Test
    public void aMessageQueuedOnTheServerIsShown() {
        start("--user=alice");
        _server.command("message alice Your job was printed");
        closeMessage("Your job was printed");
    }

    @Test
    public void standardPopupChargesTheChosenAccountAndKeepsABadPinForRetry() {
        ServerConnection alice = connection("alice");
        start("--user=alice");
        waitForBalance("$12.50");
        SelectAccountDialog dialog;
        // Holding the cache's monitor is expected to stop account loading, so the Print button is
        // checked while the list cannot have arrived. The block must be left before the next
        // waitFor, or the list would never load.
        synchronized (ClientAccountCache.getInstance()) { // the account list stays on "Fetching accounts..."
            _server.command("job alice report.pdf 3");
            dialog = window(SelectAccountDialog.class, "report.pdf");
            assertFalse(onEventThread(() -> find(dialog, JButton.class, b -> "Print".equals(b.getText())).isEnabled()));
        }
        waitFor(() -> hasText(dialog, "Apply to all documents in queue (Jobs: 1)"));
        click(dialog, "Charge to my personal account");
        click(dialog, "Print");
        waitUntilClosed(dialog);
        // Three pages took $12.50 down to $12.20, which is $0.10 a page.
        waitForBalance("$12.20");

        _server.command("job alice notes.pdf 1");
        SelectAccountDialog pinDialog = window(SelectAccountDialog.class, "notes.pdf");
        click(pinDialog, "Allocate to shared account using PIN/code");
        // The PIN 999 is refused and the dialog stays open. Then 100 is accepted and the dialog
        // closes.
        retry(pinDialog, 0, "999", "Invalid account PIN or code.", "100", "Print");

        _server.command("job alice one.pdf 1");
        _server.command("job alice two.pdf 1");
        // Two jobs are queued, so the dialog for one.pdf counts one other job, and ticking
        // apply-to-all covers both.
        SelectAccountDialog allDialog = window(SelectAccountDialog.class, "one.pdf");
        click(allDialog, "Perform print as another user");
        type(allDialog, 0, "bob");
        type(allDialog, 1, "bob-pw");
        click(allDialog, "Apply to all documents in queue (Jobs: 1)");
        click(allDialog, "Print");
        waitUntilClosed(allDialog);
        // Both one-page jobs are charged to bob: -$2.50 - 2 × $0.10 = -$2.70. No jobs are left
        // pending for alice.
        assertEquals("-$2.70", connection("bob").getUserBalance("bob"));
        assertEquals(0, alice.getPendingPrintJobCount());

        _server.command("job alice draft.pdf 1");
        click(window(SelectAccountDialog.class, "draft.pdf"), "Cancel");
        // Cancel removes the job without a charge, so alice stays at $12.20.
        waitFor(() -> alice.getPendingPrintJobCount() == 0);
        assertEquals("$12.20", alice.getUserBalance("alice"));
    }

    @Test
    public void advancedPopupRequiresTheCommentThatTheAccountAsksFor() {
        start("--user=alice");
        _server.command("job alice thesis.pdf 4 advanced");
        AdvancedAccountDialog dialog = window(AdvancedAccountDialog.class, "thesis.pdf");
        // Waits until the table is showing and holds more than three rows before it searches them.
        JTable accounts = waitFor(() -> find(dialog, JTable.class, t -> t.isShowing() && t.getRowCount() > 3));
        UserClientFrame.invokeAndWait(() -> {
            for (int row = 0; row < accounts.getRowCount(); row++) {
                // A row matches when its first column is "Lab A" after trimming or ends with it,
                // so a prefixed display name also matches.
                if ("Lab A".equals(String.valueOf(accounts.getValueAt(row, 0)).trim())
                        || accounts.getValueAt(row, 0).toString().endsWith("Lab A")) {
                    accounts.changeSelection(row, 0, false, false);
                }
            }
        });
        click(dialog, "Print");
        // Lab A requires a comment, so the first Print is refused. The comment then goes into the
        // first text field.
        closeMessage("This account requires a comment.");
        type(dialog, 0, "lab work");
        click(dialog, "Print");
        waitUntilClosed(dialog);
        _server.command("job alice next.pdf 1 advanced");
        AdvancedAccountDialog next = window(AdvancedAccountDialog.class, "next.pdf");
        // After the charge, the Recent tab is expected to list Lab A as its only row.
        selectTab(next, "Recent");
        waitFor(() -> find(next, JTable.class, t -> t.isShowing() && t.getRowCount() == 1
                && t.getValueAt(0, 0).toString().endsWith("Lab A")));
        click(next, "Cancel");
        waitUntilClosed(next);

        // Cancel must close the dialog even while the accounts are held back from loading inside
        // this block.
        synchronized (ClientAccountCache.getInstance()) { // the accounts are still loading
            _server.command("job alice draft.pdf 1 advanced");
            AdvancedAccountDialog loading = window(AdvancedAccountDialog.class, "draft.pdf");
            click(loading, "Cancel");
            waitUntilClosed(loading);
        }
    }

    @Test
    public void managerPopupVerifiesTheUserAndChargesTheirAccountWithAdjustments() {
        start("--user=mary");
        _server.command("job mary scan.pdf 2 manager");
        ManagerModeDialog dialog = window(ManagerModeDialog.class, "scan.pdf");
        // An unknown name must be reported. The ID number 1002 then verifies as bob, the same ID
        // used in the login test.
        type(dialog, 0, "nobody");
        click(dialog, "Verify");
        waitFor(() -> hasText(dialog, "Unknown user: nobody"));
        type(dialog, 0, "1002");
        click(dialog, "Verify");
        waitFor(() -> hasText(dialog, "Verified - Bob Baker (bob)"));
        JComboBox<?> accounts = waitFor(() -> find(dialog, JComboBox.class, c -> c.getItemCount() > 2));
        UserClientFrame.invokeAndWait(() -> accounts.setSelectedIndex(1));
        // The adjustment goes in the second field. "abc" is refused and 0.05 accepted, so bob pays
        // 2 pages × ($0.10 + $0.05) = $0.30, taking -$2.50 to -$2.80.
        retry(dialog, 1, "abc", "The per page adjustment is not a valid amount.", "0.05", "Print");
        assertEquals("-$2.80", connection("bob").getUserBalance("bob"));
    }

    @Test
    public void loginOnRequestRetriesABadPasswordThenFollowsTheNewUserUntilLogout() {
        start("--user=alice");
        waitForBalance("$12.50");
        _server.command("auth alice");
        AuthDialog login = window(AuthDialog.class, null);
        type(login, 0, "bob");
        // A wrong password is refused. After the good one, the frame follows bob, whose balance is
        // -$2.50.
        retry(login, 1, "wrong", "Invalid user name or password.", "bob-pw", "OK");
        waitForBalance("-$2.50");
        assertEquals("Balance for bob", _frame.getTitle());

        // Once bob's login expires, the frame returns to alice.
        _server.command("expire bob");
        waitForBalance("$12.50");
        assertEquals("Balance for alice", _frame.getTitle());

        _server.command("auth alice");
        AuthDialog byId = window(AuthDialog.class, null);
        // The ID-number tab logs bob in with 1002 and PIN 2345. Logout from the popup menu then
        // returns the frame to alice.
        selectTab(byId, "ID number and PIN");
        type(byId, 0, "1002");
        type(byId, 1, "2345");
        click(byId, "OK");
        waitUntilClosed(byId);
        waitFor(() -> "Balance for bob".equals(_frame.getTitle()));
        click(_frame.getPopupMenu(), "Logout");
        waitFor(() -> "Balance for alice".equals(_frame.getTitle()));
    }

    @Test
    public void loginFallsBackToPlainCallsWhenTheSecurePortFails() throws Exception {
        _server.stop();
        String data = new String(StandInServer.class.getResourceAsStream("standin-data.txt").readAllBytes(), StandardCharsets.UTF_8);
        // The server is restarted with its data changed so that ssl-port is 1. The replace must
        // find "ssl-port = 0" exactly, or the data stays unchanged and the getSslPort check fails.
        _server = StandInServer.start(_port, new BufferedReader(new StringReader(data.replace("ssl-port = 0", "ssl-port = 1"))));
        ServerConnection alice = connection("alice");
        assertEquals(1, alice.getGlobalConfig().getSslPort());
        // Authentication is expected to succeed even though nothing listens on port 1.
        assertTrue(alice.authenticateUser("bob", "bob-pw", 0).isSuccess());
    }

    @Test
    public void aQuestionFromTheServerIsAnsweredWithTheChosenChoice() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream console = System.out;
        // System.out is captured so the printed answer can be checked. The finally block restores
        // it for later tests.
        System.setOut(new java.io.PrintStream(out, true));
        try {
            start("--user=alice");
            _server.command("question alice \"Colour job\" \"Print in colour?\" Yes No");
            click(window(Window.class, "Print in colour?"), "No");
            // Waits for both the question text and ": No" in the captured output.
            waitFor(() -> out.toString().contains("Print in colour") && out.toString().contains(": No"));
        } finally {
            System.setOut(console);
        }
    }

    @Test
    public void popupMenuOffersTheLinksAndRefusesExitWhenDisallowed() {
        start("--user=alice", "--disallow-exit");
        waitForBalance("$12.50");
        List<String> items = onEventThread(() -> {
            List<String> texts = new ArrayList<>();
            for (AbstractButton item : all(_frame.getPopupMenu(), AbstractButton.class, b -> true)) {
                texts.add(item.getText());
            }
            return texts;
        });
        // The exact items and their order. Exit is still offered with --disallow-exit, but
        // clicking it shows a refusal message.
        assertEquals(Arrays.asList("Open", "Details...", "My print account", "Exit"), items);
        click(_frame.getPopupMenu(), "Exit");
        closeMessage("This program is required to print and cannot be closed.");
    }

    @Test
    public void offlineIconShowsWhileTheServerIsAwayAndGoesWhenItReturns() throws Exception {
        start("--user=alice");
        waitForBalance("$12.50");
        Image online = _frame.getIconImage();
        _server.stop();
        // Image references are compared, not pixels. The wait ends when the frame holds a
        // different icon object, and the restart on the same port must replace the offline icon
        // again.
        Image offline = waitFor(() -> _frame.getIconImage() != online ? _frame.getIconImage() : null);
        _server = StandInServer.start(_port);
        waitFor(() -> _frame.getIconImage() != offline);
    }
}
