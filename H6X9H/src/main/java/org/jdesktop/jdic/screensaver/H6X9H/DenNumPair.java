package org.jdesktop.jdic.screensaver.H6X9H;

/** The pairs of values of the denominator and numerator
 *  of a series proportions. 
 */

public class DenNumPair {

    public int d,         // Denominator
               n;         // Numerator

    public DenNumPair( int t0, int t1) {
        d = t0;
        n = t1;
    }

    public DenNumPair( DenNumPair p) {
        d = p.d;
        n = p.n;
    }
    
    /** Divide both values by their greatest common divisor. */
    public void Normalise() {
        int a = d,
            b = n;
        // Subtractive Euclid: when a reaches 0, b holds the divisor. Both values must be positive
        // or the loop never ends. For example, 12 and 8 end with b = 4, giving d = 3 and n = 2.
        while (true) {
            if (b > a) {
                b -= a;
                continue;
            }
            a -= b;
            if (a == 0) {
                if (b > 1) {
                    d /= b;
                    n /= b;
                }
                return;
            }
        }
    }

    public boolean Equals( DenNumPair oPair) {
        return oPair.d == d && oPair.n == n;
    }

}
