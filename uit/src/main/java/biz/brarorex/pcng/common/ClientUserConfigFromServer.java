/*
 * Holds the client user's settings read from a hashtable: three flags and a default shared account
 * name. The no-argument constructor leaves every flag false and the name null, and only the
 * show-balance flag can change after construction.
 */
package biz.brarorex.pcng.common;

import java.util.Hashtable;

/**
 * The settings of the client's user (client.getUserConfig); the no-argument form holds the defaults.
 */
public class ClientUserConfigFromServer {
	private boolean _showBalance;
	private boolean _unauthenticatedUser;
	private boolean _clientRequiredToPrint;
	private String _defaultSharedAccountName;

	public ClientUserConfigFromServer() {
	}

	public ClientUserConfigFromServer(Hashtable<String, Object> data) {
		// Each flag is true only for Boolean.TRUE, so a missing key gives false, the same as the
		// no-argument form.
		_showBalance = Boolean.TRUE.equals(data.get("show-balance"));
		_unauthenticatedUser = Boolean.TRUE.equals(data.get("unauthenticated-user"));
		_clientRequiredToPrint = Boolean.TRUE.equals(data.get("client-required-to-print"));
		// A missing key gives null. A value that is not a String makes the cast throw
		// ClassCastException.
		_defaultSharedAccountName = (String) data.get("default-shared-account-name");
	}

	public boolean isShowBalance() {
		return _showBalance;
	}

	public void setShowBalance(boolean showBalance) {
		_showBalance = showBalance;
	}

	public boolean isUnauthenticatedUser() {
		return _unauthenticatedUser;
	}

	public boolean isClientRequiredToPrint() {
		return _clientRequiredToPrint;
	}

	public String getDefaultSharedAccountName() {
		return _defaultSharedAccountName;
	}
}
