package biz.brarorex.pcng.common;

/**
 * One account the user can charge: a parent account (empty sub name) or a sub account of a parent.
 */
public class ClientAccount {
	/**
	 * Only the id is fixed. Until set, names and code are empty, the account is enabled, comments
	 * are optional, and jobs are never invoiced.
	 */
	private final long _accountId;
	private String _parentName = "";
	private String _subName = "";
	private String _fullPin = "";
	private boolean _disabled;
	private AccountCommentOption _comments = AccountCommentOption.COMMENT_OPTIONAL;
	private AccountInvoiceOption _invoicing = AccountInvoiceOption.NEVER_INVOICE;

	public ClientAccount(long accountId) {
		_accountId = accountId;
	}

	public long getAccountId() {
		return _accountId;
	}

	/**
	 * Derived from the sub name: any non-empty sub name makes this a sub account.
	 */
	public boolean isParent() {
		return _subName.isEmpty();
	}

	/**
	 * @return the parent name, or "parent\sub" for a sub account
	 */
	public String getDisplayName() {
		// For example, parent "Sales" with sub "East" gives "Sales\East". toString returns this,
		// so tables display it.
		return isParent() ? _parentName : _parentName + "\\" + _subName;
	}

	public String getParentName() {
		return _parentName;
	}

	public void setParentName(String parentName) {
		_parentName = parentName;
	}

	public String getSubName() {
		return _subName;
	}

	public void setSubName(String subName) {
		_subName = subName;
	}

	/**
	 * @return the account's full code as shown to the user
	 */
	public String getFullPin() {
		return _fullPin;
	}

	public void setFullPin(String fullPin) {
		_fullPin = fullPin;
	}

	public boolean isDisabled() {
		return _disabled;
	}

	public void setDisabled(boolean disabled) {
		_disabled = disabled;
	}

	public AccountCommentOption getComments() {
		return _comments;
	}

	public void setComments(AccountCommentOption comments) {
		_comments = comments;
	}

	public AccountInvoiceOption getInvoicing() {
		return _invoicing;
	}

	public void setInvoicing(AccountInvoiceOption invoicing) {
		_invoicing = invoicing;
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
