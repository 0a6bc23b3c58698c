/*
 * Label preset to a plain 12-point Arial font.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.Font;

import javax.swing.JLabel;

class MyLabel extends JLabel
{
	public MyLabel() 
	{
		setFont(new Font("Arial", Font.PLAIN, 12));
	}
}
