package org.jdesktop.jdic.screensaver.Crosses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.AlphaComposite;
import java.awt.Canvas;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.jdesktop.jdic.screensaver.ScreensaverContext;
import org.jdesktop.jdic.screensaver.ScreensaverSettings;
import org.junit.Test;

public class CrossesTest {

    /** The rows drawn on by the first three frames (the first cross starts at the third) with one flag set. */
    private static int drawnRows(String flag) {
        Canvas screen = new Canvas();
        screen.setSize(320, 240);
        ScreensaverSettings settings = new ScreensaverSettings();
        settings.setProperty(flag, "true");
        Crosses saver = new Crosses();
        saver.setContext(new ScreensaverContext(settings, screen));
        saver.init();
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.Src); // keeps the random translucent colours as they are
        // The first two paints are skipped because step starts at -3. The third draws either the
        // first line of a cross or the whole cross.
        for (int i = 0; i < 3; i++)
            saver.paint(g);
        int rows = 0;
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 320; x++)
                if (image.getRGB(x, y) != 0) {
                    rows++;
                    break;
                }
        return rows;
    }

    @Test
    public void crossesGrowLineByLineOrEmergeWhole() {
        // A cross grows by one horizontal line a frame, or emerges whole: 16 units high, a unit at least a pixel.
        assertEquals(1, drawnRows("float"));
        // Emerge mode fills the whole cross at once, which is 16 units tall with a unit of at
        // least one pixel.
        assertTrue(drawnRows("emerge") >= 16);
        // Surprise picks its modes at random, so only "something was drawn" holds every time.
        assertTrue(drawnRows("surprise") > 0);
    }
}
