/*
 * Stand-in for ScreensaverSettings of JDIC's SaverBeans SDK screensaver API, which no
 * registry serves. Written from its callers (Crosses, H6X9HSaver and ScreensaverHost),
 * with only the members they use.
 */
package org.jdesktop.jdic.screensaver;

import java.util.HashMap;
import java.util.Map;

/** The named settings of a screensaver; a setting that was not given is null. */
public class ScreensaverSettings {
    private final Map<String, String> properties = new HashMap<>();

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }
}
