package org.jdesktop.jdic.tray;

/**
 * Only getDefaultSystemTray creates instances, since both constructors are private.
 */
public class SystemTray {
  
  // Uses default system tray
  public static SystemTray getDefaultSystemTray() {
    // Each call returns a new instance; none is cached or shared.
    return new SystemTray();
  }
  // Constructs a SystemTray object
  private SystemTray() { }

  private SystemTray(int i) { }
 
  // Adds a tray icon to the system tray
  public void addTrayIcon(TrayIcon trayIcon) {

  }
  
  // Removes a tray icon from the system tray
  public void removeTrayIcon(TrayIcon trayIcon) {

  }
}
