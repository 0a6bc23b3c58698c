/*
 * A titled, etched panel with one combo box listing the given strings, with the first entry
 * selected. Set selects by index or by exact string and disables the box when the value is
 * negative or not found. Get and GetString read the current selection.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PanelCombo extends JPanel 
{
	JPanel contentPane;
	TitledBorder titledBorder1;
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JComboBox mCob;
	public PanelCombo(String sTitle, String[] combos)
	{
		try
		{
 			jbInit(sTitle, combos);
		}
		catch(Exception e)
		{
 				e.printStackTrace();
		}
	}
  
	/**
	 * Expects at least one entry, since the first is selected straight away.
	 */
	private void jbInit(String sTitle, String[] combos) throws Exception
	{
		EtchedBorder etchedBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(134, 134, 134));
 		titledBorder1 = new TitledBorder(etchedBorder,sTitle);
 		titledBorder1.setTitleFont(new Font("Arial", Font.PLAIN, 12));
 		this.setBackground(Color.lightGray);
 		this.setBorder(titledBorder1);
 		
 		this.setLayout(gridBagLayout1);

 		mCob = new JComboBox(combos);
 		mCob.setSelectedIndex(0);
 		this.add(mCob, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
 		            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
    
	}

	/**
	 * A negative index disables the box and shows the first entry; a valid index enables it again.
	 */
	public void Set(int selected)
	{
		if (selected >= 0)
		{
			mCob.setSelectedIndex(selected);
			mCob.setEnabled(true);
		}
		else
		{
			mCob.setSelectedIndex(0);
			mCob.setEnabled(false);
		}
	}
	/**
	 * Exact, case-sensitive match against each item; selected must not be null, and with
	 * duplicates the first match wins.
	 */
	public void Set(String selected)
	{
		int i;
		int n = mCob.getItemCount();
		for (i=0; i<n; i++)
		{
			String s = (String)mCob.getItemAt(i);
			if (selected.equals(s))
			{
				Set(i);
				return;
			}
		}
		Set(-1);
	}
	public int Get()
	{
		return mCob.getSelectedIndex();
	}
	public String GetString()
	{
		return (String)mCob.getSelectedItem();
	}
  
}
