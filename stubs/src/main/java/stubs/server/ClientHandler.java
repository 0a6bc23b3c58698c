/*
 * Stand-in for the print client's application server (see StandInServer): the XML-RPC handler "client".
 * Each public method is one client.* call of the client's ServerConnection, with its parameters in that
 * order; the answers are computed from the state read from the data file.
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

public class ClientHandler {
	private static final String[] USER_CONFIG_FLAGS = { "show-balance", "unauthenticated-user", "client-required-to-print" };
	private static final String[] POPUP_FLAGS = { "charge-personal", "charge-account-list", "charge-account-pin", "charge-other-user",
			"charge-shared-when-selected", "must-select-charge-rate" };
	private static final int MAX_RECENT_ACCOUNTS = 10;

	private final Map<String, String> _server;
	private final Map<String, String> _global;
	private final Map<String, User> _users = new LinkedHashMap<>();
	private final List<String[]> _accounts = new ArrayList<>();
	private final Map<String, BigDecimal> _accountCharges = new HashMap<>();
	private final String _accountsText;
	private final String _chargeRates;
	private final String _accountsModified = String.valueOf(System.currentTimeMillis());
	private final Map<String, Session> _sessions = new HashMap<>(); // by machine name
	private final Map<String, Session> _cookies = new HashMap<>();
	private final Map<String, Object> _latestPolls = new HashMap<>(); // by machine and user
	private final List<Job> _jobs = new ArrayList<>();
	private final List<Dialog> _dialogs = new ArrayList<>();
	private int _nextId = 1;

	ClientHandler(BufferedReader data) throws IOException {
		Map<String, List<String>> sections = new LinkedHashMap<>();
		try (data) {
			List<String> lines = null;
			for (String line; (line = data.readLine()) != null;) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[")) {
					sections.put(line.substring(1, line.indexOf(']')).trim(), lines = new ArrayList<>());
				} else if (lines == null) {
					throw new IOException("Data line outside a [section]: " + line);
				} else {
					lines.add(line);
				}
			}
		}
		_server = keyValues(sections.get("server"));
		_global = keyValues(sections.get("global"));
		sections.forEach((name, lines) -> {
			if (name.startsWith("user ")) {
				User u = new User(name.substring(5).trim(), keyValues(lines));
				_users.put(u._name, u);
			}
		});
		List<String> accountLines = sections.getOrDefault("accounts", List.of());
		for (String line : accountLines) {
			String[] f = line.split("\t", -1);
			if (f.length != 7) {
				throw new IOException("Account line without 7 TAB-separated fields: " + line);
			}
			_accounts.add(f);
		}
		_accountsText = String.join("\n", accountLines) + "\n";
		_chargeRates = String.join("\n", sections.getOrDefault("charge-rates", List.of()));
	}

	private static Map<String, String> keyValues(List<String> lines) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String line : lines == null ? List.<String>of() : lines) {
			int eq = line.indexOf('=');
			map.put(line.substring(0, Math.max(eq, 0)).trim(), line.substring(eq + 1).trim());
		}
		return map;
	}

	// ---- XML-RPC calls (client.*) ----

	public boolean ping() {
		return true;
	}

	public synchronized Hashtable<String, Object> getGlobalConfig(String machine, String ips) {
		Hashtable<String, Object> config = new Hashtable<>();
		_global.forEach((key, value) -> config.put(key, value.matches("true|false") ? (Object) Boolean.valueOf(value)
				: value.matches("-?\\d+") ? (Object) Integer.valueOf(value) : value));
		return config;
	}

	public synchronized Hashtable<String, Object> getUserConfig(String user, String machine, String ips) {
		User u = _users.get(userFor(user, machine));
		Set<String> flags = u == null ? Set.of("unauthenticated-user") : u.flags("config");
		Hashtable<String, Object> config = new Hashtable<>();
		for (String flag : USER_CONFIG_FLAGS) {
			config.put(flag, flags.contains(flag));
		}
		config.put("default-shared-account-name", u == null ? "" : u.get("default-shared-account-name"));
		return config;
	}

	/**
	 * Waits for something to do for the identity's user, then names it (ClientAction names). The wait ends a second
	 * before timeoutSecs, which the client also takes as its read timeout, so that the answer reaches it in time.
	 * A newer call for the same machine and user (a restarted client's) leaves this one nothing to take.
	 */
	public synchronized Vector<String> getPendingActions(String user, String machine, String ips, int timeoutSecs, int infoLevel)
			throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutSecs * 1000L - 1000;
		Set<String> actions = new LinkedHashSet<>();
		String caller = machine + "\n" + user;
		Object poll = new Object();
		_latestPolls.put(caller, poll);
		while (true) {
			if (_latestPolls.get(caller) != poll) {
				return new Vector<>();
			}
			Session session = _sessions.get(machine);
			if (session != null && session.expired()) {
				_sessions.remove(machine);
				_cookies.remove(session._cookie);
				actions.add("AuthenticationExpired");
				System.out.println("authentication of " + session._user + " on " + machine + " expired");
			}
			User u = _users.get(userFor(user, machine));
			if (u != null) {
				actions.addAll(u._actions);
				u._actions.clear();
				if (!u._messages.isEmpty()) {
					actions.add("UserMessages");
				}
				if (_jobs.stream().anyMatch(j -> j._user == u && !j._delivered)) {
					actions.add("PrintJobs");
				}
				if (_dialogs.stream().anyMatch(d -> d._user == u && !d._delivered)) {
					actions.add("DialogRequest");
				}
			}
			long left = deadline - System.currentTimeMillis();
			if (!actions.isEmpty() || left <= 0) {
				return new Vector<>(actions);
			}
			wait(Math.min(left, 1000));
		}
	}

	public synchronized Vector<String> getUserMessages(String user, String machine, String ips) {
		User u = _users.get(userFor(user, machine));
		Vector<String> messages = new Vector<>();
		if (u != null) {
			messages.addAll(u._messages);
			u._messages.clear();
		}
		return messages;
	}

	public synchronized String getUserBalance(String user, String machine, String ips, String userName) {
		User u = _users.get(userName);
		if (u == null) {
			throw new IllegalArgumentException("Unknown user: " + userName);
		}
		return money(u._balance);
	}

	public synchronized boolean userExists(String userName) {
		return _users.containsKey(userName);
	}

	public synchronized Hashtable<String, Object> getUserDetails(String user, String machine, String ips, String userNameOrId, boolean lookupId) {
		Hashtable<String, Object> details = new Hashtable<>();
		for (User u : _users.values()) {
			if (u._name.equals(userNameOrId) || lookupId && u.get("id-number").equals(userNameOrId)) {
				details.put("username", u._name);
				details.put("full-name", u.get("full-name"));
				break;
			}
		}
		return details;
	}

	// ---- print jobs ----

	/** The jobs not yet handed to the client; each is handed over once. */
	public synchronized Vector<Hashtable<String, Object>> getPendingPrintJobs(String user, String machine, String ips) {
		User u = _users.get(userFor(user, machine));
		Vector<Hashtable<String, Object>> jobs = new Vector<>();
		for (Job job : _jobs) {
			if (job._user == u && !job._delivered) {
				job._delivered = true;
				jobs.add(job.toHashtable());
			}
		}
		return jobs;
	}

	public synchronized int getPendingPrintJobCount(String user, String machine, String ips) {
		User u = _users.get(userFor(user, machine));
		return (int) _jobs.stream().filter(j -> j._user == u).count();
	}

	public synchronized Hashtable<String, Object> getPrintJobInfo(String user, String machine, String ips, String jobId) {
		Job job = job(jobId);
		return job == null ? new Hashtable<>() : job.toHashtable();
	}

	public synchronized Hashtable<String, Object> getPrintJobPopupConfig(String user, String machine, String ips, String jobId) {
		Job job = job(jobId);
		User u = job != null ? job._user : _users.get(userFor(user, machine));
		Set<String> flags = u == null ? Set.of() : u.flags("popup");
		Hashtable<String, Object> config = new Hashtable<>();
		config.put("popup-type", job == null ? "standard" : job._popupType);
		for (String flag : POPUP_FLAGS) {
			config.put(flag, flags.contains(flag));
		}
		return config;
	}

	public synchronized Vector<Object> updatePendingPrintJob(String user, String machine, String ips, String jobId, boolean cancel,
			Hashtable<String, Object> args) {
		Job job = job(jobId);
		String error = job == null ? "The print job " + jobId + " is no longer waiting." : update(List.of(job), cancel, args);
		return new Vector<>(Arrays.asList(error == null, error != null && job != null, error == null ? "" : error));
	}

	public synchronized Hashtable<String, Object> updateAllPendingPrintJobs(String user, String machine, String ips, String firstJobId,
			boolean cancel, Hashtable<String, Object> args) {
		Job first = job(firstJobId);
		String error = first == null ? "The print job " + firstJobId + " is no longer waiting."
				: update(_jobs.stream().filter(j -> j._user == first._user).toList(), cancel, args);
		Hashtable<String, Object> result = new Hashtable<>();
		result.put("success", error == null);
		result.put("allow-retry", error != null && first != null);
		result.put("error-message", error == null ? "" : error);
		return result;
	}

	/** Cancels or charges the jobs as the popup chose; answers the error message, or null when done. */
	private String update(List<Job> jobs, boolean cancel, Hashtable<String, Object> args) {
		if (cancel) {
			for (Job job : jobs) {
				_jobs.remove(job);
				System.out.println("cancelled job " + job._id + " " + job._document + " of " + job._user._name);
			}
			return null;
		}
		String type = (String) args.getOrDefault("account-to-charge-type", "PersonalAccount");
		String[] account = null; // null: a personal account
		String accountId = (String) args.get("account-id");
		if (args.containsKey("account-pin")) {
			account = accountByCode(decode(args.get("account-pin")));
			if (account == null) {
				return "Invalid account PIN or code.";
			}
		} else if (accountId != null && !accountId.startsWith("-")) { // a negative id (manager print) is the user's personal account
			account = account(accountId);
			if (account == null) {
				return "Unknown account: " + accountId;
			}
		}
		User owner = jobs.get(0)._user;
		User payer = owner;
		if (type.equals("OtherUser")) {
			payer = _users.get(args.get("username"));
			if (payer == null || !payer.get("password").equals(decode(args.get("password")))) {
				return "Invalid user name or password.";
			}
		} else if (type.equals("ManagerPrint")) {
			owner = payer = _users.get(args.get("username"));
			if (owner == null) {
				return "Unknown user: " + args.get("username");
			}
		}
		String comment = (String) args.getOrDefault("job-comment", "");
		if (account != null && account[4].equals("Y")) {
			return "The account " + displayName(account) + " is disabled.";
		}
		if (account != null && account[5].equals("COMMENT_REQUIRED") && comment.isBlank()) {
			return "The account " + displayName(account) + " requires a comment.";
		}
		String rates = (String) args.getOrDefault("charge-rate", "");
		for (Job job : jobs) {
			_jobs.remove(job);
			BigDecimal cost = job.cost(rates);
			String to;
			if (account == null) {
				payer._balance = payer._balance.subtract(cost);
				payer._actions.add("BalanceUpdate");
				to = "personal account of " + payer._name + " (balance " + money(payer._balance) + ")";
			} else {
				_accountCharges.merge(account[0], cost, BigDecimal::add);
				to = "account " + account[0] + " " + displayName(account) + " (charged in all " + money(_accountCharges.get(account[0])) + ")";
			}
			System.out.println("charged job " + job._id + " " + job._document + " of " + job._user._name + (owner != job._user ? " for " + owner._name : "")
					+ " (" + job._pages + " pages) " + money(cost) + " to " + to + "; comment: " + comment + "; invoice: "
					+ args.getOrDefault("job-invoice", "-") + "; rates: " + rates.replace('\t', '/').replace('\n', ' '));
		}
		LinkedList<String> recent = jobs.get(0)._user._recent; // of the user whose popup chose
		if (account != null) {
			recent.remove(account[0]);
			recent.addFirst(account[0]);
			if (recent.size() > MAX_RECENT_ACCOUNTS) {
				recent.removeLast();
			}
		}
		notifyAll();
		return null;
	}

	// ---- accounts and charge rates ----

	public synchronized String getUserAccountsLastModifiedTime(String user, String machine, String ips, String jobId) {
		return _accountsModified;
	}

	public synchronized byte[] getUserAccountsFile(String user, String machine, String ips, String jobId, int version) {
		return getAllSharedAccountsFile(user, machine, ips, version);
	}

	public synchronized byte[] getAllSharedAccountsFile(String user, String machine, String ips, int version) {
		if (version != 3) {
			throw new IllegalArgumentException("Only account list format 3 is served, not " + version);
		}
		return _accountsText.getBytes(StandardCharsets.UTF_8);
	}

	public synchronized String getUsersRecentAccounts(String user, String machine, String ips, String jobId) {
		return String.join(",", userOfJob(user, machine, jobId)._recent);
	}

	public synchronized String getUsersPreferredAccounts(String user, String machine, String ips, String jobId) {
		return userOfJob(user, machine, jobId)._preferred;
	}

	public synchronized boolean setUsersPreferredAccounts(String user, String machine, String ips, String jobId, String accounts) {
		User u = userOfJob(user, machine, jobId);
		u._preferred = accounts;
		System.out.println("preferred accounts of " + u._name + ": " + accounts);
		return true;
	}

	public synchronized String getChargeRates3(String user, String machine, String ips, String jobId, int version) {
		if (version != 2) {
			throw new IllegalArgumentException("Only charge rate format 2 is served, not " + version);
		}
		return _chargeRates;
	}

	// ---- authentication ----

	public synchronized Hashtable<String, Object> authenticateUser(String user, String machine, String ips, String userName, String password,
			int ttlSecs) {
		User u = _users.get(userName);
		return signIn(machine, u != null && u.get("password").equals(password) ? u : null, ttlSecs, "password",
				"Invalid user name or password.");
	}

	public synchronized Hashtable<String, Object> authenticateUserByIdNumber(String user, String machine, String ips, String idNumber,
			String pin, int ttlSecs) {
		User found = null;
		for (User u : _users.values()) {
			if (u.get("id-number").equals(idNumber) && u.get("pin").equals(pin)) {
				found = u;
			}
		}
		return signIn(machine, found, ttlSecs, "ID number", "Invalid ID number or PIN.");
	}

	public synchronized Hashtable<String, Object> authenticateUserWithSharedSecret(String user, String machine, String ips, String userName,
			String sharedSecret, int ttlSecs) {
		User u = sharedSecret.equals(_server.get("shared-secret")) ? _users.get(userName) : null;
		return signIn(machine, u, ttlSecs, "shared secret", "Invalid user name or shared secret.");
	}

	public synchronized Hashtable<String, Object> authenticateUserWithCookie(String user, String machine, String ips, String authCookie) {
		Session session = _cookies.get(authCookie);
		if (session != null && !session.expired()) {
			_sessions.put(machine, session);
		}
		return authResponse(session != null && !session.expired() ? session : null, "cookie", machine, "Unknown or expired authentication cookie.");
	}

	public synchronized boolean clearAuthentication(String user, String machine, String ips) {
		Session session = _sessions.remove(machine); // the cookie stays good: Exit keeps it, Logout deletes it
		if (session != null) {
			System.out.println("signed out " + session._user + " on " + machine);
		}
		return true;
	}

	public synchronized Hashtable<String, Object> checkIdentity(String userName, String password) {
		User u = _users.get(userName);
		boolean ok = u != null && u.get("password").equals(password);
		Hashtable<String, Object> result = new Hashtable<>();
		result.put("success", ok);
		result.put(ok ? "username" : "error-message", ok ? userName : "Invalid user name or password.");
		System.out.println("check identity of " + userName + ": " + (ok ? "ok" : "failed"));
		return result;
	}

	private Hashtable<String, Object> signIn(String machine, User u, int ttlSecs, String how, String error) {
		Session session = null;
		if (u != null) {
			session = new Session(u._name, ttlSecs > 0 ? System.currentTimeMillis() + ttlSecs * 1000L : Long.MAX_VALUE);
			_sessions.put(machine, session);
			_cookies.put(session._cookie, session);
		}
		return authResponse(session, how + (ttlSecs > 0 ? " for " + ttlSecs + " s" : ""), machine, error);
	}

	private Hashtable<String, Object> authResponse(Session session, String how, String machine, String error) {
		Hashtable<String, Object> result = new Hashtable<>();
		result.put("success", session != null);
		if (session == null) {
			result.put("error-message", error);
			System.out.println("authentication on " + machine + " by " + how + " failed");
		} else {
			result.put("username", session._user);
			result.put("auth-cookie", session._cookie);
			System.out.println("authenticated " + session._user + " on " + machine + " by " + how);
		}
		return result;
	}

	// ---- dialogs ----

	/** The questions not yet handed to the client; each is handed over once. */
	public synchronized Vector<Vector<Object>> getClientDialogs(String user, String machine, String ips) {
		User u = _users.get(userFor(user, machine));
		Vector<Vector<Object>> dialogs = new Vector<>();
		for (Dialog d : _dialogs) {
			if (d._user == u && !d._delivered) {
				d._delivered = true;
				dialogs.add(new Vector<>(Arrays.asList(d._job.get("job-id"), d._id, d._job, d._request)));
			}
		}
		return dialogs;
	}

	public synchronized boolean setClientDialogResponse(String user, String machine, String ips, String printEventId, String uniqueId,
			Hashtable<String, Object> response) {
		Dialog d = _dialogs.stream().filter(x -> x._id.equals(uniqueId)).findFirst().orElse(null);
		_dialogs.remove(d);
		System.out.println("answer from " + userFor(user, machine) + " to question " + uniqueId + " (" + (d == null ? "unknown" : d._request.get("title"))
				+ ", print event " + printEventId + "): " + (Boolean.TRUE.equals(response.get("cancelled")) ? "cancelled" : response.get("choice")));
		return true;
	}

	// ---- work queued from standard input (StandInServer.command) ----

	synchronized String queueJob(String userName, String document, int pages, String popupType, boolean preNotification) {
		User u = _users.get(userName);
		if (u == null) {
			return "unknown user: " + userName;
		}
		Job job = new Job(String.valueOf(_nextId++), u, document, pages, popupType, preNotification);
		_jobs.add(job);
		notifyAll();
		return "queued job " + job._id + " for " + userName + ": " + document + ", " + pages + " pages, " + money(job.cost(""))
				+ ", " + popupType + " popup" + (preNotification ? ", pre-notification" : "");
	}

	synchronized String queueMessage(String userName, String message) {
		User u = _users.get(userName);
		if (u == null) {
			return "unknown user: " + userName;
		}
		u._messages.add(message);
		notifyAll();
		return "queued message for " + userName + ": " + message;
	}

	synchronized String changeBalance(String userName, BigDecimal amount) {
		User u = _users.get(userName);
		if (u == null) {
			return "unknown user: " + userName;
		}
		u._balance = u._balance.add(amount);
		u._actions.add("BalanceUpdate");
		notifyAll();
		return "balance of " + userName + " is now " + money(u._balance);
	}

	synchronized String requestAuthentication(String userName) {
		User u = _users.get(userName);
		if (u == null) {
			return "unknown user: " + userName;
		}
		u._actions.add("AuthenticationRequested");
		notifyAll();
		return "queued authentication request for " + userName;
	}

	/** Ends userName's sign-ins at once (each machine hears of it on its next poll); with none, tells userName's own client. */
	synchronized String expireAuthentication(String userName) {
		User u = _users.get(userName);
		if (u == null) {
			return "unknown user: " + userName;
		}
		int ended = 0;
		for (Session session : _sessions.values()) {
			if (session._user.equals(userName)) {
				session._expiry = 0;
				ended++;
			}
		}
		if (ended == 0) {
			u._actions.add("AuthenticationExpired");
		}
		notifyAll();
		return "queued authentication expiry for " + userName + " (" + ended + " sign-ins ended)";
	}

	synchronized String queueQuestion(String userName, String title, String message, List<String> choices) {
		User u = _users.get(userName);
		if (u == null) {
			return "unknown user: " + userName;
		}
		Job job = _jobs.stream().filter(j -> j._user == u).reduce((a, b) -> b).orElse(new Job("0", u, "", 0, "standard", false));
		Dialog d = new Dialog(String.valueOf(_nextId++), u, job.toHashtable());
		d._request.put("type", "question");
		d._request.put("title", title);
		d._request.put("message", message);
		d._request.put("choices", new Vector<>(choices));
		_dialogs.add(d);
		notifyAll();
		return "queued question " + d._id + " for " + userName + " about job " + job._id + ": " + title + " / " + message + " " + choices;
	}

	// ---- helpers ----

	/** The identity's user: the one signed in on that machine, else the one the client runs as. */
	private String userFor(String user, String machine) {
		Session session = _sessions.get(machine);
		return session != null && !session.expired() ? session._user : user;
	}

	private User userOfJob(String user, String machine, String jobId) {
		Job job = job(jobId);
		User u = job != null ? job._user : _users.get(userFor(user, machine));
		if (u == null) {
			throw new IllegalArgumentException("Unknown user: " + userFor(user, machine));
		}
		return u;
	}

	private Job job(String jobId) {
		return _jobs.stream().filter(j -> j._id.equals(jobId)).findFirst().orElse(null);
	}

	private String[] account(String id) {
		return _accounts.stream().filter(a -> a[0].equals(id)).findFirst().orElse(null);
	}

	private String[] accountByCode(String code) {
		return _accounts.stream().filter(a -> !a[3].isEmpty() && a[3].equals(code)).findFirst().orElse(null);
	}

	private static String displayName(String[] account) {
		return account[2].isEmpty() ? account[1] : account[1] + "\\" + account[2];
	}

	private static String decode(Object encoded) {
		return encoded == null ? "" : new String(Base64.getDecoder().decode((String) encoded), StandardCharsets.UTF_8);
	}

	static String money(BigDecimal amount) {
		BigDecimal v = amount.setScale(2, RoundingMode.HALF_UP);
		return (v.signum() < 0 ? "-$" : "$") + v.abs().toPlainString();
	}

	private class User {
		final String _name;
		final Map<String, String> _data;
		BigDecimal _balance;
		String _preferred;
		final LinkedList<String> _recent = new LinkedList<>();
		final Set<String> _actions = new LinkedHashSet<>();
		final List<String> _messages = new ArrayList<>();

		User(String name, Map<String, String> data) {
			_name = name;
			_data = data;
			_balance = new BigDecimal(get("balance").isEmpty() ? "0" : get("balance"));
			_preferred = get("preferred-accounts");
		}

		String get(String key) {
			return _data.getOrDefault(key, "");
		}

		Set<String> flags(String key) {
			return new HashSet<>(Arrays.asList(get(key).split("\\s+")));
		}
	}

	private class Job {
		final String _id;
		final User _user;
		final String _document;
		final int _pages;
		final String _popupType;
		final boolean _spooling;
		final long _created = System.currentTimeMillis();
		boolean _delivered;

		Job(String id, User user, String document, int pages, String popupType, boolean preNotification) {
			_id = id;
			_user = user;
			_document = document;
			_pages = pages;
			_popupType = popupType;
			_spooling = preNotification;
		}

		/** A pre-notified job is still spooling: one more of its pages is known each second. */
		int pagesSoFar() {
			return _spooling ? (int) Math.min(_pages, 1 + (System.currentTimeMillis() - _created) / 1000) : _pages;
		}

		/** The pages times the page cost, plus each rate (format 2 lines): PerPage times the pages, PerCopy and PerJob once. */
		BigDecimal cost(String rates) {
			BigDecimal cost = new BigDecimal(_server.get("page-cost")).multiply(BigDecimal.valueOf(pagesSoFar()));
			for (String rate : rates.split("\n")) {
				String[] f = rate.split("\t");
				if (f.length >= 3) {
					BigDecimal amount = new BigDecimal(f[2]);
					cost = cost.add(f[1].equals("PerPage") ? amount.multiply(BigDecimal.valueOf(pagesSoFar())) : amount);
				}
			}
			return cost.max(BigDecimal.ZERO);
		}

		Hashtable<String, Object> toHashtable() {
			Hashtable<String, Object> job = new Hashtable<>();
			job.put("job-id", _id);
			job.put("document-name", _document);
			job.put("printer-name", _server.get("printer-name"));
			job.put("server-name", _server.get("server-name"));
			job.put("total-pages", pagesSoFar());
			job.put("color-pages", 0);
			job.put("cost", money(cost("")));
			job.put("pre-notification", pagesSoFar() < _pages);
			return job;
		}
	}

	private static class Dialog {
		final String _id;
		final User _user;
		final Hashtable<String, Object> _job;
		final Hashtable<String, Object> _request = new Hashtable<>();
		boolean _delivered;

		Dialog(String id, User user, Hashtable<String, Object> job) {
			_id = id;
			_user = user;
			_job = job;
		}
	}

	private static class Session {
		final String _user;
		final String _cookie = UUID.randomUUID().toString();
		long _expiry;

		Session(String user, long expiry) {
			_user = user;
			_expiry = expiry;
		}

		boolean expired() {
			return System.currentTimeMillis() >= _expiry;
		}
	}
}
