/*
 * Holds two parallel integer arrays of x and y coordinates plus a shape number; Length reads the x
 * array and gives 0 when it is null.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

/** Coordinates of the points of the numerator circle.
 */
public class Aixy {
    public int[] x = null;
    public int[] y = null;
    public int mShape = 1;
    
    public Aixy( int size) {
        x = new int[size];
        y = new int[size];
    }

    public Aixy( int size, int shape) {
        x = new int[size];
        y = new int[size];
        mShape = shape;
    }

    public Aixy( int[] xx, int[] yy) {
        x = xx;
        y = yy;
    }
    
    /**
     * Shares the given object's arrays instead of copying them, and leaves mShape at its default
     * of 1.
     */
    public Aixy( Aixy xy) {
        x = xy.x;
        y = xy.y;
    }
    
    public int Length() {
        return (null == x) ? 0 : x.length;
    }
}
