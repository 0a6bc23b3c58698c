/*
 * Builds the applet's interface from one H6X9HPanel placed in the centre of a border layout.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.applet.Applet;
import java.awt.BorderLayout;

/** The applet of this class package.
 */

public class H6X9HApplet extends Applet {

    @Override
    public void init() {
        setLayout( new BorderLayout());
        H6X9HPanel frame = new H6X9HPanel();
        add("Center", frame);
    }
}
