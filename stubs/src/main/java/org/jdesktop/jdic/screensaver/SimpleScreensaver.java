/*
 * Stand-in for SimpleScreensaver of JDIC's SaverBeans SDK screensaver API, which no
 * registry serves. Written from its callers (Crosses, H6X9HSaver and ScreensaverHost),
 * with only the members they use.
 */
package org.jdesktop.jdic.screensaver;

import java.awt.Graphics;

/** A screensaver that the host initialises once, then paints frame after frame. */
public abstract class SimpleScreensaver {
    private ScreensaverContext context;

    /** Called by the host, before init(). */
    public void setContext(ScreensaverContext context) {
        this.context = context;
    }

    public ScreensaverContext getContext() {
        return context;
    }

    /** Called once, when the context's component has its size. */
    public abstract void init();

    /** Called for every frame with the graphics of the context's component. */
    public abstract void paint(Graphics g);
}
