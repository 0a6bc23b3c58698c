package biz.brarorex.pcng.common;

import java.util.Hashtable;

/**
 * The server's answer to an authentication request.
 */
public class ClientAuthResponse {
	private final boolean _success;
	private final String _userName;
	private final String _authCookie;
	private final String _errorMessage;

	public ClientAuthResponse(Hashtable<String, Object> data) {
		// Only Boolean.TRUE counts as success. A missing key or any other value reads as failure.
		_success = Boolean.TRUE.equals(data.get("success"));
		// String fields are null when absent. A value of another type fails the cast.
		_userName = (String) data.get("username");
		_authCookie = (String) data.get("auth-cookie");
		_errorMessage = (String) data.get("error-message");
	}

	public boolean isSuccess() {
		return _success;
	}

	/**
	 * @return the authenticated user's name
	 */
	public String getUserName() {
		return _userName;
	}

	/**
	 * @return the cookie to authenticate with next time, or null
	 */
	public String getAuthCookie() {
		return _authCookie;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}
}
