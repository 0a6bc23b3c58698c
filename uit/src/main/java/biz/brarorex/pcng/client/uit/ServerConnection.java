/*
 * Wraps a set of XML-RPC calls to a print-charging server at a fixed RPC path, on behalf of one
 * logged-in user on this machine. The constructor probes the server by host name and then by IP,
 * optionally retrying with a growing delay, and records which host worked. Most public methods
 * build a positional parameter vector that starts with the user name, machine name and a cached
 * comma-joined list of local IP addresses, then go through execute. execute sends over HTTPS only
 * when asked and only once getGlobalConfig has learned an SSL port; otherwise it uses plain HTTP.
 * Callers must set the user name before any identity-bearing call, or those calls throw.
 */
package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.common.ChargeRate;
import biz.brarorex.pcng.common.ChargeToAccountType;
import biz.brarorex.pcng.common.ClientAccount;
import biz.brarorex.pcng.common.ClientAccountFile;
import biz.brarorex.pcng.common.ClientAction;
import biz.brarorex.pcng.common.ClientAuthResponse;
import biz.brarorex.pcng.common.ClientGlobalConfigFromServer;
import biz.brarorex.pcng.common.ClientJobUpdateResponse;
import biz.brarorex.pcng.common.ClientPopupInfo;
import biz.brarorex.pcng.common.ClientPrintJob;
import biz.brarorex.pcng.common.ClientPrintPopupConfig;
import biz.brarorex.pcng.common.ClientUserConfigFromServer;
import biz.brarorex.pcng.common.UserDetails;
import biz.brarorex.pcng.common.client.dialogrequest.ClientDialogRequestWithJobInfo;
import biz.brarorex.pcng.common.client.dialogrequest.ClientDialogResponse;
import biz.brarorex.pcng.util.Messages;
import biz.brarorex.pcng.util.ApplicationException;
import biz.brarorex.pcng.util.NetworkUtils;
import biz.brarorex.pcng.util.swing.DialogUtils;

