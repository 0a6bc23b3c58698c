package biz.brarorex.pcng.common;

/**
 * The kinds of pending action that the server reports to the client (client.getPendingActions).
 */
public enum ClientAction {
	UserMessages, PrintJobs, BalanceUpdate, AuthenticationRequested, AuthenticationExpired, DialogRequest
}
