/*
 * Builds the application window around an H6X9HPanel that fills the centre. The File menu saves
 * the drawing as SVG or PNG or exits, and the Help menu passes the Show check state to the panel
 * or opens an About dialog. Each menu item reaches its public handler here through a small adapter
 * class. Saving proposes a file name built from the panel's current pair and remembers the chosen
 * file for the next dialog. Closing the window ends the process.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/** The application frame with the menus around the H6X9H panel.
 */

public class H6X9HFrame extends JFrame {
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenuItem jMenuFileSave = new JMenuItem();
    JMenuItem jMenuFileSavePng = new JMenuItem();
    JMenuItem jMenuFileExit = new JMenuItem();
    JMenu jMenuHelp = new JMenu();
    JCheckBoxMenuItem jMenuHelpShow = new JCheckBoxMenuItem();
    JMenuItem jMenuHelpAbout = new JMenuItem();
    H6X9HPanel mH6X9HPanel = new H6X9HPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Holds the last saved file; it is null until the first approved save and later sets the
     * folder where dialogs start.
     */
    File mFile = null;

    //Construct the frame
    public H6X9HFrame() {
        // Without this mask, processWindowEvent would not receive the window-closing event.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // A failure while building the window is only printed, so the frame can still appear
        // partly built.
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void jbInit() throws Exception  {
        JPanel contentPane;
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);
        setTitle( "H6X9H");
        jMenuFile.setText("File");
        jMenuFileSave.setText("Save SVG");
        jMenuFileSave.addActionListener(new H6X9HFrame_jMenuFileSave_ActionAdapter(this));
        jMenuFileSavePng.setText("Save image");
        jMenuFileSavePng.addActionListener(new H6X9HFrame_jMenuFileSavePng_ActionAdapter(this));
        jMenuFileExit.setText("Exit");
        jMenuFileExit.addActionListener(new H6X9HFrame_jMenuFileExit_ActionAdapter(this));
        jMenuHelp.setText("Help");
        jMenuHelpShow.setText( "Show");
        jMenuHelpShow.addActionListener( new H6X9HFrame_jMenuHelpShow_ActionAdapter(this));
        jMenuHelpAbout.setText("About");
        jMenuHelpAbout.addActionListener(new H6X9HFrame_jMenuHelpAbout_ActionAdapter(this));
        jMenuFile.add(jMenuFileSave);
        jMenuFile.add( jMenuFileSavePng);
        jMenuFile.add(jMenuFileExit);
        jMenuHelp.add( jMenuHelpShow);
        jMenuHelp.add(jMenuHelpAbout);
        jMenuBar1.add(jMenuFile);
        jMenuBar1.add(jMenuHelp);
        this.setJMenuBar(jMenuBar1);
        contentPane.add( mH6X9HPanel, BorderLayout.CENTER);
        // The check item starts ticked and its handler runs once, with a null event it never
        // reads, so the panel matches the menu from the start.
        jMenuHelpShow.setState( true);
        jMenuHelpShow_actionPerformed( null);
    }

    //File | Save (svg/png)
    public void jMenuFileSave_actionPerformed(ActionEvent e, boolean svg) {
        ExampleFileFilter filter = new ExampleFileFilter( );
        String s, ext;
        if (svg) {
            s = "Save SVG file";
            ext = "svg";
            filter.addExtension ( ext );
            filter.setDescription ( "SVG format" );
        }
        else {
            s = "Save image file";
            ext = "png";
            filter.addExtension ( ext );
            filter.setDescription ( "PNG format" );
        }

        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle( s);
        fc.setFileFilter ( filter );
        // A null file makes JFileChooser start in the user's default directory.
        fc.setCurrentDirectory( mFile);
        String pa = null;
        if (mFile != null)
            pa = mFile.getParent();
        DenNumPair dnp = mH6X9HPanel.GetDenNum();
        // For numerator 5 and denominator 3 the proposed name is 5_3.svg or 5_3.png; with no
        // parent folder it is a bare name.
        String name = "" + dnp.n + "_" + dnp.d;
        File f = new File( pa, name + "." + ext);
        fc.setSelectedFile( f);
        int returnVal = fc.showSaveDialog( this);
        // Cancelling leaves mFile unchanged, and the status line is cleared only before an
        // approved save.
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            mFile = fc.getSelectedFile();
            Gen.Status();
            mH6X9HPanel.Save( svg, mFile);
        }
    }

    //File | Exit action performed
    public void jMenuFileExit_actionPerformed( ActionEvent e) {
        System.exit(0);
    }

    //Help | Show values
    public void jMenuHelpShow_actionPerformed(ActionEvent e) {
        mH6X9HPanel.ShowDenNum( jMenuHelpShow.getState());
    }

    //Help | About action performed
    public void jMenuHelpAbout_actionPerformed( ActionEvent e) {
        H6X9HAbout dlg = new H6X9HAbout( this);
        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = getSize();
        Point loc = getLocation();
        // Centres the dialog over the frame: a 300x200 dialog on an 800x600 frame at (100,50) goes
        // to (350,250).
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        // The dialog is made modal before setVisible, so setVisible blocks until the dialog
        // closes.
        dlg.setModal(true);
        dlg.pack();
        dlg.setVisible(true);
    }

    //Overridden so we can exit when window is closed
    @Override
    protected void processWindowEvent(WindowEvent e) {
        // The superclass runs first so registered window listeners still see the event.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            jMenuFileExit_actionPerformed(null);
        }
    }
}
