package org.jdesktop.jdic.screensaver.H6X9H;

/** The interface to tell a listener a new pair of denominator
 *  and numerator values has been defined. 
 */

public interface DenNumPairReport {
    /** Report for the current proportions:
     * @param d         denominator value
     * @param n         numerator value
     */
    void DenNumReportValues( int d, int n);
}
