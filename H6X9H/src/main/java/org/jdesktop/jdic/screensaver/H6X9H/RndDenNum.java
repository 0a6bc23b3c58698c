/*
 * Produces random DenNumPair values from a bounded numerator range and a parity setting. Each new
 * pair is recorded with its shape in a History, so earlier pairs can be stepped back to and
 * replayed. GetNextPair draws a fresh pair only when the history is at its end and otherwise
 * replays the stored entry; Continue moves back to the end.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.util.Random;

public class RndDenNum extends AbstractDenNum{
	public static final int RND_NRS_EVEN = 0;
	public static final int RND_NRS_ODD  = 1;
	public static final int RND_NRS_BOTH = 2;
	public static final int RND_MAX = 2000;
	
	private int mNrs = RND_NRS_EVEN;
	private int mRandomMax = RND_MAX;
	private Random mRnd = null;
	
	/** Constructor */
	public RndDenNum(int Max){
		Init(Max);
	}
	
	/** Constructor */
	public RndDenNum(){
		Init(RND_MAX);
	}
	
	/** Init */
	private void Init(int Max){
		mRandomMax = Max;
		Current = null; //Invalid
		Shape = 0;
		mHistory = new History();
		mRnd = new Random();
	}
	
	public int GetShape() {
		return Shape;
	}
	
	/** Set number type */
	public void SetType(int nrs){
		mNrs = nrs;
	}
	
	/** Get previous pair */
	@Override
	public DenNumPair GetPreviousPair(){
		HistData lData = mHistory.GetPreviousData();
		Current = lData.mPair;
		Shape   = lData.mShape;
		return Current;
	}
	
	/** Compute next pair */
	private void ComputePair(){
		int	n1 = 11;
		// Max must exceed 11, or nextInt gets a bound of zero or less and throws; n is 11 plus an
		// even number, so it is always odd.
		int n2 = mRnd.nextInt(mRandomMax-n1);
		int n = n1 + 2*(n2/2);
		// E.g. n=101 gives d1=8, d2=93 and d from 8 to 92 before parity is applied.
		int d1 = 2 + 2*(n/30);
		int d2 = n - d1;
		int d = d1 + mRnd.nextInt(d2 - d1);
		
		switch(mNrs){
		case RND_NRS_ODD:  d = 1+2*(d/2); break;
		case RND_NRS_EVEN: d =   2*(d/2); break;
		case RND_NRS_BOTH: break;
		default:
			break;
		}
		
		Current = new DenNumPair(d,n);
		Current.Normalise();
	}
	
	/** Get next pair */
	@Override
	public DenNumPair GetNextPair(int shape){
		if(mHistory.IsLast()){
			ComputePair();
			Shape = shape;
			HistData lData = new HistData(Shape,Current);
			// A pair and shape already held in the history are discarded and another pair is
			// drawn.
			if(mHistory.Has(lData)){
				return GetNextPair(shape); //Recursive!
			}
			mHistory.Put(lData);
		} else {
			HistData lData = mHistory.GetNextData();
			Current = lData.mPair;
			Shape   = lData.mShape;
		}
		return Current;
	}
	
	/** Continue random */
	@Override
	public void Continue(){
		mHistory.SetLast();
	}
	
	/** Determine if last one reached. always false */
	@Override
	public boolean IsLast() { return false; }

}
