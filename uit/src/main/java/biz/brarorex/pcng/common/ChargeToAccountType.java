package biz.brarorex.pcng.common;

/**
 * How a print job is charged; its name is sent to the server as "account-to-charge-type".
 */
public enum ChargeToAccountType {
	/**
	 * The constant names are sent as they are, so renaming one changes what the server receives.
	 */
	PersonalAccount, AccountWithPin, AccountFromList, OtherUser, ManagerPrint
}
