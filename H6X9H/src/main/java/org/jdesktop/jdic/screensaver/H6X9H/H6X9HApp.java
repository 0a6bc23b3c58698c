package org.jdesktop.jdic.screensaver.H6X9H;

import javax.swing.SwingUtilities;

/** The application of this class package.
 */

public class H6X9HApp {

    //Construct the application
    public H6X9HApp() {
        H6X9HFrame frame = new H6X9HFrame();
        // pack runs first so the centring below uses the final size.
        frame.pack();
        //Center the window on the screen
        frame.setLocationRelativeTo( null);
        frame.setVisible( true);
    }

    //Main method
    public static void main( String[] args) {
        // Swing components are built on the event dispatch thread.
        SwingUtilities.invokeLater( () -> new H6X9HApp());
    }
}
