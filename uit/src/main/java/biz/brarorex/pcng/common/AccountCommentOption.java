package biz.brarorex.pcng.common;

/**
 * Whether a job charged to an account may, must or must not carry a comment.
 */
public enum AccountCommentOption {
	/**
	 * Parsed by name from the account list's sixth field, so the names must match it.
	 */
	NO_COMMENT, COMMENT_OPTIONAL, COMMENT_REQUIRED
}
