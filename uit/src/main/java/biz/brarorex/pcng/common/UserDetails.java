package biz.brarorex.pcng.common;

import java.util.Hashtable;

/**
 * A user found by user name or ID number.
 */
public class UserDetails {
	private final String _userName;
	private final String _fullName;

	/**
	 * Either key may be missing, which leaves that name null. A non-String value throws
	 * ClassCastException.
	 */
	public UserDetails(Hashtable<String, Object> data) {
		_userName = (String) data.get("username");
		_fullName = (String) data.get("full-name");
	}

	public String getUserName() {
		return _userName;
	}

	public String getFullName() {
		return _fullName;
	}
}
