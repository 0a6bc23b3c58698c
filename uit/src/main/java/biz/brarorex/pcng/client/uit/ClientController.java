/*
 * A daemon thread that long-polls the server for pending actions and passes each one to its
 * registered listeners. Each loop fetches actions with the configured timeout and then handles
 * them, both inside the frame's client-action lock, so listener callbacks run on this thread while
 * that lock is held. Any fetch or handling error shows the offline icon and backs off 15 seconds
 * plus a random delay; the next successful fetch clears the icon. The loop ends after
 * requestShutdown or an interrupt, checked before each fetch and again after it returns.
 */
package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.common.ClientAction;
import biz.brarorex.pcng.common.ClientPrintJob;
import biz.brarorex.pcng.common.client.dialogrequest.ClientDialogRequestWithJobInfo;

import com.google.common.base.Stopwatch;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors the server for actions, print jobs or messages.
 */
public class ClientController extends Thread {

  private static final Logger logger =
      LoggerFactory.getLogger(ClientController.class);

  /**
   * Used both as the upper bound of the random idle sleep and as the fixed wait before a balance
   * fetch.
   */
  private static final int BALANCE_CHECK_WAIT_MS = 1000;
  private final AtomicBoolean shutdownRequested = new AtomicBoolean(false);
  private final ServerConnection _connection;
  private final UserClientConfig _config;
  private final UserClientFrame _frame;
  /**
   * HashSet ignores a listener added twice, so each is notified once per event.
   */
  private final Set<MessageListener> _msgListeners = new HashSet<>(1);
  private final Set<PrintJobListener> _printJobListeners = new HashSet<>(1);
  private final Set<BalanceUpdateListener> _balanceListeners = new HashSet<>(1);
  private final Set<AuthenticationEventListener> _authListeners = new HashSet<>(1);
  private final Set<DialogRequestListener> _dialogRequestListeners = new HashSet<>(1);

  @SuppressWarnings("hiding")
  ClientController(final ServerConnection connection,
      final UserClientConfig clientConfig, final UserClientFrame frame) {
    _connection = connection;
    _config = clientConfig;
    _frame = frame;
    setName("client-controller-" + getId());
    // Daemon so this polling thread does not keep the JVM running on exit.
    setDaemon(true);
  }

  void addMessageListener(final MessageListener listener) {
    _msgListeners.add(listener);
  }

  void addPrintJobListener(final PrintJobListener listener) {
    _printJobListeners.add(listener);
  }

  void addDialogRequestListener(final DialogRequestListener listener) {
    _dialogRequestListeners.add(listener);
  }

  void addBalanceListener(final BalanceUpdateListener listener) {
    _balanceListeners.add(listener);
  }

  void addAuthenticationRequestListener(final AuthenticationEventListener listener) {
    _authListeners.add(listener);
  }

  @Override
  public void run() {
    Random rand = new Random();
    boolean offline = false;
    Stopwatch stopwatch = Stopwatch.createStarted();
    while (!isShutdownRequested()) {
      try {
        final List<ClientAction> actions = _frame.withClientActionLock(() ->
          _connection.getPendingActions(_config.getTimeoutSecs())
        );
        logger.debug("Client controller: getPendingActions={}", actions);

        // Checked again because the fetch can block for the whole timeout; actions fetched during
        // shutdown are not handled.
        if (isShutdownRequested()) {
          break;
        }

        // The first successful fetch after a failure restores the online icon.
        if (offline) {
          _frame.setOfflineIcon(false);
          offline = false;
        }

        _frame.withClientActionLock(() -> {
            handleClientActions(actions);

          return null;
        });

        // Sleeps a random 0 to 999 ms.
        if (actions.isEmpty()) {
          // Avoids a tight loop if the server fails to obey the timeout
          Thread.sleep(rand.nextInt(BALANCE_CHECK_WAIT_MS));
        }

      } catch (final InterruptedException e) {
        // Stopped: the loop ends on the interrupt
        Thread.currentThread().interrupt();
      } catch (final Throwable t) {
        // Any error from a connection call, here or inside handleClientActions, lands here; e.g. a
        // 60 second timeout gives a delay of 15000 plus 0 to 59999 ms, and a timeout under 30
        // seconds uses 30, giving 15 to 45 seconds.
        _frame.setOfflineIcon(true);
        offline = true;
        // Randomised back-off before trying to reconnect
        long delayMillis = 15 * 1_000 + rand.nextInt(
          Math.max(30, _config.getTimeoutSecs()) * 1_000
        );
        logger.error(
          "Error fetching client actions. Delay reconnections for {} millis",
          delayMillis,
          t
        );
        // An interrupt during this sleep does not cut it short; the interrupt flag stays set, so
        // the loop exits once the sleep ends.
        Uninterruptibles.sleepUninterruptibly(delayMillis, TimeUnit.MILLISECONDS);
      }
    }
    // Reports seconds since run began.
    logger.info("Client controller shutdown after: {} seconds", stopwatch.elapsed(TimeUnit.SECONDS));
  }

