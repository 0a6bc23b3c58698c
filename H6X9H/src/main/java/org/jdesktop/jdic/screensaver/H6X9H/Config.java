package org.jdesktop.jdic.screensaver.H6X9H;

/** Configuration items of H6X9H.
 */

public class Config {
    /** The shape of the graph is the number of points of the surrounding circle. */
    public static final int SHAPE_B = 3,   // min. shape (equilateral triangle)
                            SHAPE_E = 8,   // max. shape (octagon)
                            SHAPE_R = 9,
                            N_SHAPES = SHAPE_E - SHAPE_B + 1;
}
