package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.Panel;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/** General methods like simple message dialogs.
 */ 

public class Gen {
    static public Panel mFrame = null;
    static public JLabel mStatus = null;

    /** Initalise this class with the defining Java Panel.
     * @param pFrame the Java panel
     * @param pStatus the status label
     */
    static public void Init( Panel pFrame, JLabel pStatus) {
        mFrame = pFrame;
        mStatus = pStatus;
    }

    /**
     * Init must run first, since mStatus is used without a null check. The text gets a space on
     * each side.
     */
    static public void Status( String s) {
        mStatus.setText( " " + s + " ");
    }

    /**
     * Clears the message, leaving only the two padding spaces.
     */
    static public void Status() {
        Status( "");
    }

    /** Produce a simple informative message dialog.
     * @param sCategory   the message category (null if none)
     * @param sMessage    the message  
     */
    static public void ShowInfo( String sCategory, String sMessage) {
        // With mFrame still null, JOptionPane places the dialog over a default frame. The title is
        // just Info when sCategory is null.
        JOptionPane.showMessageDialog( mFrame, sMessage, 
            "Info" + (sCategory == null ? "" : ": " + sCategory), 
            JOptionPane.INFORMATION_MESSAGE);
    }
    
    /** Produce a simple warning , but still informative, message dialog.
     * @param sCategory   the message category (null if none)
     * @param sMessage    the message  
     */
    static public void ShowWarning( String sCategory, String sMessage) {
        JOptionPane.showMessageDialog( mFrame, sMessage, 
             "Warning" + (sCategory == null ? "" : ": " + sCategory), 
             JOptionPane.WARNING_MESSAGE);
    }

    /** Produce an error message dialog.
     * @param sCategory   the message category (null if none)
     * @param sMessage    the message  
     */
    static public void ShowError( String sCategory, String sMessage) {
        JOptionPane.showMessageDialog( mFrame, sMessage, 
            "Error" + (sCategory == null ? "" : ": " + sCategory), 
            JOptionPane.ERROR_MESSAGE);
    }
}
