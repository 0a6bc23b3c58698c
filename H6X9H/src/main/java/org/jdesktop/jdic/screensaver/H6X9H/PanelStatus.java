/*
 * Status bar: a black panel holding a raised, etched, light gray inner panel of 210 by 30 pixels
 * with a single label in it. GetLabel hands out that label so other code can set the status text.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

class PanelStatus extends JPanel 
{
	private JLabel jLabel1 = new JLabel();
	private JPanel jPanel1 = new JPanel();
	
	public PanelStatus()
	{
		try
		{
  		jbInit();
		}
		catch(Exception e)
		{
  		e.printStackTrace();
		}
	}

	public JLabel GetLabel()
	{
		return jLabel1;
	}
	private void jbInit() throws Exception
	{
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		this.setLayout(gridBagLayout1);
		GridBagLayout gridBagLayout2 = new GridBagLayout();
		jPanel1.setLayout(gridBagLayout2);
		jLabel1.setPreferredSize(new Dimension(200, 20));
		jLabel1.setText("   - - -   ");
		this.setBackground(Color.black);
		jPanel1.setBackground(Color.lightGray);
		EtchedBorder etchedBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(134, 134, 134));
		jPanel1.setBorder(etchedBorder);
		// Minimum and preferred sizes match, so GridBagLayout keeps the inner panel at 210 by 30
		// unless the outer panel is smaller.
		jPanel1.setMinimumSize(new Dimension(210, 30));
		jPanel1.setPreferredSize(new Dimension(210, 30));
		jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
		// With zero weights the cell does not grow, so extra space in the outer panel surrounds
		// the inner panel.
		this.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		            ,GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
	}
}
