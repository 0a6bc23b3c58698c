package org.jdesktop.jdic.tray;

import java.awt.Point;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * Every constructor and method here has an empty body, so arguments (null included) are ignored
 * and nothing is stored.
 */
public class TrayIcon {
  
  public TrayIcon(Icon icon) {
 
  }
  
  public TrayIcon(Icon icon, String tooltip) {
   
  }
  
  public TrayIcon(Icon icon, String tooltip, JPopupMenu popupMenu) {
  
  }
  
  // Sets the icon for the tray icon
  public void setIcon(Icon icon) { } 
  
  // Sets the popup menu for the tray icon
  public void setPopupMenu(JPopupMenu popupMenu) { }
  
  // Sets the tooltip for the tray icon
  public void setToolTip(String toolTip) { }
  
  // Add a listener for visually triggered action for the tray icon
  public void addActionListener(ActionListener listener) { } 
  
  // Remove visually triggered action listener
  public void removeActionListener(ActionListener listener) { }
  
  public void setCaption(String caption) { }
  
  // Displays a popup message with a caption near the tray icon
  public void displayMessage(String caption, String text, int type) { }
  
  // set if auo-scale icon to fit the size of tray
  public void setIconAutoSize(boolean autoSize) { }
  
  // Gets the location (in cooridnates relatove to screen origin 0,0) of the tray icon
  public Point getLocationOnScreen() {
    // Always null, so callers must cope with having no location.
    return null;
  }
  
}
