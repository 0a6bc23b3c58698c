/*
 * Stand-in for ScreensaverContext of JDIC's SaverBeans SDK screensaver API, which no
 * registry serves. Written from its callers (Crosses, H6X9HSaver and ScreensaverHost),
 * with only the members they use.
 */
package org.jdesktop.jdic.screensaver;

import java.awt.Component;

/** What the host gives a screensaver: its settings and the component it draws on. */
public class ScreensaverContext {
    private final ScreensaverSettings settings;
    private final Component component;

    public ScreensaverContext(ScreensaverSettings settings, Component component) {
        this.settings = settings;
        this.component = component;
    }

    public ScreensaverSettings getSettings() {
        return settings;
    }

    public Component getComponent() {
        return component;
    }
}
