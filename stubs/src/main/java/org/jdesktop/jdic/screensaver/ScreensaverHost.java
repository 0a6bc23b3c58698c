/*
 * Stand-in for the operating system's screensaver host (and, for an applet, for an applet
 * viewer). It is not part of JDIC's SaverBeans SDK: it does only the host's part for a
 * SimpleScreensaver, in a window of a set size instead of the whole screen, so that the
 * project's screensavers and its applet can run here.
 */
package org.jdesktop.jdic.screensaver;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.Timer;

/**
 * Usage: ScreensaverHost class [-name [value]]...
 * <p>
 * A SimpleScreensaver gets the xscreensaver-style arguments as its settings ("-speed 120"
 * sets speed to 120, "-emerge" alone sets emerge to "true"), its context, init() once its
 * component has its size, then paint() every frame until the window closes.
 * An Applet is put in the window, then init() and start().
 */
public class ScreensaverHost {
    /** The size of the window that stands in for the screen. */
    static final int WIDTH = 800, HEIGHT = 600;
    /** The time between two frames, in milliseconds. */
    static final int FRAME_MS = 16;

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: ScreensaverHost <screensaver or applet class> [-name [value]]...");
            System.exit(2);
        }
        Object o = Class.forName(args[0]).getDeclaredConstructor().newInstance();
        if (o instanceof SimpleScreensaver) {
            ScreensaverSettings settings = parseSettings(args);
            EventQueue.invokeLater(() -> showScreensaver((SimpleScreensaver) o, settings));
        } else if (o instanceof Applet) {
            EventQueue.invokeLater(() -> showApplet((Applet) o));
        } else {
            throw new IllegalArgumentException(args[0] + " is neither a SimpleScreensaver nor an Applet");
        }
    }

    /** The settings given after the class name: "-name value", or "-name" alone for "true". */
    static ScreensaverSettings parseSettings(String[] args) {
        ScreensaverSettings settings = new ScreensaverSettings();
        for (int i = 1; i < args.length; i++) {
            String name = args[i];
            if (!name.startsWith("-") || name.length() < 2)
                throw new IllegalArgumentException("not a setting: " + name);
            String value = "true";
            if (i + 1 < args.length && !args[i + 1].startsWith("-"))
                value = args[++i];
            settings.setProperty(name.substring(1), value);
        }
        return settings;
    }

    private static void showScreensaver(SimpleScreensaver saver, ScreensaverSettings settings) {
        JFrame frame = new JFrame(saver.getClass().getSimpleName());
        Timer timer = new Timer(FRAME_MS, e -> {
            Graphics g = saver.getContext().getComponent().getGraphics();
            if (g != null) {
                saver.paint(g);
                g.dispose();
                Toolkit.getDefaultToolkit().sync();
            }
        });
        // the frames start once the canvas is first exposed, which clears it to its background
        Canvas screen = new Canvas() {
            @Override
            public void paint(Graphics g) {
                super.paint(g);
                timer.start();
            }
        };
        screen.setBackground(Color.black);
        screen.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        frame.add(screen);
        frame.pack();   // from here on the component has its size
        saver.setContext(new ScreensaverContext(settings, screen));
        saver.init();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                timer.stop();
            }
        });
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    private static void showApplet(Applet applet) {
        JFrame frame = new JFrame(applet.getClass().getSimpleName());
        applet.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        frame.add(applet);
        applet.init();
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                applet.stop();
                applet.destroy();
            }
        });
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        applet.start();
    }
}
