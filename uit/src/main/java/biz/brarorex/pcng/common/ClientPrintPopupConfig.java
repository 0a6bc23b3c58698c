/*
 * Reads one job's popup settings from a hashtable of wire keys into final fields: the popup kind
 * and six charging flags. A flag is true only when its key maps to Boolean.TRUE, so a missing key,
 * or a value such as the string "true", gives false. The getters return the fields as read, and
 * onlyAllowChargingToPersonalAccount combines four of them into one answer.
 */
package biz.brarorex.pcng.common;

import java.util.Hashtable;

/**
 * Which popup the client shows for one job, and which ways of charging it offers.
 */
public class ClientPrintPopupConfig {
	public static final String POPUP_STANDARD = "standard";
	public static final String POPUP_ADVANCED = "advanced";
	public static final String POPUP_MANAGER = "manager";

	private final String _popupType;
	private final boolean _canChargeToPersonalAccount;
	private final boolean _canChargeToAccountFromList;
	private final boolean _canChargeToAccountWithPin;
	private final boolean _canChargeToOtherUser;
	private final boolean _chargeSharedAccountWhenSelected;
	private final boolean _userMustSelectChargeRate;

	public ClientPrintPopupConfig(Hashtable<String, Object> data) {
		// A Hashtable cannot hold null values, so a present key gives a non-null value and a
		// missing key falls back to POPUP_STANDARD. A value that is not a String makes the cast
		// throw ClassCastException.
		_popupType = data.containsKey("popup-type") ? (String) data.get("popup-type") : POPUP_STANDARD;
		// Boolean.TRUE.equals is null-safe, so an absent key reads as false rather than throwing.
		_canChargeToPersonalAccount = Boolean.TRUE.equals(data.get("charge-personal"));
		_canChargeToAccountFromList = Boolean.TRUE.equals(data.get("charge-account-list"));
		_canChargeToAccountWithPin = Boolean.TRUE.equals(data.get("charge-account-pin"));
		_canChargeToOtherUser = Boolean.TRUE.equals(data.get("charge-other-user"));
		_chargeSharedAccountWhenSelected = Boolean.TRUE.equals(data.get("charge-shared-when-selected"));
		_userMustSelectChargeRate = Boolean.TRUE.equals(data.get("must-select-charge-rate"));
	}

	/**
	 * @return POPUP_STANDARD (the default), POPUP_ADVANCED or POPUP_MANAGER
	 */
	public String getPopupType() {
		return _popupType;
	}

	public boolean onlyAllowChargingToPersonalAccount() {
		// True only when personal charging is on and the other three ways are off. For example,
		// personal on and other-user on gives true && true && true && false, which is false.
		// chargeSharedAccountWhenSelected and userMustSelectChargeRate play no part.
		return _canChargeToPersonalAccount && !_canChargeToAccountFromList && !_canChargeToAccountWithPin && !_canChargeToOtherUser;
	}

	public boolean isCanChargeToPersonalAccount() {
		return _canChargeToPersonalAccount;
	}

	public boolean isCanChargeToAccountFromList() {
		return _canChargeToAccountFromList;
	}

	public boolean isCanChargeToAccountWithPin() {
		return _canChargeToAccountWithPin;
	}

	public boolean isCanChargeToOtherUser() {
		return _canChargeToOtherUser;
	}

	public boolean isChargeSharedAccountWhenSelected() {
		return _chargeSharedAccountWhenSelected;
	}

	public boolean isUserMustSelectChargeRate() {
		return _userMustSelectChargeRate;
	}
}
