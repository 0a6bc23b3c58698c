/*
 * Holds one print job as the server sends it in a Hashtable. The job id is fixed at construction
 * while the other fields can be replaced. Absent string values become null, absent or non-Integer
 * page counts become 0, and an absent pre-notification flag becomes false. PrintJobDetailsPanel
 * reads the document, printer, page counts and formatted cost to display the job.
 */
package biz.brarorex.pcng.common;

import java.util.Hashtable;

/**
 * A print job held by the server until the user chooses how to charge it (or cancels it).
 */
public class ClientPrintJob {
	/**
	 * The only field with no setter, so a job keeps the id it arrived with.
	 */
	private final String _jobId;
	private String _documentName;
	private String _printerName;
	private String _serverName;
	private String _formattedCost;
	private int _totalPages;
	private int _colorPages;
	private boolean _preNotification;

	/**
	 * @param data the job as the server sends it: job-id, document-name, printer-name, server-name,
	 *             total-pages, color-pages, cost (formatted), pre-notification
	 */
	public ClientPrintJob(Hashtable<?, ?> data) {
		// Each string value is cast directly, so a value of another type throws ClassCastException
		// here.
		_jobId = (String) data.get("job-id");
		_documentName = (String) data.get("document-name");
		_printerName = (String) data.get("printer-name");
		_serverName = (String) data.get("server-name");
		_formattedCost = (String) data.get("cost");
		// Only an Integer value counts: Integer 12 gives 12, while a missing key or a String "12"
		// gives 0.
		_totalPages = data.get("total-pages") instanceof Integer pages ? pages : 0;
		_colorPages = data.get("color-pages") instanceof Integer pages ? pages : 0;
		// Comparing with Boolean.TRUE makes a missing or null value false.
		_preNotification = Boolean.TRUE.equals(data.get("pre-notification"));
	}

	public String getJobId() {
		return _jobId;
	}

	public String getDocumentName() {
		return _documentName;
	}

	public void setDocumentName(String documentName) {
		_documentName = documentName;
	}

	public String getPrinterName() {
		return _printerName;
	}

	public void setPrinterName(String printerName) {
		_printerName = printerName;
	}

	public String getServerName() {
		return _serverName;
	}

	public void setServerName(String serverName) {
		_serverName = serverName;
	}

	public String getFormattedCost() {
		return _formattedCost;
	}

	public void setFormattedCost(String formattedCost) {
		_formattedCost = formattedCost;
	}

	public int getTotalPages() {
		return _totalPages;
	}

	public void setTotalPages(int totalPages) {
		_totalPages = totalPages;
	}

	/**
	 * Zero means no colour pages, and PrintJobDetailsPanel then shows only the total.
	 */
	public int getColorPages() {
		return _colorPages;
	}

	public void setColorPages(int colorPages) {
		_colorPages = colorPages;
	}

	public boolean isPreNotification() {
		return _preNotification;
	}

	public void setPreNotification(boolean preNotification) {
		_preNotification = preNotification;
	}
}
