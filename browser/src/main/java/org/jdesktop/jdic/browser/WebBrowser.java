/*
 * A Canvas subclass whose URL, debug and refresh methods all have empty bodies, so calling them
 * does nothing.
 */
package org.jdesktop.jdic.browser;

import java.awt.Canvas;
import java.net.URL;

// WebBrowser fake class
public class WebBrowser extends Canvas
{
	public void setURL(URL url)
	{}

	public static void setDebug(boolean b)
	{}

	public void refresh()
	{}
}
