/*
 * Keeps up to 1000 HistData entries in insertion order with a cursor for stepping back and forth;
 * Put appends, drops the oldest past the limit and moves the cursor to the newest, while Get
 * returns copies.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.util.Vector;

public class History extends Vector
{
	private final int MAX = 1000;
	private int mCurrent = -1;

	public History()
	{
	}

	public void Put(HistData oData)
	{
		addElement(oData);
		if(size() > MAX) removeElementAt(0);
		mCurrent = size() - 1;
	}

	public HistData Get()
	{
		if(mCurrent < 0) return null;
		HistData lData = (HistData)elementAt(mCurrent);
		return new HistData(lData);
	}

	public HistData GetPreviousData()
	{
		// Stops at the oldest entry, so repeated calls keep returning it.
		if(mCurrent > 0) mCurrent--;
		return Get();
	}

	public HistData GetNextData()
	{
		if(mCurrent < size() - 1) mCurrent++;
		return Get();
	}

	public boolean IsLast()
	{
		return mCurrent == size() - 1;
	}

	public void SetLast()
	{
		mCurrent = size() - 1;
	}

	public boolean Has(HistData oData)
	{
		int n = size();
		for (int i = 0; i < n; i++)
		{
			HistData lData = (HistData)elementAt(i);
			if(lData.Equals(oData)) return true;
		}
		return false;
	}
}
