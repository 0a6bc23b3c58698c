package biz.brarorex.pcng.common;

import java.util.Hashtable;

/**
 * The server-wide client settings (client.getGlobalConfig); the no-argument form holds the defaults
 * used until the server has answered.
 */
public class ClientGlobalConfigFromServer {
	private int _sslPort;
	private boolean _showLink;
	private String _linkURL;
	private String _linkText;
	private boolean _showDetailsLink;
	private String _customLogoUrl;
	private String _displayBackgroundColor;
	private boolean _startMinimized;
	private boolean _pinVisible;
	private String _defaultAdvancedTab;
	private boolean _showDocumentCost;

	/**
	 * Defaults until the server answers: port 0, every flag false, every string null.
	 */
	public ClientGlobalConfigFromServer() {
	}

	public ClientGlobalConfigFromServer(Hashtable<String, Object> data) {
		// A missing or non-Integer port reads as 0, which means no SSL port.
		_sslPort = data.get("ssl-port") instanceof Integer port ? port : 0;
		// Each flag is true only for Boolean.TRUE. A missing key gives false, the same as the
		// default.
		_showLink = Boolean.TRUE.equals(data.get("show-link"));
		// String settings are null when absent. A non-string value fails the cast.
		_linkURL = (String) data.get("link-url");
		_linkText = (String) data.get("link-text");
		_showDetailsLink = Boolean.TRUE.equals(data.get("show-details-link"));
		_customLogoUrl = (String) data.get("custom-logo-url");
		_displayBackgroundColor = (String) data.get("display-background-color");
		_startMinimized = Boolean.TRUE.equals(data.get("start-minimized"));
		_pinVisible = Boolean.TRUE.equals(data.get("pin-visible"));
		_defaultAdvancedTab = (String) data.get("default-advanced-tab");
		_showDocumentCost = Boolean.TRUE.equals(data.get("show-document-cost"));
	}

	/**
	 * @return the server's SSL port, 0 when it has none
	 */
	public int getSslPort() {
		return _sslPort;
	}

	public boolean isShowLink() {
		return _showLink;
	}

	public String getLinkURL() {
		return _linkURL;
	}

	public String getLinkText() {
		return _linkText;
	}

	public boolean isShowDetailsLink() {
		return _showDetailsLink;
	}

	/**
	 * @return the logo's path on the server (appended to the server URL), or null
	 */
	public String getCustomLogoUrl() {
		return _customLogoUrl;
	}

	/**
	 * @return the hex RGB background colour (optionally starting with '#'), or null
	 */
	public String getDisplayBackgroundColor() {
		return _displayBackgroundColor;
	}

	public boolean isStartMinimized() {
		return _startMinimized;
	}

	public boolean isPinVisible() {
		return _pinVisible;
	}

	/**
	 * @return ALL, PREFERRED or RECENT (or null)
	 */
	public String getDefaultAdvancedTab() {
		return _defaultAdvancedTab;
	}

	public boolean isShowDocumentCost() {
		return _showDocumentCost;
	}
}
