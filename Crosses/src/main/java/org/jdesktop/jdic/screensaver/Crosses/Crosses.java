package org.jdesktop.jdic.screensaver.Crosses;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import org.jdesktop.jdic.screensaver.ScreensaverSettings;
import org.jdesktop.jdic.screensaver.SimpleScreensaver;

/**
 * This builds several crosses of various sizes. Without the property "float"
 * the crosses stand on the bottom edge of the screen; with it they are placed
 * at a random height. Normally each cross is drawn line by line; the property
 * "emerge" makes the crosses fade in as a whole instead. Setting the property
 * "surprise" chooses both of these modes at random.
 * The method 'newColor' picks the color of each line-drawn cross and the method
 * 'newColorA' the color of each semi-transparent cross that fades in.
 */
public class Crosses extends SimpleScreensaver {
    private final int pause = 33;

    private int w, h;
    /**
     * The maximum height of each cross (16 times the unit).
     */
    private int maxH;
    /**
     * The current substep of the current cross.
     */
    private int step;
    /**
     * The number of substeps for the current cross.
     */
    private int steps = 256;
    private int centerX;
    private int centerY;
    private int top;
    private int bottom;
    private int right;
    private int left;
    private int height;
    private int width;
    private int unit;
    private Color color;
    /**
     * If true, the crosses stand on the bottom edge of the screen.
     */
    private boolean ground;
    /**
     * If true, the crosses materialize instead of growing.
     */
    private boolean emerge;
    /**
     * If true, the horizontal bar is also drawn across the vertical bar.
     */
    private boolean crossing;
    private GeneralPath cross;

    public void init() {
        ScreensaverSettings settings = getContext().getSettings();
        Component c = getContext().getComponent();
        w = c.getWidth();
        h = c.getHeight();
        c.setBackground(new Color(rnd(256), rnd(256), rnd(256), rnd(256)));
        maxH = rnd(h) + 1;
        // Starting at -3 makes the first two paints return early, so the first cross is set up on
        // the third paint.
        step = -3;
        crossing = flip();
        String s = settings.getProperty("float");
        ground = null == s;
        s = settings.getProperty("emerge");
        emerge = null != s;
        s = settings.getProperty("surprise");
        if (null != s) {
            ground = flip();
            emerge = flip();
        }
    }

    public void paint(Graphics g) {
        try {
            Thread.sleep(pause);
        } catch (InterruptedException ie) {
        }
        Graphics2D g2 = (Graphics2D) g;
        // Java's % keeps the sign, so the negative start counts up to 0 instead of wrapping.
        // Positive values wrap to 0 after steps - 1, which starts a new cross.
        step = ++step % steps;
        if (0 == step) {
            centerX = rnd(w);
            // The height is at least 16, so unit is at least 1. For example, height 100 gives unit
            // 6 and a cross 96 pixels tall.
            height = Math.max(rnd(maxH), 16);
            unit = height / 16;
            if (ground) bottom = h;
            else bottom = rnd(h - height) + height;
            // The bar spans centerY ± unit, which is 10 units above the base. It is 12 units wide
            // (left/right ± 6 units) and 2 units thick.
            centerY = bottom - 10 * unit;
            top = bottom - 16 * unit;
            left = centerX - 6 * unit;
            right = centerX + 6 * unit;
            color = newColor();
            if (emerge) {
                color = newColorA();
                cross = new GeneralPath();
                cross.moveTo(centerX + unit, bottom);
                cross.lineTo(centerX - unit, bottom);
                cross.lineTo(centerX - unit, centerY + unit);
                cross.lineTo(left, centerY + unit);
                cross.lineTo(left, centerY - unit);
                cross.lineTo(centerX - unit, centerY - unit);
                cross.lineTo(centerX - unit, top);
                cross.lineTo(centerX + unit, top);
                cross.lineTo(centerX + unit, centerY - unit);
                cross.lineTo(right, centerY - unit);
                cross.lineTo(right, centerY + unit);
                cross.lineTo(centerX + unit, centerY + unit);
                // The same low-alpha shape is filled 256 times, so its colour builds up and the
                // cross fades in.
                steps = 256;
            } else {
                // One frame per row from top to bottom inclusive (16u + 1), then one per column
                // from left to right inclusive (12u + 1). For unit 6 that is 96 + 72 + 2 = 170
                // frames.
                steps = (bottom - top + (right - left)) + 2;
            }
        }
        // Frames before the first cross draw nothing.
        if (step < 0) return; 
        g2.setColor(color);
        if (emerge) g2.fill(cross);
        else if (top <= bottom) {
            g2.drawLine(centerX - unit, top, centerX + unit, top);
            ++top;
        } else {
            // Columns inside the vertical bar are skipped unless crossing is set, so the bar looks
            // as if it passes behind.
            if (crossing || (left < centerX - unit) || (left > centerX + unit)) 
                    g2.drawLine(left, centerY - unit, left, centerY + unit);
            ++left;
        }
    }
    /**
     * Generate a random number.
     * 
     * @param n the upper bound
     * @return  a random integer from 0 up to, but not including, n
     */
    protected static int rnd(int n) {
        // rnd(0) returns 0.
        return (int)(Math.random()*n);
    }

    /**
     * Choose a random color.
     *
     * @return a random color with a random 'alpha' value
     */
    protected static Color newColor() {
        return new Color(rnd(256), rnd(256), rnd(256), rnd(256));
    }

    /**
     * Choose a semi-transparent color
     *
     * @return a random color with an 'alpha' value of 1-8
     */
    protected static Color newColorA() {
        // Alpha stays at 1 to 8 so the 256 fills build up gradually rather than at once.
        return new Color(rnd(256), rnd(256), rnd(256), rnd(8)+1);
    }

    /**
     * Flip a virtual coin.
     * 
     * @return a random boolean value
     */
    protected static boolean flip() {
        return 0 == rnd(2);
    }
    
}
