package org.jdesktop.jdic.screensaver.H6X9H;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/** The file chooser filter that shows the folders and the files
 *  with one of the given extensions.
 */

public class ExampleFileFilter extends FileFilter {
    private Vector<String> mExtensions = new Vector<String>();
    private String mDescription = null;

    /** Accept the files with this extension (without the dot). */
    public void addExtension( String ext) {
        // Extensions are stored lower-cased and getExt lower-cases too, so matching ignores case.
        mExtensions.addElement( ext.toLowerCase());
    }

    public void setDescription( String description) {
        mDescription = description;
    }

    @Override
    public boolean accept( File f) {
        // Folders are always accepted so the chooser can still navigate.
        return f.isDirectory() || mExtensions.contains( getExt( f));
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    /** Return the lower-case extension of the file name, or null if it has none. */
    public static String getExt( File f) {
        String s = f.getName();
        int i = s.lastIndexOf( '.');
        // Names like ".profile" (dot first) or "name." (dot last) count as having no extension.
        if (i > 0 && i < s.length() - 1)
            return s.substring( i + 1).toLowerCase();
        return null;
    }
}
