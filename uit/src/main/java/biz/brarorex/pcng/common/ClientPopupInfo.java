package biz.brarorex.pcng.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

/**
 * The user's choice in a print popup (how and to which account a job is charged), sent with the job update.
 */
public class ClientPopupInfo {
	private ChargeToAccountType _chargeToAccountType;
	/**
	 * Stays 0 until set.
	 */
	private long _accountId;
	private String _accountPin;
	private String _userName;
	private String _password;
	private String _comment;
	/**
	 * Boxed so that null can mean the user was not asked. The setter takes a primitive, so once
	 * set this cannot go back to null.
	 */
	private Boolean _invoice;
	private List<ChargeRate> _chargeRates;

	/**
	 * @return Base64 of the UTF-8 bytes of the password (or PIN), as the server expects it
	 */
	public static String encodePassword(String password) {
		// For example, "abc" becomes "YWJj". The password must not be null.
		return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
	}

	public ChargeToAccountType getChargeToAccountType() {
		return _chargeToAccountType;
	}

	public void setChargeToAccountType(ChargeToAccountType chargeToAccountType) {
		_chargeToAccountType = chargeToAccountType;
	}

	public long getAccountId() {
		return _accountId;
	}

	public void setAccountId(long accountId) {
		_accountId = accountId;
	}

	public String getAccountPin() {
		return _accountPin;
	}

	public void setAccountPin(String accountPin) {
		_accountPin = accountPin;
	}

	public String getUserName() {
		return _userName;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public String getComment() {
		return _comment;
	}

	public void setComment(String comment) {
		_comment = comment;
	}

	/**
	 * @return whether the job is shown on the invoice, or null when the user was not asked
	 */
	public Boolean getInvoice() {
		return _invoice;
	}

	public void setInvoice(boolean invoice) {
		_invoice = invoice;
	}

	public List<ChargeRate> getChargeRates() {
		return _chargeRates;
	}

	public void setChargeRates(List<ChargeRate> chargeRates) {
		_chargeRates = chargeRates;
	}
}
