package biz.brarorex.pcng.common;

import java.util.Hashtable;

/**
 * The server's answer to an update of pending print job(s).
 */
public class ClientJobUpdateResponse {
	private final boolean _success;
	private final boolean _allowRetry;
	private final String _errorMessage;

	public ClientJobUpdateResponse(boolean success, boolean allowRetry, String errorMessage) {
		_success = success;
		_allowRetry = allowRetry;
		_errorMessage = errorMessage;
	}

	public ClientJobUpdateResponse(Hashtable<String, Object> data) {
		// A missing success or allow-retry key reads as false, so an empty reply is a failure with
		// no retry.
		this(Boolean.TRUE.equals(data.get("success")), Boolean.TRUE.equals(data.get("allow-retry")), (String) data.get("error-message"));
	}

	public boolean isSuccess() {
		return _success;
	}

	/**
	 * @return whether the user may correct the selection and try again after a failure
	 */
	public boolean isAllowRetry() {
		return _allowRetry;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}
}
