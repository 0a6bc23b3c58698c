/*
 * Pairs a shape number with its own copy of a denominator/numerator pair; both constructors copy
 * the pair, and Equals compares shape and pair.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

public class HistData
{
	public int mShape;
	public DenNumPair mPair;

	public HistData(int shape, DenNumPair oPair)
	{
		mShape = shape;
		mPair = new DenNumPair(oPair);
	}

	public HistData(HistData oHistData)
	{
		mShape = oHistData.mShape;
		mPair = new DenNumPair(oHistData.mPair);
	}

	public boolean Equals(HistData oHistData)
	{
		return oHistData.mShape == mShape 
			&& mPair.Equals(oHistData.mPair);
	}
}
