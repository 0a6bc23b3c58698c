package org.jdesktop.jdic.screensaver.H6X9H;

/** Source of the successive proportions of the graphs
 *  (see class {@link DenNum}).
 */

public abstract class AbstractDenNum {
    protected History mHistory;
    /**
     * -1 lies outside the shape range SHAPE_B to SHAPE_E of Config.
     */
    protected int Shape = -1;
    protected DenNumPair Current = null;

    /** Return the previous graph values. */
    public abstract DenNumPair GetPreviousPair();
    /** Return the next graph values. */
    public abstract DenNumPair GetNextPair(int shape /* of next graph */);
    /** Continue listing new values after browsing the history. */
    public abstract void Continue();
    /** Return true if listing is complete. */
    public abstract boolean IsLast();
}
