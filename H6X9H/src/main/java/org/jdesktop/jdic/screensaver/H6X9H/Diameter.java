/*
 * Collects the integer grid points within a circle of the given diameter. It tries one circle
 * centred on a grid point and one centred between four points, and keeps the larger set,
 * preferring the first on a tie.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.util.Vector;

/** Grid points lying within a circle of the given diameter.
 */
public class Diameter {
    public Ixy[] ap = null;
    private static final double e = 1e-6;
    
    public Diameter( double d /* must be > 0 */) {
        Vector v0 = GetV0( d),
               v1 = GetV1( d);
        if (v1.size() > v0.size())
            v0 = v1;
        int n = v0.size();
        ap = new Ixy[n];
        for ( int i = 0; i < n; i++)
            ap[i] = (Ixy) v0.elementAt(i);
    }
    
    private Vector GetV0( double d) {
        Vector v = new Vector();
        v.addElement( new Ixy( 0, 0));
        // The small e stops a value such as d*d, computed a hair below an integer, from truncating
        // one too low.
        int s = (int)(d + e),
            s2 = (int)(d*d + e);
        // Each point with x>=1 and y>=0 is added with its three 90-degree rotations, so each point
        // appears once; for d 3 this gives 8 points plus the origin.
        for ( int x = 1; 2*x <= s; x++)
            for ( int y = 0; 2*y < s; y++)
                if ( 4 * (x*x + y*y) <= s2 ) {
                    v.addElement( new Ixy( x, y));
                    v.addElement( new Ixy( -y, x));
                    v.addElement( new Ixy( -x, -y));
                    v.addElement( new Ixy(  y, -x));
                }
        return v;
    }
    
    private Vector GetV1( double d) {
        Vector v = new Vector();
        int s = (int)(d + e),
            s2 = (int)(d*d + 2.0 + e);
        for ( int x = 0; 2*x < s; x++)
            for ( int y = 0; 2*y < s; y++)
                if ( 4 * (x*x + x + y*y + y + 1) <= s2 ) {
                    v.addElement( new Ixy( x, y));
                    v.addElement( new Ixy( -1 -y,   x));
                    v.addElement( new Ixy( -1 -x,  -1 -y));
                    v.addElement( new Ixy(    y,  -1 -x));
                }
        return v;
    }
}
