/*
 * Caches the list of client accounts a user may charge, filled either from a local account file
 * named in the config or from the server. getUserAccounts tries the file first and only asks the
 * server when the cache did not come from the file. A server reload happens when the server's
 * last-modified time is newer or the cached server list belongs to another user. All four pieces
 * of cache state are written together through storeCachedAccounts. A single background thread
 * re-checks the account file every 60 seconds from construction. initialise must run before
 * getInstance, and later initialise calls only swap the connection.
 */
package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.common.ClientAccount;
import biz.brarorex.pcng.common.ClientAccountFile;
import biz.brarorex.pcng.common.ClientPrintJob;
import biz.brarorex.pcng.util.Messages;
import biz.brarorex.pcng.util.swing.DialogUtils;

import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ClientAccountCache {

	private static final Log logger = LogFactory.getLog(ClientAccountCache.class);

	/**
	 * Singleton created by the first initialise call; read and written only under the class lock.
	 */
	private static ClientAccountCache _instance;

	private volatile ServerConnection _connection;
	private volatile UserClientConfig _config;

	/**
	 * Null means nothing is cached, which forces the next file or server check to reload.
	 */
	private volatile List<ClientAccount> _accounts;
	/**
	 * For a file source this is the file time plus 3000 ms; for a server source it is the server's
	 * value; 0 after invalidation or when server caching is disabled.
	 */
	private volatile long _cacheLastModifiedTime;

	private volatile CacheSource _source;
	/**
	 * Username the server list was fetched for; null when the list came from the file or was
	 * cleared.
	 */
	private volatile String _serverAssociatedUser;

	/**
	 * Read once from the config; when true the server is queried on every request.
	 */
	private final boolean _dontCacheAccountsFromServer;

	private enum CacheSource {
		Server,
		File;
	}

	/**
	 * One worker thread runs the periodic file check; tasks the executor rejects are dropped
	 * silently instead of throwing.
	 */
	private final ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1,
			new ThreadFactoryBuilder().setNameFormat("account-list-background-loader-" + System.currentTimeMillis())
					.setUncaughtExceptionHandler((t, e) -> {
						logger.error("Account list loading failed", e);
					}).build(),
			new ThreadPoolExecutor.DiscardPolicy());

	private ClientAccountCache(final ServerConnection conn, final UserClientConfig config) {
		_connection = conn;
		_config = config;
		_dontCacheAccountsFromServer = config.isDisableAccountCache();
		// Runs in the constructor so a configured file starts loading before the first account
		// request.
		preloadAccountFileIfRequired();
	}

	private void preloadAccountFileIfRequired() {
		try {
			getAccountFile(_config).ifPresent(this::scheduleAccountFileReloading);
		} catch (RuntimeException e) {
			logger.error("Failed to setup preloading of client account file", e);
		}
	}

	private void scheduleAccountFileReloading(File file) {
		if (_config.isClientAccountsFileDisablePreload()) {
			logger.debug("Account file reloading is disabled");
			return;
		}
		final long period = 60;
		logger.debug("Schedule account file reloading every " + period + " seconds");
		// Initial delay 0 makes the first load run at once on the worker thread; lastModified is
		// read fresh on each run, so an edited file passes the timestamp check in
		// loadClientAccountFile.
		this.executorService.scheduleWithFixedDelay(() -> {
			try {
				logger.debug("Check client account file: " + file.getAbsolutePath() + " for reloading...");
				loadAccountClientFileCallable(file.getAbsolutePath(), file.lastModified()).call();
			} catch (Exception e) {
				logger.error("failed to load client account file: " + file, e);
			}
		}, 0, period, TimeUnit.SECONDS);
	}

	/**
	 * Gets a list of accounts the user is shortlisted to. Note Number of
	 * accounts shortlisted may differ from number of accounts available to
	 * user.
	 */
	public synchronized List<ClientAccount> getUserAccounts(final ClientPrintJob job, final String username, Component parentDialog) {

		Stopwatch stopwatch = Stopwatch.createStarted();
		logger.debug("Load account list for user: " + username + " for job: " + job);

		// File problems are reported in a dialog rather than thrown, so the server path below can
		// still run.
		loadAccountsFromSiteAccountFileIfRequired(parentDialog);

		if (_source != CacheSource.File) {
			// If using a site account file then the accounts retrieved from
			// server
			// may incorrectly restrict the account options.
			// If more granular accounts are required by the organization they
			// need to appropriately configure the account selection process.
			loadAccountsFromServerIfRequired(job, username);
		}

		if (logger.isDebugEnabled()) {
			// Lists longer than 50 are logged as a count only.
			logger.debug("Took: " + stopwatch + ", available accounts: " + (_accounts.size() > 50 ? _accounts.size() : _accounts));
		}
		// Returns the cached list object itself, which may have been replaced by the background
		// reload by the next call.
		return _accounts;
	}

	/**
	 * Returns empty when no file is configured; for a missing file or a zero timestamp it first
	 * invalidates a file-sourced cache so stale file accounts are not served, then throws.
	 */
	private Optional<File> getAccountFile(final UserClientConfig config) {

		// check if using local Client Accounts file
		if (StringUtils.isBlank(config.getClientAccountsFile())) {
			return Optional.empty();
		}

		// validate
		File accountsFile = new File(config.getClientAccountsFile());
		String clientAccountsFileName = accountsFile.getAbsolutePath();

		boolean accountFileExists = accountsFile.exists();
		if (!accountFileExists) {
			logger.debug("Accounts file does not exist: " + clientAccountsFileName);
			if (_source == CacheSource.File) {
				invalidateCache();
			}
			throw new IllegalStateException("Account file does not exist. File: " + clientAccountsFileName);
		}

		long fileLastModified = accountsFile.lastModified();
		// File.lastModified returns 0 when the time cannot be read.
		if (fileLastModified == 0) {
			logger.debug("Cannot determine account last modified time: " + clientAccountsFileName);
			if (_source == CacheSource.File) {
				invalidateCache();
			}
			throw new IllegalStateException("Cannot determine whether the file has been recently modified.");
		}

		return Optional.of(accountsFile);
	}

	private void loadAccountsFromSiteAccountFileIfRequired(Component parentDialog) {
		try {
			
			// check if using local Client Accounts file

			Optional<File> accountsFile = getAccountFile(_config);
			if (!accountsFile.isPresent()) {
				return;
			}

			String clientAccountsFileName = accountsFile.get().getAbsolutePath();
			long fileLastModified = accountsFile.get().lastModified();

			loadClientAccountFile(clientAccountsFileName, fileLastModified);
			// finished using local Client Accounts file

		} catch (RuntimeException | IOException e) {
			// Covers read failures and the IllegalStateException from getAccountFile, showing the
			// exception message.
			displayLoadFileError(e.getMessage(), parentDialog);
		}
	}

	private static long normalizeFileTimestamp(long fileLastModified) {
		// Adds 3000 ms; e.g. a server-sourced cache stamped 12000 and a file time of 10000 give
		// 13000 > 12000, so the file replaces the server list.
		return fileLastModified + FILE_TIME_PRECISION;
	}

	private static final long FILE_TIME_PRECISION = 3000;

	private Callable<Void> loadAccountClientFileCallable(final String clientAccountsFileName, final long fileLastModified) {
		return () -> {
			loadClientAccountFile(clientAccountsFileName, fileLastModified);
			return null;
		};
	}

	/**
	 * Synchronized so the background reload and getUserAccounts never load or store at the same
	 * time; reloads only when nothing is cached or the shifted file time is newer than the stored
	 * one.
	 */
	private synchronized void loadClientAccountFile(final String clientAccountsFileName, long fileLastModified) throws IOException {
		logger.debug("loadAccountClientFile: " + clientAccountsFileName);
		boolean loadDisabledSharedAccounts = _config.isLoadDisabledAccounts();
		fileLastModified = normalizeFileTimestamp(fileLastModified);

		if (_accounts == null || fileLastModified > _cacheLastModifiedTime) {
			// Accounts need to be reloaded from file
			logger.debug("Accounts need to be reloaded from file: " + clientAccountsFileName);

			List<ClientAccount> accounts = ClientAccountFile.readClientAccountFile(clientAccountsFileName, 3, loadDisabledSharedAccounts);
			// Username is null because file accounts are not tied to a user.
			storeCachedAccounts(null, accounts, fileLastModified, CacheSource.File);
		}
	}

	private void displayLoadFileError(final String detailedError, final Component parentComponent) {
		String title = Messages.getString(ClientAccountCache.class, "SelectAccount.error");

		String msg;
		if (StringUtils.isBlank(detailedError)) {
			msg = Messages.getString(ClientAccountCache.class, "cannot-load-accounts-file");

		} else {
			msg = Messages.getString(ClientAccountCache.class, "cannot-load-accounts-file") + "\n\n" + detailedError;
		}
		// Shown later on the Swing event thread, so the caller never blocks on the dialog.
		SwingUtilities.invokeLater(() -> DialogUtils.showInformationMessageDialog(parentComponent, title, msg));
	}

	private void invalidateCache() {
		// Clearing the list to null forces the next request to reload from whichever source
		// applies.
		storeCachedAccounts(null, null, 0, null);
	}

	private void loadAccountsFromServerIfRequired(final ClientPrintJob job, String username) {
		logger.debug("Load accounts from server (if required). User: " + username + ", Cached user: " + _serverAssociatedUser + ", cached mod time: " + new Date(_cacheLastModifiedTime)
				+ ", cached source: " + _source);

		// A null username becomes empty, which selects all shared accounts below.
		username = StringUtils.trimToEmpty(username);

		if (_dontCacheAccountsFromServer) {
			// Storing 0 as the timestamp means every request fetches the list again.
			loadAccountsFromServer(job, username, 0L);

		} else {

			// The server returns the time as text; a non-numeric value makes parseLong throw out
			// of getUserAccounts.
			final long accountsLastModified = Long.parseLong(_connection.getUserAccountsLastModifiedTime(job));
			// The user check applies only to a server-sourced cache, since file accounts are
			// shared by every user.
			if (_accounts == null || accountsLastModified > _cacheLastModifiedTime
					|| (_source == CacheSource.Server && !StringUtils.equals(_serverAssociatedUser, username))) {
				// Accounts need to be reloaded from server
				logger.debug("Accounts need to be reloaded from server");
				loadAccountsFromServer(job, username, accountsLastModified);
			} else {
				logger.debug("Using accounts cached at: " + new Date(_cacheLastModifiedTime) + ", for user: " + _serverAssociatedUser);
			}

		}
	}

	/**
	 * The only writer of the cache fields, synchronized so a reader holding the lock sees all four
	 * from one load.
	 */
	synchronized void storeCachedAccounts(final @Nullable String username, final @Nullable List<ClientAccount> accounts, final long accountsLastModified, final @Nullable CacheSource cacheSource) {
		_accounts = accounts;
		_cacheLastModifiedTime = accountsLastModified;
		_serverAssociatedUser = username;
		_source = cacheSource;
	}

	private void loadAccountsFromServer(final ClientPrintJob job, final String username, final long accountsLastModified) {
		final boolean loadDisabledSharedAccounts = _config.isLoadDisabledAccounts();
		// A blank username fetches every shared account instead of one user's list.
		if (StringUtils.isBlank(username)) {
			storeCachedAccounts(username, _connection.getAllSharedAccounts(loadDisabledSharedAccounts), accountsLastModified, CacheSource.Server);

		} else {
			storeCachedAccounts(username, _connection.getUserAccounts(job, username, loadDisabledSharedAccounts), accountsLastModified, CacheSource.Server);
		}
	}

	/**
	 * The config from the first call is kept for the life of the process; later calls replace only
	 * the connection.
	 */
	public static synchronized ClientAccountCache initialise(final ServerConnection conn, final UserClientConfig config) {
		if (_instance == null) {
			_instance = new ClientAccountCache(conn, config);
		} else {
			_instance._connection = conn;
		}
		return _instance;
	}

	public static synchronized ClientAccountCache getInstance() {
		// Throws IllegalStateException if initialise has not been called.
		Preconditions.checkState(_instance != null, "Client account cache is not initialized.");
		return _instance;
	}

	public synchronized void clear() {
		logger.debug("Clear account cache");
		invalidateCache();
	}
}
