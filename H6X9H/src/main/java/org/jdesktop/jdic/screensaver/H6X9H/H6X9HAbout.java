/*
 * Builds an About dialog with three text labels stacked in one column inside a 10-pixel empty
 * border, above an OK button that disposes the dialog. The dialog is the button's own listener.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The About box of the application frame.
 */

public class H6X9HAbout extends JDialog implements ActionListener {
    JPanel jPanelText = new JPanel();
    JLabel jLabelName = new JLabel();
    JLabel jLabelText1 = new JLabel();
    JLabel jLabelText2 = new JLabel();
    JPanel jPanelButton = new JPanel();
    JButton jButtonOk = new JButton();

    //Construct the dialog
    public H6X9HAbout(Frame parent) {
        // JDialog(Frame) makes a modeless dialog owned by parent.
        super(parent);
        // A failure while building the components is only printed, so the constructor still
        // returns a dialog, possibly without all its parts.
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void jbInit() throws Exception  {
        setTitle( "About");
        jLabelName.setText( "H6X9H");
        jLabelText1.setText( "The figures of a series of proportions denominator / numerator,");
        jLabelText2.setText( "drawn on a grid of 3 to 8 directions.");
        // GridLayout(0, 1) gives any number of rows in one column, so each label takes one row of
        // equal height.
        jPanelText.setLayout( new GridLayout( 0, 1));
        jPanelText.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10));
        jPanelText.add( jLabelName);
        jPanelText.add( jLabelText1);
        jPanelText.add( jLabelText2);
        jButtonOk.setText( "OK");
        // The dialog handles its own button, so actionPerformed runs on OK.
        jButtonOk.addActionListener( this);
        jPanelButton.add( jButtonOk);
        getContentPane().add( jPanelText, BorderLayout.CENTER);
        getContentPane().add( jPanelButton, BorderLayout.SOUTH);
    }

    //Close the dialog on the OK button
    public void actionPerformed( ActionEvent e) {
        dispose();
    }
}
