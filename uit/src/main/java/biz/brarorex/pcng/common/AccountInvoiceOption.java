package biz.brarorex.pcng.common;

/**
 * Whether a job charged to an account is shown on the account's invoice, or the user chooses (and the choice's default).
 */
public enum AccountInvoiceOption {
	/**
	 * Parsed by name from the account list's seventh field, so the names must match it.
	 */
	NEVER_INVOICE, ALWAYS_INVOICE, USER_CHOICE_ON, USER_CHOICE_OFF
}
