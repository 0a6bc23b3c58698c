/*
 * Precomputes, once when the class loads, one table of integer offset vectors for each shape from
 * SHAPE_B to SHAPE_E. Each table holds the shape's evenly spaced points on a circle whose radius
 * comes from the per-shape length array. The getters index these tables and arrays by shape minus
 * SHAPE_B.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

/** Offset vectors of the points of the numerator circle.
 */
public class Deltas {
    private static double PI_RAD = 4D * Math.atan( 1D);

    // Offset length per shape
    private static int[] msaD =     { 8,  1,  6,  8, 18,  7};
    private static Aixy[] msaDeltas;

    private static int[] msaD_SVG = { 8,  1,  6,  8, 18,  7};
    private static Aixy[] msaDeltas_SVG;
    
    /**
     * Rounds half away from zero, so 2.5 gives 3 and -2.5 gives -3.
     */
    private static int Round( double d) {
        int v = 0;
        if (d < 0D)
            v = -(int)(.5D - d);
            else
                v = (int)(.5D + d);
        return v;
    }

    /**
     * For shape 4 and d 1 the angles are 0, 90, 180 and 270 degrees, giving (1,0), (0,1), (-1,0)
     * and (0,-1) after rounding.
     */
    private static Aixy Deltas_Compute( int shape, int d) {
        Aixy lDeltas = new Aixy( shape);
        
        for ( int i = 0; i < shape; i++ ) {
            lDeltas.x[ i] = Round( d * Math.cos( 2D * PI_RAD * i/shape )) ;
            lDeltas.y[ i] = Round( d * Math.sin( 2D * PI_RAD * i/shape)) ;
        }
        return lDeltas;
    }
    
    static {
        // Static initialisers run in source order, so the length arrays must be declared above
        // this block.
        Deltas_Prepare();
    }
    
    private static void Deltas_Prepare() {
        msaDeltas = new Aixy[Config.N_SHAPES];
        msaDeltas_SVG = new Aixy[Config.N_SHAPES];
        
        for ( int s = Config.SHAPE_B; s <= Config.SHAPE_E; s++ )
        {
            msaDeltas[ s - Config.SHAPE_B] = 
                Deltas_Compute( s, msaD[s - Config.SHAPE_B]);
            msaDeltas_SVG[s - Config.SHAPE_B] = 
                Deltas_Compute( s, msaD_SVG[s - Config.SHAPE_B]);
        }
    }
    
    /**
     * A shape outside 3..8 throws ArrayIndexOutOfBoundsException, and every call returns the same
     * table object.
     */
    public static Aixy GetDeltas( int shape) {
        return msaDeltas[ shape - Config.SHAPE_B];
    }

    public static Aixy GetDeltas_svg( int shape) {
        return msaDeltas_SVG[ shape - Config.SHAPE_B];
    }
    
    public static int GetD( int shape) {
        return msaD[ shape - Config.SHAPE_B];
    }

    public static int GetD_svg( int shape) {
        return msaD_SVG[ shape - Config.SHAPE_B];
    }
}
