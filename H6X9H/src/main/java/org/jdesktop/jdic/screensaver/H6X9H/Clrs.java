package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.Color;

/** The color gradients of the points of the numerator circle.
 */
 
class Clrs {
    private static Color[] mFgColors = new Color[7];

    static {
        mFgColors [0] = new Color( 0xff, 0, 0);
        mFgColors [1] = new Color( 0xff, 0xff, 0);
        mFgColors [2] = new Color( 0, 0xff, 0);
        mFgColors [3] = new Color( 0, 0xff, 0xff);
        mFgColors [4] = new Color( 0, 0, 0xff);
        mFgColors [5] = new Color( 0xff, 0, 0xff);
        // The last stop repeats the first, so segment + 1 never passes index 6 for i below Nr and
        // the rainbow closes its cycle.
        mFgColors [6] = new Color( 0xff, 0, 0);
    }
    
    private static final int NR  = 6;
    private static final int M   = 0xff;

    /** Create the color gradient between 2 successive colors
     *  of the gradient
     * @param Nr        the number of colors of the gradient
     * @param i         the index of the requested color
     * @return          the client color
     */
    public static Color Get(int Nr, int i) {
        // i must be below Nr, because i == Nr gives segment 6 and reads past the table. For Nr 12
        // and i 5: segment 2, w2 6, w1 6, which is halfway from green to cyan, (0, 255, 127).
        int segment = NR * i / Nr;
        int w2 = NR * i - Nr*segment;
        int w1 = Nr - w2;
        int r = ( w1 * mFgColors [segment].getRed()
                + w2 * mFgColors [segment + 1].getRed()) / Nr;
        int g = ( w1 * mFgColors [segment].getGreen()
                + w2 * mFgColors [segment + 1].getGreen()) / Nr;
        int b = ( w1 * mFgColors [segment].getBlue()
                + w2 * mFgColors [segment + 1].getBlue()) / Nr;
        return new Color( r, g, b);
    }
}
