/*
 * Holds a question's title, message and list of choices, read from a hashtable.
 */
package biz.brarorex.pcng.common.client.dialogrequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A question for the user, to be answered with one of the given choices.
 */
public class ClientQuestionDialogRequest {
	/**
	 * ClientDialogRequestWithJobInfo compares a request's "type" value with this constant before
	 * it builds this class.
	 */
	static final String TYPE = "question";

	private final String _title;
	private final String _message;
	private final List<String> _choices;

	@SuppressWarnings("unchecked")
	public ClientQuestionDialogRequest(Hashtable<String, Object> data) {
		_title = (String) data.get("title");
		_message = (String) data.get("message");
		// The choices are copied into a new ArrayList, so later changes to the source list do not
		// show here. A missing "choices" key makes the copy throw NullPointerException.
		_choices = new ArrayList<String>((List<String>) data.get("choices"));
	}

	public String getTitle() {
		return _title;
	}

	public String getMessage() {
		return _message;
	}

	public List<String> getChoices() {
		return _choices;
	}
}
