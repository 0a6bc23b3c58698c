package biz.brarorex.pcng.util.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public final class IOUtils {

  private IOUtils() {
  }

  /**
   * Closes the stream, ignoring a null stream and any error on closing.
   */
  public static void closeQuietly(Closeable c) {
    // A null stream is allowed, so a finally block can pass a stream that was never opened.
    if (c == null) {
      return;
    }
    try {
      // Only IOException is swallowed, and runtime exceptions from close still propagate.
      c.close();
    } catch (IOException e) {
      // ignored: nothing can be done about a failed close
    }
  }
}