import com.google.common.util.concurrent.Uninterruptibles;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerConnection {
	private static final Logger logger = LoggerFactory.getLogger(ServerConnection.class);

	/**
	 * Used for both the HTTP and HTTPS endpoints, so only the scheme, host and port differ between
	 * the two clients.
	 */
	private static final String RPC_PATH = "/rpc/clients/xmlrpc";

	private static final String IP_ADDRESS_SEPARATOR = ",";

	/**
	 * Replaced on each connection attempt in the constructor; after a successful ping it is the
	 * client used by every call that does not go over HTTPS.
	 */
	private XmlRpcClient _xmlRpcClient;
	/**
	 * Stays null until getGlobalConfig reports a positive SSL port, so every secure request before
	 * that falls back to the plain client in execute.
	 */
	private XmlRpcClient _secureXmlRpcClient;

	private final String _serverName;
	private final String _serverIP;
	private final int _serverPort;
	/**
	 * Set true as soon as the IP fallback is tried, and read later to pick the same host for the
	 * HTTPS client and for getConnectionName.
	 */
	private boolean _useIP;
	/**
	 * -1 means no SSL port is known yet; setupSecureConnection refuses to build an HTTPS client
	 * while this is zero or below.
	 */
	private int _sslPort = -1;
	private String _userName;
	private final String _machineName;
	/**
	 * Starts empty with an expiry of 0, so the first loadAllIpAddressesIfRequired call always
	 * rebuilds it.
	 */
	private String _allIpAddresses = "";
	/**
	 * Volatile because execute resets it to 0 on I/O errors without taking the object lock that
	 * the loader holds.
	 */
	private volatile long _ipAddressCacheExpiryTime;
	private final boolean _connected;
	private final boolean _requireSSLWhenRequested;
	/**
	 * One minute; after that the next identity-bearing call re-reads the local interfaces, so
	 * address changes reach the server within about that time.
	 */
	private static final long IP_CACHE_TIMEOUT_MILLIS = 60 * 1000L;

	/**
	 * Blocks until the server answers a ping, throws ServerConnectionException after one failed
	 * round when retryUntilConnect is false, and otherwise loops forever until a ping succeeds.
	 */
	public ServerConnection(String serverName, String serverIP, int serverPort, int timeoutSecs, boolean retryUntilConnect, boolean requireSSLWhenRequested) {
		_serverName = serverName;
		_serverPort = serverPort;
		// Must run after _serverPort is assigned, because the scope-id probe opens test sockets to
		// that port.
		serverIP = attachScopeIDIfNeeded(serverIP);
		_serverIP = serverIP;
		_machineName = StringUtils.trimToEmpty(NetworkUtils.getComputerName());
		_requireSSLWhenRequested = requireSSLWhenRequested;

		// Load the client's IP addresses before making any connection
		loadAllIpAddressesIfRequired();

		// These JVM-wide properties set the default connect and read timeouts of the JDK's URL
		// connections, so they affect the whole process, not just this connection.
		System.setProperty("sun.net.client.defaultReadTimeout", String.valueOf(timeoutSecs * 1000));
		System.setProperty("sun.net.client.defaultConnectTimeout", String.valueOf(timeoutSecs * 1000));
		// XmlRpc settings are static and global; setupSecureConnection sets the same values again
		// before building the HTTPS client.
		XmlRpc.setKeepAlive(true);
		XmlRpc.setDefaultInputEncoding("UTF8");
		XmlRpc.setEncoding("UTF8");

		// A random factor per instance spreads out retries from many clients. For example, with
		// perturbation 0.5 the delay starts at 5 s and grows by 1.5 s per round: 5, 6.5, 8, 9.5,
		// and so on up to the 30 s cap.
		double perturbation = new Random().nextDouble();
		double retryDelayIncrementSecs = (1.0 + perturbation);
		double retryDelaySecs = (4.0 + 2 * perturbation);
		double maxRetryDelaySecs = 30.0;

		String lastError;
		// Tries once, or keeps retrying until connected when retryUntilConnect is set
		do {
			lastError = "";
			boolean pass;
			try {
				// The host-name attempt comes first; only if it throws or ping returns false does
				// the loop try the IP address.
				URL url = new URL("http", serverName, serverPort, RPC_PATH);
				logger.debug("Attempting to connect using server's name: {}", url);
				_xmlRpcClient = new XmlRpcClient(url); // not connected until ping()
				// ping sends no identity parameters, so it works here before any user name has
				// been set.
				pass = ping();
			} catch (Exception e) {
				logger.debug("Failed to connect to server using server name. {}", e.getMessage(), e);
				lastError = e.getMessage();
				pass = false;
			}
			if (!pass) {
				try {
					// Flagged before the attempt is made, so it stays true even when this attempt
					// also fails.
					_useIP = true;
					URL url = new URL("http", serverIP, serverPort, RPC_PATH);
					logger.debug("Attempting to connect using server's IP: {}", url);
					_xmlRpcClient = new XmlRpcClient(url); // not connected until ping()
					pass = ping();
				} catch (Exception e) {
					logger.debug("Failed to connect to server using ip address. {}", e.getMessage(), e);
					lastError = e.getMessage();
					pass = false;
				}
			}

			// A successful ping marks the instance usable for getConnectionName and
			// getConnectionPort and ends the constructor normally.
			if (pass) {
				_connected = true;
				return;
			}

			if (!retryUntilConnect) {
				break;
			}

			logger.debug("Retry connection in: {} secs.", retryDelaySecs);
			// The cast truncates, so with the 5, 6.5, 8 sequence the actual sleeps are 5, 6 and 8
			// seconds; the sleep keeps going when the thread is interrupted.
			Uninterruptibles.sleepUninterruptibly((int) retryDelaySecs, TimeUnit.SECONDS);
			retryDelaySecs += retryDelayIncrementSecs;
			if (retryDelaySecs > maxRetryDelaySecs) {
				retryDelaySecs = maxRetryDelaySecs;
			}

		} while (true);

		logger.error("Unable to establish connection with server: {}", serverName);
		// Lose the params from the exception message...
		lastError = StringUtils.trimToEmpty(lastError);
		// execute appends " Method: ... Params: ..." to XML-RPC errors. Cutting at the last such
		// marker keeps only the server's text, so "Bad request Method: client.ping Params:
		// (parameters suppressed)" becomes "Bad request".
		int methodIndex = lastError.lastIndexOf(" Method: ");
		if (methodIndex >= 0) {
			lastError = lastError.substring(0, methodIndex);
		}

		// The server error is added after a blank line only when one was captured; a plain failure
		// with no message gives just the first sentence.
		throw new ServerConnectionException("Unable to establish connection with the server: " + serverName + (StringUtils.isNotBlank(lastError) ? "\n\n" + lastError : ""));
	}

	/**
	 * Builds the HTTPS client against the same host the plain connection ended up using, name or
	 * IP, because the certificate has to match that host. It must run after _sslPort is set, which
	 * only getGlobalConfig does.
	 */
	private void setupSecureConnection() {
		if (_sslPort <= 0) {
			logger.error("Invalid SSL port so not setting up SSL connection.");
			return;
		}

		String server;
		if (_useIP) {
			server = _serverIP;
		} else {
			server = _serverName;
		}
		URL url;
		try {
			logger.debug("Configuring SSL connection to: {}:{}", server, _sslPort);
			url = new URL("https", server, _sslPort, RPC_PATH);
		} catch (MalformedURLException e) {
			// A bad host or port here is reported as a connection failure and the secure client
			// stays as it was.
			throw new ServerConnectionException("Invalid URL.", e);
		}

		XmlRpc.setKeepAlive(true);
		XmlRpc.setDefaultInputEncoding("UTF8");
		XmlRpc.setEncoding("UTF8");

		_secureXmlRpcClient = new XmlRpcClient(url);
	}

	/**
	 * Asks the server for queued action names and maps each one onto the ClientAction enum. The
	 * timeout is passed to the server and the info level is fixed at 1. Names this enum does not
	 * know are dropped, so the list can be shorter than what the server sent, but the order is
	 * kept.
	 */
	public List<ClientAction> getPendingActions(int timeoutSecs) {
		logger.debug("Requesting pending actions for: {}", getUserName());
		int actionInfoLevel = 1;

		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		params.add(timeoutSecs);
		params.add(actionInfoLevel);

		Vector<String> actionStrings = (Vector<String>) execute("client.getPendingActions", params, false);
		if (actionStrings.size() == 0) {
			return Collections.emptyList();
		}
		logger.debug("Got {} pending actions.", actionStrings.size());
		List<ClientAction> actions = new ArrayList<ClientAction>(actionStrings.size());
		for (String actionString : actionStrings) {
			try {
				// valueOf matches the name exactly, case-sensitive, so a name that differs only in
				// case is also treated as unknown and dropped.
				actions.add(ClientAction.valueOf(actionString));
			} catch (IllegalArgumentException e) {
				// Unknown action type, so ignore it
				logger.debug("Unknown action type: {}", actionString);
			}
		}
		return actions;
	}

	/**
	 * Unboxes the reply directly, so a reply that is not a Boolean shows up as a runtime exception
	 * rather than a false.
	 */
	public boolean ping() {
		logger.debug("Pinging server");
		Vector<Object> params = new Vector<Object>();
		return (Boolean) execute("client.ping", params, false);
	}

	public Vector<String> getPendingMessages() {
		logger.debug("Requesting pending messages for: {}", getUserName());
		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		Vector<String> msgs = (Vector<String>) execute("client.getUserMessages", params, false);
		logger.debug("Got {} pending messages.", msgs.size());
		return msgs;
	}

	public List<ClientPrintJob> getPendingPrintJobs() {
		logger.debug("Requesting pending print jobs for: {}", getUserName());

		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);

		// Each element is a raw hashtable that ClientPrintJob parses. An empty vector gives an
		// empty list, not null.
		Vector<Hashtable> result = (Vector<Hashtable>) execute("client.getPendingPrintJobs", params, false);

		logger.debug("Got {} pending print jobs.", result.size());

		List<ClientPrintJob> jobs = new ArrayList<ClientPrintJob>(result.size());

		for (Hashtable jobHash : result) {
			jobs.add(new ClientPrintJob(jobHash));
		}

		return jobs;
	}

	public int getPendingPrintJobCount() {
		logger.debug("Requesting pending print job count for: {}", getUserName());

		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);

		return (Integer) execute("client.getPendingPrintJobCount", params, false);
	}

	/**
	 * Updates the given job in place instead of returning a new object. An empty reply leaves the
	 * job unchanged, and only the seven copied fields are refreshed from the server's version.
	 */
	public void getUpdatedPrintJobInfo(ClientPrintJob job) {
		logger.debug("Getting updating job info for: {}", job.getJobId());

		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		params.add(job.getJobId());

		Hashtable result = (Hashtable) execute("client.getPrintJobInfo", params, false);
		if (result.size() == 0) {
			logger.debug("No updated job info returned for job id: {}", job.getJobId());
			return;
		}

		ClientPrintJob updatedJob = new ClientPrintJob(result);
		job.setDocumentName(updatedJob.getDocumentName());
		job.setFormattedCost(updatedJob.getFormattedCost());
		job.setPreNotification(updatedJob.isPreNotification());
		job.setPrinterName(updatedJob.getPrinterName());
		job.setServerName(updatedJob.getServerName());
		job.setTotalPages(updatedJob.getTotalPages());
		job.setColorPages(updatedJob.getColorPages());
	}

	/**
	 * Cancelling sends an empty ClientPopupInfo, so buildAccountSelectionArgs adds no account
	 * fields. The cancelAllPending flag picks between the single-job and all-jobs server methods.
	 */
	public void cancelPendingPrintJob(ClientPrintJob job, boolean cancelAllPending) {
		if (cancelAllPending) {
			updateAllPendingPrintJobs(job, true, new ClientPopupInfo());
		} else {
			updatePendingPrintJob(job, true, new ClientPopupInfo());
		}

	}

	/**
	 * The job id is followed by the cancel flag and an account-selection hashtable. The reply is
	 * read positionally: element 0 is the success flag, and elements 1 and 2 (a boolean and a
	 * message) are only read when element 0 is false.
	 */
	public ClientJobUpdateResponse updatePendingPrintJob(ClientPrintJob job, boolean cancelPrint, ClientPopupInfo popupInfo) {
		logger.debug("Updating print job: {}", job.getJobId());

		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		params.add(job.getJobId());
		params.add(cancelPrint);
		params.add(buildAccountSelectionArgs(cancelPrint, popupInfo));

		Vector<Object> result;
		// Goes over HTTPS when the popup carries a password or account PIN, because those are sent
		// inside the account-selection arguments.
		if (StringUtils.isNotBlank(popupInfo.getPassword()) || StringUtils.isNotBlank(popupInfo.getAccountPin())) {
			result = (Vector<Object>) execute("client.updatePendingPrintJob", params, true);
		} else {
			result = (Vector<Object>) execute("client.updatePendingPrintJob", params, false);
		}

		if ((Boolean) result.get(0)) {
			return new ClientJobUpdateResponse(true, false, "");
		} else {
			return new ClientJobUpdateResponse((Boolean) result.get(0), (Boolean) result.get(1), (String) result.get(2));
		}
	}

	/**
	 * Same parameters and HTTPS rule as updatePendingPrintJob, but the server replies with a keyed
	 * hashtable that ClientJobUpdateResponse reads directly.
	 */
	public ClientJobUpdateResponse updateAllPendingPrintJobs(ClientPrintJob firstJob, boolean cancelPrint, ClientPopupInfo popupInfo) {
		logger.debug("Updating all print jobs. First JobId: {}", firstJob.getJobId());

		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		params.add(firstJob.getJobId());
		params.add(cancelPrint);
		params.add(buildAccountSelectionArgs(cancelPrint, popupInfo));

		Hashtable<String, Object> result;
		if (StringUtils.isNotBlank(popupInfo.getPassword()) || StringUtils.isNotBlank(popupInfo.getAccountPin())) {
			result = (Hashtable<String, Object>) execute("client.updateAllPendingPrintJobs", params, true);
		} else {
			result = (Hashtable<String, Object>) execute("client.updateAllPendingPrintJobs", params, false);
		}

		return new ClientJobUpdateResponse(result);
	}

	public String getUsersRecentAccounts(ClientPrintJob job) {
		logger.debug("Getting recent accounts for user associated with jobid: {}", job.getJobId());

		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		params.add(job.getJobId());

		String accounts = (String) execute("client.getUsersRecentAccounts", params, false);
		logger.debug("Got recent accounts: {}", accounts);
		return accounts;
	}

	public String getUsersPreferredAccounts(ClientPrintJob job) {
		logger.debug("Getting preferred accounts for user associated with jobid: {}", job.getJobId());

		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		params.add(job.getJobId());

		String accounts = (String) execute("client.getUsersPreferredAccounts", params, false);
		logger.debug("Got Preferred accounts: {}", accounts);
		return accounts;
	}

	public void setUsersPreferredAccounts(ClientPrintJob job, String preferredAccounts) {
		logger.debug("Setting preferred accounts for user associated with jobid: {}", job.getJobId());

		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		params.add(job.getJobId());
		params.add(preferredAccounts);

		// A false reply is turned into an exception, so callers never see a silent failure.
		Boolean ret = (Boolean) execute("client.setUsersPreferredAccounts", params, false);

		if (!ret)
			throw new ServerConnectionException("Problem setting user's preferred Accounts");
	}

	public List<ChargeRate> getChargeRates(ClientPrintJob job) {
		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		params.add(job.getJobId());

		// Charge rate format version supported by this client
		params.add(2);

		String rateStr = (String) execute("client.getChargeRates3", params, false);

		return ChargeRate.stringToList(rateStr);
	}

	/**
	 * The user name is sent twice: once as the identity parameter from setUserName, and again as
	 * the name being authenticated. The call goes over HTTPS when available because the password
	 * is part of the request.
	 */
	public ClientAuthResponse authenticateUser(String userName, String password, int preferredTTLSecs) {
		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);

		params.add(userName);
		params.add(password);
		params.add(preferredTTLSecs);

		logger.debug("Authenticating user \"{}\" using preferred TTL {}", userName, preferredTTLSecs);
		@SuppressWarnings("unchecked")
		Hashtable<String, Object> result = (Hashtable<String, Object>) execute("client.authenticateUser", params, true);

		return new ClientAuthResponse(result);
	}

	/**
	 * @param idNumber   the ID Number of the user to authenticate
	 * @param pin            the pin set by the user
	 * @param preferredTTLSecs the TTL for the authentication
	 */
	public ClientAuthResponse authenticateUserByIdNumber(String idNumber, String pin, int preferredTTLSecs) {
		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);

		params.add(idNumber);
		params.add(pin);
		params.add(preferredTTLSecs);

		logger.debug("Authenticating Id Number \"{}\" using preferred TTL {}", idNumber, preferredTTLSecs);
		@SuppressWarnings("unchecked")
		Hashtable<String, Object> result = (Hashtable<String, Object>) execute("client.authenticateUserByIdNumber", params, true);

		return new ClientAuthResponse(result);
	}

	/**
	 * Sent over HTTPS when available, because the shared secret travels as a plain parameter.
	 */
	public ClientAuthResponse authenticateUserWithSharedSecret(String userName, String sharedSecret, int preferredTTLSecs) {

		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);

		params.add(userName);
		params.add(sharedSecret);
		params.add(preferredTTLSecs);

		@SuppressWarnings("unchecked")
		Hashtable<String, Object> result = (Hashtable<String, Object>) execute("client.authenticateUserWithSharedSecret", params, true);

		return new ClientAuthResponse(result);
	}

	/**
	 * The cookie is the only parameter after identity, and the call goes over HTTPS when
	 * available.
	 */
	public ClientAuthResponse authenticateUserWithCookie(String authCookie) {

		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);

		params.add(authCookie);

		@SuppressWarnings("unchecked")
		Hashtable<String, Object> result = (Hashtable<String, Object>) execute("client.authenticateUserWithCookie", params, true);

		return new ClientAuthResponse(result);
	}

	/**
	 * Sent over plain HTTP, since no credential is carried.
	 */
	public boolean clearAuthentication() {
		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);

		return (Boolean) execute("client.clearAuthentication", params, false);
	}

	/**
	 * Sends no identity parameters, so it can be used before setUserName; the password travels
	 * over HTTPS when a secure client exists.
	 */
	public ClientAuthResponse checkIdentity(String userName, String password) {
		Vector<Object> params = new Vector<Object>();

		params.add(userName);
		params.add(password);

		@SuppressWarnings("unchecked")
		Hashtable<String, Object> result = (Hashtable<String, Object>) execute("client.checkIdentity", params, true);
		return new ClientAuthResponse(result);
	}

	/**
	 * Builds the keyed account-selection hashtable sent with job updates. When cancelling, only
	 * comment, invoice and charge rates can be added. Otherwise it records the charge-to type plus
	 * the fields that type needs. PINs and passwords always go through
	 * ClientPopupInfo.encodePassword before being added.
	 */
	private Hashtable<String, Object> buildAccountSelectionArgs(boolean cancelPrint, ClientPopupInfo popupInfo) {
		Hashtable<String, Object> args = new Hashtable<String, Object>();
		if (!cancelPrint) {

			// Use the default "personal" charge-to-account-type by default
			if (popupInfo.getChargeToAccountType() == null) {
				// Writes the default back into the caller's popupInfo, so after this call the
				// object reports PersonalAccount rather than null.
				popupInfo.setChargeToAccountType(ChargeToAccountType.PersonalAccount);
			}
			args.put("account-to-charge-type", popupInfo.getChargeToAccountType().name());

			switch (popupInfo.getChargeToAccountType()) {

			case AccountWithPin:
				args.put("account-pin", ClientPopupInfo.encodePassword(popupInfo.getAccountPin()));
				break;

			case AccountFromList:
				args.put("account-id", String.valueOf(popupInfo.getAccountId()));
				break;

			case OtherUser:
				args.put("username", popupInfo.getUserName());
				args.put("password", ClientPopupInfo.encodePassword(popupInfo.getPassword()));
				break;

			case ManagerPrint:
				args.put("username", popupInfo.getUserName());

				// For manager prints, a non-blank PIN wins; the account id is sent only when there
				// is no PIN, so the server never gets both.
				if (StringUtils.isNotBlank(popupInfo.getAccountPin())) {
					args.put("account-pin", ClientPopupInfo.encodePassword(popupInfo.getAccountPin()));
				} else {
					args.put("account-id", String.valueOf(popupInfo.getAccountId()));
				}
				break;

			case PersonalAccount:
				// Intentionally blank
				break;

			default:
				logger.error("Unknown handled account charge-to type: {}", popupInfo.getChargeToAccountType());
			}
		}

		if (StringUtils.isNotBlank(popupInfo.getComment())) {
			args.put("job-comment", popupInfo.getComment());
		}

		if (popupInfo.getInvoice() != null) {
			args.put("job-invoice", popupInfo.getInvoice());
		}

		// An empty or null charge-rate list leaves the key out entirely instead of sending an
		// empty string.
		if (popupInfo.getChargeRates() != null && popupInfo.getChargeRates().size() > 0) {
			args.put("charge-rate", ChargeRate.listToString(popupInfo.getChargeRates(), false));
		}

		return args;
	}

	/**
	 * The server reads these three values by position, so every method that calls this adds its
	 * own parameters after them. Refreshing the IP cache first keeps the address list no older
	 * than one minute.
	 */
	synchronized private void appendClientIdentityParams(Vector<Object> params) {
		loadAllIpAddressesIfRequired();

		// A blank user name fails here, before any network traffic, for every method that sends
		// identity.
		if (StringUtils.isBlank(getUserName())) {
			throw new ApplicationException("setUserName() must be set when calling this method");
		}

		params.add(getUserName());
		params.add(getMachineName());
		params.add(getAllIpAddresses());
	}

	synchronized private void loadAllIpAddressesIfRequired() {
		if (System.currentTimeMillis() > _ipAddressCacheExpiryTime) {
			String previousIpAddresses = _allIpAddresses;
			StringBuilder sb = new StringBuilder();
			for (String ip : NetworkUtils.getAllIpAddresses()) {
				if (sb.length() > 0) {
					sb.append(IP_ADDRESS_SEPARATOR);
				}
				sb.append(ip);
			}
			_allIpAddresses = sb.toString();
			_ipAddressCacheExpiryTime = System.currentTimeMillis() + IP_CACHE_TIMEOUT_MILLIS;
			logger.debug("Client's list of IP addresses is: {}. {}", _allIpAddresses, _allIpAddresses.equals(previousIpAddresses) ? " Unchanged." : " Previously: " + previousIpAddresses);
		}
	}

	/**
	 * Parsing the reply is what supplies the SSL port. A positive port sets up the HTTPS client
	 * used by every later secure call; a zero or negative port leaves secure calls on plain HTTP.
	 */
	public ClientGlobalConfigFromServer getGlobalConfig() {
		logger.debug("Requesting global config data from server");
		Vector<Object> params = new Vector<Object>();
		// Can't use appendClientIdentityParams(params) since there isn't a user name at
		// this point, so only the machine and ip address info is sent.
		params.add(getMachineName());
		params.add(getAllIpAddresses());

		// NOTE: this call is not secured over HTTPS since we don't know if there is
		// a secure port available until this call returns the config.
		Hashtable<String, Object> data = (Hashtable<String, Object>) execute("client.getGlobalConfig", params, false);

		ClientGlobalConfigFromServer cc = new ClientGlobalConfigFromServer(data);
		logger.debug("SSL Port: {}", cc.getSslPort());

		if (cc.getSslPort() > 0) {
			// Setup up SSL connection for all future secure calls.
			_sslPort = cc.getSslPort();
			setupSecureConnection();
		}

		return cc;
	}

	public ClientUserConfigFromServer getUserConfig() {
		logger.debug("Requesting user config data from server");

		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		Hashtable<String, Object> data = (Hashtable<String, Object>) execute("client.getUserConfig", params, false);

		return new ClientUserConfigFromServer(data);
	}

	/**
	 * Sends only the name being checked, without the caller's identity, so it works before
	 * setUserName.
	 */
	public boolean userExists(String userName) {
		Vector<Object> params = new Vector<Object>();

		params.add(userName);

		return (Boolean) execute("client.userExists", params, false);
	}

	public String getUserBalance(String userName) {
		logger.debug("Requesting user balance for user: {}", userName);
		Vector<Object> params = new Vector<Object>(3);
		appendClientIdentityParams(params);

		params.add(userName);

		String balance = (String) execute("client.getUserBalance", params, false);
		logger.debug("Got the balance: {}", balance);
		return balance;
	}

	/**
	 * lookupID tells the server whether the first argument is an id or a user name. An empty reply
	 * means no match and is returned as null.
	 */
	public UserDetails getUserDetails(String userNameOrId, boolean lookupID) {
		Vector<Object> params = new Vector<Object>(3);
		appendClientIdentityParams(params);

		params.add(userNameOrId);
		params.add(lookupID);

		Hashtable<String, Object> data = (Hashtable<String, Object>) execute("client.getUserDetails", params, false);
		if (data.size() == 0) {
			return null;
		} else {
			return new UserDetails(data);
		}
	}

	public ClientPrintPopupConfig getPrintJobPopupConfig(ClientPrintJob job) {
		logger.debug("Requesting print job popup config for user {} and job id {}", getUserName(), job.getJobId());
		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		params.add(job.getJobId());

		@SuppressWarnings("unchecked")
		Hashtable<String, Object> data = (Hashtable<String, Object>) execute("client.getPrintJobPopupConfig", params, false);
		return new ClientPrintPopupConfig(data);
	}

	public String getUserAccountsLastModifiedTime(ClientPrintJob job) {
		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		params.add(job.getJobId());
		return (String) execute("client.getUserAccountsLastModifiedTime", params, false);
	}

	/**
	 * The server sends a binary accounts file. The format version 3 passed to the server must
	 * match the version passed to ClientAccountFile, or the stream will not be read correctly.
	 */
	public List<ClientAccount> getUserAccounts(ClientPrintJob job, String username, boolean loadDisabledSharedAccounts) {
		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		params.add(job.getJobId());
		params.add(3);

		byte[] data = (byte[]) execute("client.getUserAccountsFile", params, false);
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			// Read errors on the returned bytes are rethrown as ApplicationException with the
			// parser's message.
			return ClientAccountFile.readClientAccountsFromStream(bais, 3, loadDisabledSharedAccounts);
		} catch (IOException e) {
			throw new ApplicationException("Error loading accounts from server: " + e.getMessage(), e);
		}
	}

	/**
	 * Same format-version rule as getUserAccounts, but with no job id, so the server returns every
	 * shared account.
	 */
	public List<ClientAccount> getAllSharedAccounts(boolean loadDisabledSharedAccounts) {
		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		params.add(3);

		byte[] data = (byte[]) execute("client.getAllSharedAccountsFile", params, false);
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			return ClientAccountFile.readClientAccountsFromStream(bais, 3, loadDisabledSharedAccounts);
		} catch (IOException e) {
			throw new ApplicationException("Error loading accounts from server: " + e.getMessage(), e);
		}
	}

	/**
	 * Each entry is parsed on its own. An entry whose request type is unknown shows a warning
	 * dialog and is skipped. An entry that throws while being parsed is logged and skipped, so one
	 * bad entry does not lose the others.
	 */
	public List<ClientDialogRequestWithJobInfo> getPendingClientDialogs() {
		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);
		Vector v = (Vector) execute("client.getClientDialogs", params, false);

		List<ClientDialogRequestWithJobInfo> r = new ArrayList<ClientDialogRequestWithJobInfo>(v.size());

		for (Object data : v) {
			try {
				ClientDialogRequestWithJobInfo d = new ClientDialogRequestWithJobInfo((Vector<Object>) data);
				if (d.getRequest() == null) {
					// Unknown dialog type.
					// Have the user upgrade their client to a newer version.
					logger.error("Unknown dialog type, client must be upgraded. Dialog data: {}", data);
					DialogUtils.showWarningMessageDialog(null, Messages.getString(getClass(), "UserClient.message"), Messages.getString(getClass(), "UserClient.unknown-dialog"));
				} else {
					r.add(d);
				}
			} catch (Exception e) {
				logger.error("Error occurred process dialog: {}", data, e);
			}
		}
		return r;
	}

	/**
	 * The response is sent as a hashtable together with the two ids that identify the dialog; any
	 * return value from the server is ignored.
	 */
	public void setClientDialogResponse(String printEventID, String uniqueID, ClientDialogResponse response) {
		Vector<Object> params = new Vector<Object>();
		appendClientIdentityParams(params);

		params.add(printEventID);
		params.add(uniqueID);
		params.add(response.saveToHashtable());

		execute("client.setClientDialogResponse", params, false);
	}

	/**
	 * Execute the method and return the result.
	 * 
	 * @param method
	 * @param parameters
	 */
	private Object execute(String method, Vector<Object> parameters, boolean useSecureIfAvailable) {
		try {
			boolean hasCalled = false;
			Object result = null;

			long startTime = System.currentTimeMillis();

			if (useSecureIfAvailable && _secureXmlRpcClient != null) {
				try {
					logger.debug("Calling secure method: {} (parameters suppressed)", method);
					result = _secureXmlRpcClient.execute(method, parameters);
					hasCalled = true;
				} catch (Exception e) {
					logger.debug("Unable to call secure method.", e);

					// if we intended this connection to be secure, and it is not, then it is fatal
					if (_requireSSLWhenRequested) {
						// A handshake failure gets a longer message about certificates and DNS
						// names, because that is the usual cause when the host name does not match
						// the certificate.
						if (e instanceof SSLHandshakeException) {
							throw new ApplicationException("Unable to establish secure connection to server.\n\nEnsure you have an official SSL certificate installed on the server and are using a matching DNS name in config.properties to connect to the server.\n\n" + e.getMessage(), e);
						} else {
							throw new ApplicationException("Unable to establish secure connection to server: " + e.getMessage(), e);
						}
					}
				}

				if (hasCalled && result == null) {
					throw new ApplicationException("Unable to successfully retrieve valid data from secure connection to server.");
				}
			}

			if (!hasCalled) {
				logger.debug("Calling method: {} (parameters suppressed)", method);
				result = _xmlRpcClient.execute(method, parameters);
			}

			// Large results, meaning collections or maps with more than 50 entries, and all byte
			// arrays are summarised by size instead of being printed in the debug log.
			if (logger.isDebugEnabled()) {
				String resultStr = null;
				if (result instanceof Collection) {
					Collection<?> c = (Collection<?>) result;
					if (c.size() > 50) {
						resultStr = "[not displayed, too large: " + c.size() + "]";
					}
				} else if (result instanceof Map) {
					Map<?, ?> c = (Map<?, ?>) result;
					if (c.size() > 50) {
						resultStr = "[not displayed, too large: " + c.size() + "]";
					}
				} else if (result instanceof byte[]) {
					resultStr = "[byte array length " + ((byte[]) result).length + "]";
				}

				if (resultStr == null) {
					resultStr = String.valueOf(result);
				}

				logger.debug("Call to method: {} took {} ms. Result: {}", method, (System.currentTimeMillis() - startTime), resultStr);
			}

			// A result object that is itself an XmlRpcException is thrown, so it is wrapped by the
			// catch below like any other XML-RPC error.
			if (result instanceof XmlRpcException) {
				throw (XmlRpcException) result;
			}

			return result;
		} catch (XmlRpcException e) {
			// Never dump off the params
			throw new ServerConnectionException(e.getMessage() + " Method: " + method + " Params: (parameters suppressed)", e);
		} catch (IOException e) {
			// Reset the IP address cache expiry so it gets rebuilt next time.
			_ipAddressCacheExpiryTime = 0L;
			throw new ServerConnectionException("Problem communicating with server: " + e.getMessage(), e);
		}
	}

	/**
	 * A separate subtype so callers can tell communication failures apart from other application
	 * errors.
	 */
	public static class ServerConnectionException extends ApplicationException {
		public ServerConnectionException(String message) {
			super(message);
		}

		public ServerConnectionException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Returns whichever host, name or IP, was in use when the ping succeeded, and throws if the
	 * connection was never opened.
	 */
	public String getConnectionName() {
		if (!_connected) {
			throw new ApplicationException("It is only valid to call this method on an open connection");
		}
		if (_useIP) {
			return _serverIP;
		} else {
			return _serverName;
		}
	}

	public int getConnectionPort() {
		if (!_connected) {
			throw new ApplicationException("It is only valid to call this method on an open connection");
		}
		return _serverPort;
	}

	synchronized private String getMachineName() {
		return _machineName;
	}

	synchronized public String getUserName() {
		return _userName;
	}

	synchronized public void setUserName(String userName) {
		_userName = userName;
	}

	synchronized public String getAllIpAddresses() {
		return _allIpAddresses;
	}

	/**
	 * On Macs, connecting to some IPv6 addresses may require a scope-id, so this tests
	 * which network interface's scope-id makes the target host reachable.
	 * 
	 * @return The IPv6 address with scope-id attached when required to reach target host.
	 */
	private String attachScopeIDIfNeeded(String serverIP) {
		if (SystemUtils.IS_OS_MAC_OSX && NetworkUtils.isIpV6Address(serverIP)) {
			if (serverIP.contains("%")) {
				return serverIP;
			}

			// The socket is opened only as a reachability test and is closed right away by
			// try-with-resources; if it succeeds, no scope id is needed.
			try (Socket s = new Socket(serverIP, _serverPort)) {
			} catch (NoRouteToHostException e) {
				// If we are on Mac and this is an IPv6 address,
				// this exception indicates we need a scope-id to reach the host
				logger.debug("Detected MacOS jre ipv6 bug: scope-id probably required to reach server address {}", serverIP);

				// Attempt to discover correct interface to append becomes % scope-id
				try {
					Enumeration<NetworkInterface> theInterfaces = NetworkInterface.getNetworkInterfaces();

					// Mac interfaces start with en (well, mostly)
					while (theInterfaces.hasMoreElements()) {
						NetworkInterface ni = theInterfaces.nextElement();
						if (ni.getName().startsWith("en")) {
							// The interface index is used as the numeric scope id in the address
							// syntax.
							String scopeID = "%" + ni.getIndex();

							try (Socket s2 = new Socket(serverIP + scopeID, _serverPort)) {
								return serverIP + scopeID;
							} catch (Exception exc) {
								// Not reachable through this interface, try the next one
							}
						}
					}
				} catch (SocketException e2) {
					logger.error("Unable to get network interfaces: {}", e2.getMessage());
				}

			} catch (UnknownHostException e) {
				// Host resolution failed
				logger.debug("Host {} could not be resolved", serverIP);
			}

			// Catch all, possibly just IOException
			catch (IOException e) {
				// Any other I/O failure, such as a refused connection, leaves the address
				// unchanged, so the constructor's connection attempts report the real error.
				logger.debug("Unexpected IO error opening socket to {}: {}", serverIP, e.getStackTrace());
			}

		}

		return serverIP;
	}
}
