/*
 * Steps a denominator and a numerator through the ranges set by GetDenominator and GetNumerator,
 * like an odometer. Each new pair is stored with its shape in a History, from which
 * GetPreviousPair and GetNextPair replay earlier pairs. GetNextPair computes a fresh pair only
 * when the history reports it is at its end, and Continue calls the history's SetLast. IsLast
 * reads Current, so at least one pair must have been produced before it is called.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.Dimension;
import java.awt.Toolkit;

/** The series is defined as constants.
 */

public class DenNum extends AbstractDenNum {
    private int mDenf, mDend, mDenl,        // Denominator entries
                mNumf, mNumd, mNuml;        // Numerator entries
    private boolean mNumFirst = false;

    public DenNum() {
        Current = null;
        mHistory = new History();
    }

    /** Set the entries for the denominator of the proportions. */
    public String GetDenominator( PanelValues oPanelDen) {
        // Returns null when the entries are accepted, otherwise a message. Any exception while
        // reading is caught and its message returned, possibly after some fields have already been
        // updated.
        try {
            mDenf = oPanelDen.GetFirst();
            mDend = oPanelDen.GetDelta();
            mDenl = oPanelDen.GetLast();
        } catch (Exception e) {
            return e.getMessage();
        }
        String s = null;
        if ( mDenl < mDenf )
            s = "Last: < First";
        return s;
    }

    /** Set the entries for the numerator of the proportions. */
    public String GetNumerator( PanelValues oPanelNum) {
        try {
            mNumf = oPanelNum.GetFirst();
            mNumd = oPanelNum.GetDelta();
            mNuml = oPanelNum.GetLast();
        } catch (Exception e) {
            return e.getMessage();
        }
        String s = null;
        // Beyond the range checks, both bounds must stay within a limit derived from the screen
        // size. At 1920x1080, nh is 52844 and nw is 109604, so values above 52844 are rejected.
        if (mNumf < 2)
            s = "First: < 2";
        else if (mNuml < mNumf)
            s = "Last: < First";
        else {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int nh = 2130706432 / (21 * screenSize.width);
            int nw = 2130706432 / (2*2*3*3 * screenSize.height) * 2;
            int n = Math.min(nh, nw);
            if (mNumf > n)
                s = "First: > " + n;
            else if (mNuml > n)
                s = "Last: > " + n;
            }
        return s;
    }

    /** Return the previous graph values. */
    @Override
    public DenNumPair GetPreviousPair() {
        HistData lData = mHistory.GetPreviousData();
        Current = lData.mPair;
        Shape = lData.mShape;
        return Current;
    }

    /** Compute the new proportions' values. */
    private boolean ComputePair() {
        boolean bOk = false;

        if ( null == Current ) {
            // The first call only seeds Current with both first values, without stepping.
            Current = new DenNumPair( mDenf, mNumf);
            return true;
        }

        int d = Current.d,
            n = Current.n;
        // mNumFirst stays false unless it is set, so the denominator advances fastest. With
        // denominator 3..5 and numerator 2..3, both stepping by 1, the pairs run (3,2), (4,2),
        // (5,2), (3,3), (4,3), (5,3), and the next call returns false.
        if (mNumFirst) {
            if ( 0 != mNumd) {
                n += mNumd;
                if (n <= mNuml)
                    bOk = true;
                else
                    n = mNumf;
            }
            // A zero delta keeps that value fixed, so if both deltas are zero only the seed pair
            // is produced.
            if ( ! bOk && 0 != mDend) {
                d += mDend;
                if (d <= mDenl)
                    bOk = true;
            }
        }
        else {              // ! mNumFirst
            if (0 != mDend) {
                d += mDend;
                if (d <= mDenl)
                    bOk = true;
                else
                    d = mDenf;
            }
            if (! bOk && 0 != mNumd) {
                n += mNumd;
                if (n <= mNuml)
                    bOk = true;
            }
        }
        
        // When the series is exhausted, Current keeps its last pair.
        if ( ! bOk)
            return false;

        // The existing pair object is changed in place, not replaced.
        Current.d = d;
        Current.n = n;

        return true;
    }

    /** Return the next graph values. */
    @Override
    public DenNumPair GetNextPair( int shape) {
        DenNumPair lPair;
        // When the history is not at its end, the stored pair and shape are replayed and the shape
        // argument is ignored.
        if (mHistory.IsLast()) {
            if ( ! ComputePair())
                lPair = null;
            else {
                Shape = shape;
                HistData lData = new HistData( Shape, Current);
                mHistory.Put( lData);
                lPair = Current;
            }
        } else {
            HistData lData = mHistory.GetNextData();
            Current = lData.mPair;
            Shape = lData.mShape;
            lPair = Current;
        }
        return lPair;
    }

    /** Continue listing new values after browsing the history. */
    @Override
    public void Continue() {
        mHistory.SetLast();
    }

    /** Return true if listing is complete. */
    @Override
    public boolean IsLast() {
        // True when neither value can advance without passing its last bound, which is exactly
        // when the next ComputePair would return false.
        boolean bd = (0 == mDend) || (Current.d + mDend > mDenl),
                bn = (0 == mNumd) || (Current.n + mNumd > mNuml);
        return bd && bn;
    }
}
