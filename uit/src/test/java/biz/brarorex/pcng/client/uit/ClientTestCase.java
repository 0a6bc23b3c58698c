/*
 * Base for the UI tests. Before each test it sets a fresh temporary home directory, finds a free
 * port and starts a StandInServer on it. start launches the client against that port and waits for
 * its frame. The helpers read the Swing component tree on the event thread and poll until a
 * condition holds, so tests can find components by type and text, type into fields, click buttons
 * and select tabs. After each test every window is disposed and then the server is stopped.
 */
package biz.brarorex.pcng.client.uit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import stubs.server.StandInServer;

/**
 * Starts the client the way UserClient does, against a stand-in server of its own, and drives its windows.
 * Each test class runs in a JVM of its own, as the client keeps one account cache a process.
 */
public abstract class ClientTestCase {

    @Rule
    public TemporaryFolder _temp = new TemporaryFolder();

    protected int _port;
    protected StandInServer _server;
    protected UserClientFrame _frame;

    @Before
    public void startServer() throws Exception {
        // Points user.home at an empty folder, so each test begins with nothing under the home
        // directory.
        System.setProperty("user.home", _temp.newFolder("home").getPath());
        // Binding port 0 makes the operating system choose a free port. The try-with-resources
        // closes the socket before the server is started, so the server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            _port = socket.getLocalPort();
        }
        _server = StandInServer.start(_port);
    }

    @After
    public void stopAll() {
        // Disposes every window, including dialogs a failed test left open, so none carry over
        // into the next test.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        _server.stop();
    }

    protected UserClient start(String... options) {
        // The test's own options are appended after these fixed ones.
        List<String> args = new ArrayList<>(Arrays.asList("--server-port=" + _port, "--multiple-instances-allowed",
                "--disable-gui-effects", "--timeout-secs=2"));
        args.addAll(Arrays.asList(options));
        UserClient client = UserClient.start(UserClient.loadConfig(args.toArray(new String[0])));
        // Frames are filtered on isDisplayable, so a frame disposed earlier in the same test is
        // skipped and the newly started frame is found.
        _frame = waitFor(() -> (UserClientFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof UserClientFrame && f.isDisplayable()).findFirst().orElse(null));
        return client;
    }

    protected ServerConnection connection(String user) {
        // Gives tests their own connection for asking the server directly, separate from the
        // running client.
        ServerConnection connection = new ServerConnection("localhost", "127.0.0.1", _port, 5, false, false);
        connection.setUserName(user);
        return connection;
    }

    /**
     * Polls every 100 ms for up to 60 seconds. A null or Boolean.FALSE result counts as not yet,
     * so the same helper can wait for a component, which it returns, or for a condition, which
     * returns true. On timeout it throws AssertionError.
     */
    protected static <T> T waitFor(Supplier<T> found) {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            T value = onEventThread(found);
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out waiting");
    }

    protected static <T> T onEventThread(Supplier<T> supplier) {
        List<T> result = new ArrayList<>();
        // A lambda cannot assign a local variable, so the list carries the value out.
        // result.get(0) depends on invokeAndWait having run the supplier before it returns.
        UserClientFrame.invokeAndWait(() -> result.add(supplier.get()));
        return result.get(0);
    }

    /**
     * Walks the tree depth-first in component order. A match is added before its own descendants,
     * and a match does not stop the descent into it.
     */
    protected static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type, test));
            }
        }
        return found;
    }

    /**
     * Returns the first match in that depth-first order, or null when nothing matches.
     */
    protected static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = all(root, type, test);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Waits for a showing window of the type that holds a component with the text. */
    protected static <T extends Window> T window(Class<T> type, String text) {
        // A null text matches any showing window of the given type.
        return waitFor(() -> Arrays.stream(Window.getWindows())
                .filter(w -> type.isInstance(w) && w.isShowing() && (text == null || hasText(w, text)))
                .map(type::cast).findFirst().orElse(null));
    }

    protected static boolean hasText(Container root, String text) {
        // An option pane also matches when its message object equals the text, so a whole
        // multi-line message can be matched in one piece.
        return find(root, JComponent.class, c -> text.equals(textOf(c))
                || c instanceof JOptionPane && text.equals(((JOptionPane) c).getMessage())) != null;
    }

    protected static String textOf(Component c) {
        // Only buttons, labels and text components give a text here. Every other component gives
        // null and never matches.
        return c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof JLabel ? ((JLabel) c).getText()
                : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
    }

    /** Clicks later on the event thread, since the click may open a modal dialog. */
    protected static void click(Container root, String text) {
        // The lookup runs on the event thread. If no button matches, the assertion fails. The
        // click itself runs after this method returns, so callers must wait for its effects.
        AbstractButton button = onEventThread(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
        assertNotNull("no button " + text, button);
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Closes the message dialog that shows the text. */
    protected static void closeMessage(String text) {
        click(window(Window.class, text), "OK");
        // Waits until no showing window holds the text, so a later lookup cannot find the same
        // dialog again.
        waitFor(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && hasText(w, text)));
    }

    protected static void type(Container root, int index, String text) {
        // The index counts only showing, enabled text fields, in depth-first order. JPasswordField
        // is a JTextField, so password fields count too: in the login dialog, 0 is the user name
        // and 1 is the password.
        UserClientFrame.invokeAndWait(() -> all(root, JTextField.class, f -> f.isShowing() && f.isEnabled()).get(index).setText(text));
    }

    protected static void selectTab(Container root, String title) {
        UserClientFrame.invokeAndWait(() -> {
            // If no tabbed pane has the title, tabs is null and the call throws inside
            // invokeAndWait.
            JTabbedPane tabs = find(root, JTabbedPane.class, t -> t.indexOfTab(title) >= 0);
            tabs.setSelectedIndex(tabs.indexOfTab(title));
        });
    }

    protected String balance() {
        // The balance is found as the first label whose font is 18 points or larger, so changing
        // the frame's fonts would break this lookup.
        return onEventThread(() -> find(_frame.getContentPane(), JLabel.class, l -> l.getFont().getSize() >= 18).getText());
    }

    protected void waitForBalance(String expected) {
        // Compares the label text exactly, for example "$12.50" or "-$7.50".
        waitFor(() -> expected.equals(balance()));
    }

    /** Submits a bad value, closes the error it gets, then submits the good value and waits for the dialog to close. */
    protected static void retry(Window dialog, int field, String bad, String error, String good, String button) {
        type(dialog, field, bad);
        click(dialog, button);
        closeMessage(error);
        // Checked right after the error message has closed, before the good value is typed.
        assertTrue("the dialog stays for a retry", dialog.isShowing());
        type(dialog, field, good);
        click(dialog, button);
        waitUntilClosed(dialog);
    }

    protected static void waitUntilClosed(Window w) {
        waitFor(() -> !w.isShowing());
    }
}
