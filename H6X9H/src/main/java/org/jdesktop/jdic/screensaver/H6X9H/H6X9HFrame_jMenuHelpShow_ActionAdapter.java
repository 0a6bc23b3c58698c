/*
 * Forwards the Show check item's action to the frame, which passes the item's ticked state to the
 * panel.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class H6X9HFrame_jMenuHelpShow_ActionAdapter implements ActionListener{
    H6X9HFrame adaptee;

    H6X9HFrame_jMenuHelpShow_ActionAdapter(H6X9HFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuHelpShow_actionPerformed( e);
    }
}
