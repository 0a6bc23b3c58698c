/*
 * Stand-in for the print client's application server: the print management, billing and sign-in server
 * that the print client (uit) talks to cannot be had here and is not rebuilt. This plain stand-in
 * serves the client's XML-RPC calls (handler "client", see ClientHandler) on 127.0.0.1 from the state in
 * a small data file (standin-data.txt beside it, or --data FILE), and takes work for users from its
 * standard input, one command a line (see USAGE).
 *
 * Usage: StandInServer [--port N] [--data FILE]   (port default 9191, or the system property standin.port)
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlrpc.WebServer;

public class StandInServer {
	static final String USAGE = "commands: job USER DOCUMENT PAGES [standard|advanced|manager] [pre] | message USER TEXT"
			+ " | balance USER +/-AMOUNT | auth USER | expire USER | question USER \"TITLE\" \"MESSAGE\" CHOICE...";

	private final ClientHandler _handler;
	private final WebServer _webServer;
	private final List<Socket> _sockets = new Vector<>();
	private ServerSocket _serverSocket;

	private StandInServer(int port, BufferedReader data) throws Exception {
		_handler = new ClientHandler(data);
		_webServer = new WebServer(port, InetAddress.getByName("127.0.0.1")) {
			@Override
			protected ServerSocket createServerSocket(int p, int backlog, InetAddress address) throws Exception {
				// Keeps the socket and the accepted connections, so that stop() ends them all at once
				return _serverSocket = new ServerSocket(p, backlog, address) {
					@Override
					public Socket accept() throws IOException {
						Socket socket = super.accept();
						_sockets.removeIf(Socket::isClosed);
						_sockets.add(socket);
						return socket;
					}
				};
			}
		};
		_webServer.addHandler("client", _handler);
		_webServer.start();
	}

	/** Starts serving the shipped data on 127.0.0.1:port. */
	public static StandInServer start(int port) throws Exception {
		return start(port, shippedData());
	}

	/** Starts serving the given data (standin-data.txt's format) on 127.0.0.1:port. */
	public static StandInServer start(int port, BufferedReader data) throws Exception {
		return new StandInServer(port, data);
	}

	private static BufferedReader shippedData() {
		return new BufferedReader(new InputStreamReader(StandInServer.class.getResourceAsStream("standin-data.txt"), StandardCharsets.UTF_8));
	}

	public void stop() {
		_webServer.shutdown();
		List<Closeable> open = new ArrayList<>(_sockets);
		open.add(_serverSocket);
		for (Closeable c : open) {
			try {
				c.close();
			} catch (IOException e) {
				System.out.println("closing a connection: " + e);
			}
		}
	}

	/** Does what one line of standard input does (see USAGE); prints and returns the result line. */
	public String command(String line) {
		List<String> t = new ArrayList<>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find()) {
			t.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		String result;
		try {
			String command = t.isEmpty() ? "" : t.get(0);
			String user = t.size() > 1 ? t.get(1) : null;
			if (command.equals("job") && t.size() >= 4 && t.size() <= 6) {
				String popupType = t.size() > 4 ? t.get(4) : "standard";
				boolean pre = t.size() > 5 && t.get(5).equals("pre");
				if (!popupType.matches("standard|advanced|manager") || t.size() > 5 && !pre) {
					throw new IllegalArgumentException();
				}
				result = _handler.queueJob(user, t.get(2), Integer.parseInt(t.get(3)), popupType, pre);
			} else if (command.equals("message") && t.size() >= 3) {
				result = _handler.queueMessage(user, String.join(" ", t.subList(2, t.size())));
			} else if (command.equals("balance") && t.size() == 3) {
				result = _handler.changeBalance(user, new BigDecimal(t.get(2)));
			} else if (command.equals("auth") && t.size() == 2) {
				result = _handler.requestAuthentication(user);
			} else if (command.equals("expire") && t.size() == 2) {
				result = _handler.expireAuthentication(user);
			} else if (command.equals("question") && t.size() >= 5) {
				result = _handler.queueQuestion(user, t.get(2), t.get(3), t.subList(4, t.size()));
			} else {
				throw new IllegalArgumentException();
			}
		} catch (IllegalArgumentException e) { // also a bad number
			result = "unknown command: " + line + "\n" + USAGE;
		}
		System.out.println(result);
		return result;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.getInteger("standin.port", 9191);
		String dataFile = null;
		for (int i = 0; i < args.length; i += 2) {
			if (args[i].equals("--port") && i + 1 < args.length) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("--data") && i + 1 < args.length) {
				dataFile = args[i + 1];
			} else {
				System.err.println("usage: StandInServer [--port N] [--data FILE]");
				System.exit(2);
			}
		}
		StandInServer server = start(port, dataFile == null ? shippedData() : Files.newBufferedReader(Path.of(dataFile)));
		System.out.println("Stand-in application server on 127.0.0.1:" + port + " (XML-RPC handler \"client\")\n" + USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.isBlank()) {
				server.command(line);
			}
		}
		Thread.currentThread().join(); // serves on after the end of standard input
	}
}
