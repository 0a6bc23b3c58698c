/*
 * Forwards each Redraw button click to H6X9HPanel.Redraw_actionPerformed, ignoring the event;
 * jbInit registers it on that button.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class H6X9HPanel_Redraw_actionAdapter
		implements
		ActionListener
{
	H6X9HPanel adaptee;

	H6X9HPanel_Redraw_actionAdapter(H6X9HPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.Redraw_actionPerformed();
	}
}
