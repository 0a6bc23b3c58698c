package biz.brarorex.pcng.util;

/**
 * An unchecked application error, thrown where a failure cannot be handled locally.
 */
public class ApplicationException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ApplicationException(String message) {
    super(message);
  }

  /**
   * Keeps the cause, so the first failure stays in the stack trace.
   */
  public ApplicationException(String message, Throwable cause) {
    super(message, cause);
  }
}
