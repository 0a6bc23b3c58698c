package biz.brarorex.pcng.common.client.dialogrequest;

import java.util.Hashtable;

/**
 * The user's answer to a dialog request: the chosen text, or cancelled.
 */
public class ClientDialogResponse {
	private final String _choice;
	private final boolean _cancelled;

	public ClientDialogResponse(String choice, boolean cancelled) {
		_choice = choice;
		_cancelled = cancelled;
	}

	/**
	 * @return the answer as sent to the server: choice (left out when none), cancelled
	 */
	public Hashtable<String, Object> saveToHashtable() {
		// Hashtable rejects null values, so a null choice is left out rather than stored.
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		if (_choice != null) {
			data.put("choice", _choice);
		}
		data.put("cancelled", _cancelled);
		return data;
	}
}
