package biz.brarorex.pcng.util.swing;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Does slow work off the event thread: {@link #start()} runs {@link #construct()} in a
 * background thread, then {@link #finished()} on the event thread, where
 * {@link #getValue()} gives construct()'s result.
 *
 * @param <T> the type of construct()'s result
 */
public abstract class SwingWorker<T> {

  private static final Logger logger = LoggerFactory.getLogger(SwingWorker.class);

  /**
   * volatile makes the event thread see the value the background thread wrote.
   */
  private volatile T _value;

  /**
   * Does the work; runs in a background thread.
   */
  public abstract T construct();

  /**
   * Updates Swing with the result; runs on the event thread after construct(), also when
   * construct() failed (getValue() is then null).
   */
  public abstract void finished();

  /**
   * @return the result of construct(), null until it has returned.
   */
  public T getValue() {
    return _value;
  }

  /**
   * Each call starts a new thread that runs construct() again and overwrites the value.
   */
  public void start() {
    Thread thread = new Thread(() -> {
      try {
        _value = construct();
      } catch (RuntimeException e) {
        logger.error("Background work failed", e);
      } finally {
        // Because this is in the finally block, finished() runs after every construct(), whether
        // it failed or not.
        SwingUtilities.invokeLater(this::finished);
      }
    }, "SwingWorker");
    // As a daemon thread it does not keep the JVM alive, so work still running at exit is cut off.
    thread.setDaemon(true);
    thread.start();
  }
}
