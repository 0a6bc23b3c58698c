/*
 * Mutable integer x/y pair; the second constructor copies another one.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

public class Ixy
{
	public int x;
	public int y;

	public Ixy(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public Ixy(Ixy xy)
	{
		x = xy.x;
		y = xy.y;
	}
}
