package biz.brarorex.pcng.common.client.dialogrequest;

import biz.brarorex.pcng.common.ClientPrintJob;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A dialog that the server asks the client to show for a print job: [print event id, unique id, job, request].
 */
public class ClientDialogRequestWithJobInfo {
	private final String _printEventId;
	private final String _uniqueId;
	private final ClientPrintJob _job;
	private final ClientQuestionDialogRequest _request;

	/**
	 * The vector needs at least four elements in this order. The unchecked casts do not check the
	 * element types, so a wrong type fails only when it is used.
	 */
	@SuppressWarnings("unchecked")
	public ClientDialogRequestWithJobInfo(Vector<Object> data) {
		_printEventId = (String) data.get(0);
		_uniqueId = (String) data.get(1);
		_job = new ClientPrintJob((Hashtable<?, ?>) data.get(2));
		Hashtable<String, Object> request = (Hashtable<String, Object>) data.get(3);
		// A request of any other type leaves _request null rather than failing, so callers must
		// check getRequest.
		_request = ClientQuestionDialogRequest.TYPE.equals(request.get("type")) ? new ClientQuestionDialogRequest(request) : null;
	}

	public String getPrintEventId() {
		return _printEventId;
	}

	public String getUniqueId() {
		return _uniqueId;
	}

	public ClientPrintJob getJob() {
		return _job;
	}

	/**
	 * @return the request, or null when its type is unknown to this client
	 */
	public ClientQuestionDialogRequest getRequest() {
		return _request;
	}
}
