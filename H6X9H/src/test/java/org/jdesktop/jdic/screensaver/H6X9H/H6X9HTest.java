/*
 * Tests the H6X9H drawing through its three hosts and then the number rules it rests on. The hosts
 * are the frame, the screensaver and the applet. The rules are the denominator/numerator series
 * and its history, random reduced pairs, normalisation, input error messages and saving the
 * figure. Each host test paints into an off-screen image and counts black pixels to judge that a
 * figure was drawn on white.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.jdesktop.jdic.screensaver.ScreensaverContext;
import org.jdesktop.jdic.screensaver.ScreensaverSettings;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The application, the screensaver and the applet, then the rules they rest on.
 *  The Swing parts need a display (xvfb-run). */
public class H6X9HTest {
    /**
     * These are opaque ARGB values, as getRGB returns them even from a TYPE_INT_RGB image, whose
     * alpha reads as ff.
     */
    private static final int BLACK = 0xff000000, WHITE = 0xffffffff;

    /**
     * JUnit gives each test a new empty folder, deleted afterwards, which receives the saved
     * files.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * Counts the pixels exactly equal to rgb, scanning every row and column, so a 300 by 200 image
     * gives at most 60000.
     */
    private static int Count(BufferedImage image, int rgb) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if (image.getRGB(x, y) == rgb) n++;
        return n;
    }

    /**
     * Fields 1, 2 and 3 are the ones the error messages call First, Delta and Last.
     */
    private static PanelValues Values(String first, String delta, String last) {
        PanelValues p = new PanelValues("Values", 0);
        p.jTextField1.setText(first);
        p.jTextField2.setText(delta);
        p.jTextField3.setText(last);
        return p;
    }

    /**
     * Writes the pair as d/n so a failing assert shows it, and keeps null as null so assertNull
     * still works on the end of a series.
     */
    private static String Pair(DenNumPair p) {
        return p == null ? null : p.d + "/" + p.n;
    }

    @Test
    public void applicationDrawsTheSeriesOfItsValues() {
        H6X9HFrame frame = new H6X9HFrame();
        H6X9HPanel panel = frame.mH6X9HPanel;
        // The denominator series is 3, 4, 5 by 1; only the numerator's first field is set, and the
        // assertions expect it to stay at 10.
        panel.jPanelDen.jTextField1.setText("3");
        panel.jPanelDen.jTextField2.setText("1");
        panel.jPanelDen.jTextField3.setText("5");
        panel.jPanelNum.jTextField1.setText("10");
        panel.ComboMode.Set("Draw");
        panel.ComboBg.Set("White");
        panel.ComboFg.Set("Black");
        frame.jMenuHelpShow.doClick();      // hides the values label
        panel.jPanelDraw.setSize(300, 200);
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        // Start gives the first pair, 3/10; Pause and then Next step the denominator by its delta
        // to 4/10.
        panel.Start.doClick();
        assertEquals("3/10", Pair(panel.GetDenNum()));
        panel.Pause.doClick();
        panel.Next.doClick();
        assertEquals("4/10", Pair(panel.GetDenNum()));
        panel.jPanelDraw.paint(image.getGraphics());    // clears
        panel.jPanelDraw.paint(image.getGraphics());    // draws the whole figure, then pauses
        // The bottom-left corner must still be the white background, while the figure adds more
        // than 100 black pixels.
        assertEquals(WHITE, image.getRGB(0, 199));
        assertTrue(Count(image, BLACK) > 100);
        // Previous steps back to 3/10, and the label MyLabel5 of the denominator panel shows 3
        // again.
        panel.Previous.doClick();
        assertEquals("3/10", Pair(panel.GetDenNum()));
        assertEquals("3", panel.jPanelDen.MyLabel5.getText());
        panel.Stop.doClick();
        frame.dispose();
    }

    @Test
    public void screensaverDrawsWithItsSettings() {
        Canvas screen = new Canvas();
        screen.setSize(320, 240);
        ScreensaverSettings settings = new ScreensaverSettings();
        // Name/value pairs, set two at a time below, choosing draw mode with a black figure on
        // white.
        String[] s = { "mode", "draw", "background", "white", "foreground", "black", "speed", "60",
                       "type", "odd", "diameter", "2", "shape", "5", "values", "hide" };
        for (int i = 0; i < s.length; i += 2)
            settings.setProperty(s[i], s[i + 1]);
        H6X9HSaver saver = new H6X9HSaver();
        saver.setContext(new ScreensaverContext(settings, screen));
        saver.init();
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        // Painted twice, as in the frame test; the assertions are checked after the second paint.
        saver.paint(image.getGraphics());
        saver.paint(image.getGraphics());
        assertEquals(WHITE, image.getRGB(0, 239));
        assertTrue(Count(image, BLACK) > 100);
    }

    @Test
    public void appletShowsThePanel() {
        H6X9HApplet applet = new H6X9HApplet();
        applet.init();
        // The applet's first child is expected to be the H6X9HPanel, and a positive numerator
        // shows it already holds a pair.
        H6X9HPanel panel = (H6X9HPanel) applet.getComponent(0);
        assertTrue(panel.GetDenNum().n > 0);
    }

    @Test
    public void seriesRunsTheDenominatorFirstAndBrowsesItsHistory() {
        DenNum dn = new DenNum();
        // null means the values were accepted: denominators 2 to 4 by 1, numerators 5 to 7 by 2.
        assertNull(dn.GetDenominator(Values("2", "1", "4")));
        assertNull(dn.GetNumerator(Values("5", "2", "7")));
        String s = "";
        // Pairs are taken until GetNextPair gives null; "!" marks each pair for which IsLast
        // holds.
        for (DenNumPair p; (p = dn.GetNextPair(6)) != null; )
            s += Pair(p) + (dn.IsLast() ? "!" : "") + " ";
        // The denominator runs fastest: 2, 3 and 4 over 5, then 2, 3 and 4 over 7, six pairs, with
        // only the last one flagged.
        assertEquals("2/5 3/5 4/5 2/7 3/7 4/7! ", s);
        // After the end, GetPreviousPair steps back from 4/7 to 3/7 and then 2/7. GetNextPair then
        // replays 3/7 and 4/7 and gives null once more past the end.
        assertEquals("3/7", Pair(dn.GetPreviousPair()));
        assertEquals("2/7", Pair(dn.GetPreviousPair()));
        assertEquals("3/7", Pair(dn.GetNextPair(6)));
        assertEquals("4/7", Pair(dn.GetNextPair(6)));
        assertNull(dn.GetNextPair(6));
    }

    @Test
    public void historyStepsWithinItsEntries() {
        History h = new History();
        // Three entries with denominators 1, 2 and 3, each put as the newest.
        for (int d = 1; d <= 3; d++)
            h.Put(new HistData(6, new DenNumPair(d, 10)));
        assertTrue(h.IsLast());
        // Stepping back from the newest gives 2 and then 1, and it stays at 1 at the oldest entry
        // instead of passing it.
        assertEquals(2, h.GetPreviousData().mPair.d);
        assertEquals(1, h.GetPreviousData().mPair.d);
        assertEquals(1, h.GetPreviousData().mPair.d);
        // Stepping forward again leaves IsLast false until SetLast returns to the newest entry, 3.
        assertEquals(2, h.GetNextData().mPair.d);
        assertFalse(h.IsLast());
        h.SetLast();
        assertEquals(3, h.Get().mPair.d);
        // Has compares both parts of a HistData: the same pair with 5 in place of 6 is not found.
        assertTrue(h.Has(new HistData(6, new DenNumPair(2, 10))));
        assertFalse(h.Has(new HistData(5, new DenNumPair(2, 10))));
    }

    @Test
    public void randomPairsAreReducedAndOfTheirType() {
        // The types run in order from RND_NRS_EVEN to RND_NRS_BOTH. The assertions expect only
        // even denominators from EVEN, only odd ones from ODD, and both kinds from any other type.
        for (int type = RndDenNum.RND_NRS_EVEN; type <= RndDenNum.RND_NRS_BOTH; type++) {
            RndDenNum r = new RndDenNum();
            r.SetType(type);
            boolean even = false, odd = false;
            for (int i = 0; i < 200; i++) {
                DenNumPair p = r.GetNextPair(6);
                // Each pair must satisfy 0 < d < n < RND_MAX and be in lowest terms (gcd 1); 200
                // draws make it unlikely that a wrong parity mix passes by chance.
                assertTrue(Pair(p), 0 < p.d && p.d < p.n && p.n < RndDenNum.RND_MAX);
                assertEquals(Pair(p), 1, BigInteger.valueOf(p.d).gcd(BigInteger.valueOf(p.n)).intValue());
                if (p.d % 2 == 0) even = true; else odd = true;
            }
            assertEquals(type != RndDenNum.RND_NRS_ODD, even);
            assertEquals(type != RndDenNum.RND_NRS_EVEN, odd);
        }
    }

    @Test
    public void normaliseDividesByTheGreatestCommonDivisor() {
        // Each row is d, n, expected d, expected n: 6/9 becomes 2/3 (gcd 3), 8/4 becomes 2/1, 3/5
        // is kept, and 7/7 becomes 1/1.
        int[][] cases = { { 6, 9, 2, 3 }, { 8, 4, 2, 1 }, { 3, 5, 3, 5 }, { 7, 7, 1, 1 } };
        for (int[] c : cases) {
            DenNumPair p = new DenNumPair(c[0], c[1]);
            p.Normalise();
            assertEquals(c[2] + "/" + c[3], Pair(p));
        }
    }

    @Test
    public void badInputIsReported() {
        DenNum dn = new DenNum();
        // Each field is checked in turn: first text that is not a number, then the lower bound,
        // then Last against First.
        assertEquals("First: not a number", dn.GetDenominator(Values("x", "0", "5")));
        assertEquals("First: < 1", dn.GetDenominator(Values("0", "1", "5")));
        assertEquals("Delta: not a number", dn.GetDenominator(Values("2", "y", "5")));
        assertEquals("Delta: < 0", dn.GetDenominator(Values("2", "-1", "5")));
        assertEquals("Last: not a number", dn.GetDenominator(Values("2", "1", "z")));
        assertEquals("Last: < 1", dn.GetDenominator(Values("2", "1", "0")));
        assertEquals("Last: < First", dn.GetDenominator(Values("5", "1", "3")));
        assertNull(dn.GetDenominator(Values("2", "0", "z")));   // Last is First when Delta is 0
        // A numerator's First must be at least 2, and its Last has an upper bound, which the
        // message states after "Last: > ".
        assertEquals("First: < 2", dn.GetNumerator(Values("1", "0", "1")));
        assertTrue(dn.GetNumerator(Values("2", "1", "999999999")).startsWith("Last: > "));
    }

    @Test
    public void saveWritesTheSvgAndTheImageOfTheFigure() throws Exception {
        H6X9HPanel panel = new H6X9HPanel();
        panel.jPanelDraw.setSize(300, 200);
        // Paints once at 300 by 200, the size the saved image is then expected to have.
        panel.jPanelDraw.paint(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
        File dir = mTmp.getRoot();
        panel.Save(true, new File(dir, "figure"));          // no extension: .svg is added
        // ISO-8859-1 maps every byte to one char, so the text checks do not depend on the file's
        // encoding.
        String svg = new String(Files.readAllBytes(new File(dir, "figure.svg").toPath()), "ISO-8859-1");
        assertTrue(svg, svg.startsWith("<?xml") && svg.contains("<path") && svg.trim().endsWith("</svg>"));
        // With an extension given, the name is used as it stands, and the image read back must be
        // 300 by 200 and not entirely black.
        panel.Save(false, new File(dir, "figure.PNG"));
        BufferedImage png = ImageIO.read(new File(dir, "figure.PNG"));
        assertEquals(300, png.getWidth());
        assertEquals(200, png.getHeight());
        assertTrue(Count(png, BLACK) < 300 * 200);
    }
}