  private void handleClientActions(final List<ClientAction> actions)
      throws InterruptedException {
    // Actions run in the order the server sent them; a connection error on one skips the rest,
    // which go to the back-off in run.
    for (ClientAction action : actions) {

      //
      // Send data to listeners for each type of data
      //
      switch (action) {
        case UserMessages:
          sendMessagesToListeners(_connection.getPendingMessages());
          break;
        case PrintJobs:
          sendPrintJobsToListeners(_connection.getPendingPrintJobs());
          break;
        case BalanceUpdate:
          // Waits 1 second before asking for the balance; an interrupt here ends the loop through
          // run's InterruptedException handler.
          Thread.sleep(BALANCE_CHECK_WAIT_MS);
          sendBalanceToListeners(_connection.getUserBalance(_config.getDisplayUserName()));
          break;
        case AuthenticationRequested:
          sendAuthenticationRequestToListeners();
          break;
        case AuthenticationExpired:
          sendAuthenticationExpiredEventToListeners();
          break;
        case DialogRequest:
          sendDialogRequestsToListeners(_connection.getPendingClientDialogs());
          break;
        default:
          // Any other action value is logged and skipped.
          logger.debug("Unknown action: {}.", action);
      }
    }
  }

  private void sendMessagesToListeners(final List<String> msgs) {
    // Null or empty lists call no listeners.
    if (msgs == null || msgs.isEmpty()) {
      return;
    }
    for (MessageListener listener : _msgListeners) {
      // Each listener's failure is logged and the remaining listeners are still called.
      try {
        listener.newMessages(msgs, _config);
      } catch (Throwable t) {
        logger.error("Error sending new messages to listener: {}. {}", listener,
            t.getMessage(), t);
      }
    }
  }

  private void sendPrintJobsToListeners(final List<ClientPrintJob> printJobs) {
    if (printJobs == null || printJobs.isEmpty()) {
      return;
    }
    for (PrintJobListener listener : _printJobListeners) {
      try {
        listener.newPrintJobs(printJobs);
      } catch (Throwable t) {
        logger.error("Error sending new print jobs to listener: {}. {}",
            listener, t.getMessage(), t);
      }
    }
  }

  private void sendDialogRequestsToListeners(final List<ClientDialogRequestWithJobInfo> list) {
    if (list == null || list.isEmpty()) {
      return;
    }
    for (DialogRequestListener listener : _dialogRequestListeners) {
      try {
        listener.newDialogRequests(list);
      } catch (Throwable t) {
        logger.error("Error sending new dialogs to listener: {}. {}", listener,
            t.getMessage(), t);
      }
    }
  }

  /**
   * Authentication events carry no data; every authentication listener is told.
   */
  private void sendAuthenticationRequestToListeners() {
    for (AuthenticationEventListener listener : _authListeners) {
      try {
        listener.newAuthenticationRequest();
      } catch (Throwable t) {
        logger.error("Error sending new auth request to listener: {}. {}",
            listener, t.getMessage(), t);
      }
    }
  }

  private void sendAuthenticationExpiredEventToListeners() {
    for (AuthenticationEventListener listener : _authListeners) {
      try {
        listener.authenticationExpired();
      } catch (Throwable t) {
        logger.error("Error sending new auth expired listeners: {}. {}", listener,
            t.getMessage(), t);
      }
    }
  }

  private void sendBalanceToListeners(final String balance) {
    for (BalanceUpdateListener listener : _balanceListeners) {
      try {
        listener.newBalance(balance);
      } catch (Throwable t) {
        logger.error("Error sending new balance to listener: {}. {}", listener,
            t.getMessage(), t);
      }
    }
  }

  void requestShutdown() {
    shutdownRequested.set(true);
  }

  private boolean isShutdownRequested() {
    // An interrupt counts as a shutdown request, so interrupting the thread also stops the loop.
    return shutdownRequested.get() || isInterrupted();
  }

  public interface PrintJobListener {
    void newPrintJobs(List<ClientPrintJob> printJobs);
  }

  public interface DialogRequestListener {
    void newDialogRequests(List<ClientDialogRequestWithJobInfo> requests);
  }

  public interface MessageListener {
    void newMessages(List<String> messages, UserClientConfig config);
  }

  public interface BalanceUpdateListener {
    void newBalance(String balance);
  }

  public interface AuthenticationEventListener {
    void newAuthenticationRequest();

    void authenticationExpired();
  }
}
