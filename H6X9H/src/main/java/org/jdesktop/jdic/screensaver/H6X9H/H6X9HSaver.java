/*
 * Runs the drawing as a screensaver: init builds a PanelDraw sized to the host component, with no
 * report target, and configures it from the screensaver settings with a fallback for each missing
 * value; paint then hands drawing to that panel.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.Component;
import java.awt.Graphics;

import org.jdesktop.jdic.screensaver.ScreensaverSettings;
import org.jdesktop.jdic.screensaver.SimpleScreensaver;

public class H6X9HSaver extends SimpleScreensaver {
    private PanelDraw mPanelDraw;

	public void init(){
        Component c = getContext().getComponent();
        int width = c.getWidth();
        int height = c.getHeight();

		//Create a panel.
		mPanelDraw = new PanelDraw(null);
        mPanelDraw.SetSize(width, height);

		// set some settings to it
		ScreensaverSettings settings = getContext().getSettings();

        // mode
		int mode = PanelDraw.MODE_ANIM;
		// Only the exact value "draw" selects draw mode; anything else, or no value, keeps
		// animation.
		String s = settings.getProperty("mode");
		if (s != null && s.equals("draw"))
			mode = PanelDraw.MODE_DRAW;
		mPanelDraw.SetMode(mode);

        // colors
		int bg = PanelDraw.COLOR_BLACK;
		s = settings.getProperty("background");
		if (s != null && s.equals("white"))
			bg = PanelDraw.COLOR_WHITE;
		int fg = PanelDraw.COLOR_RAINB;
		s = settings.getProperty("foreground");
		// Values other than "black" or "white" keep the rainbow foreground.
		if (s != null)
		{
			if (s.equals("black")) {
				fg = PanelDraw.COLOR_BLACK;
			} else if (s.equals("white")) {
				fg = PanelDraw.COLOR_WHITE;
			}
		}
		mPanelDraw.SetColors(bg, fg);

        // speed
		int speed = 180;
		s = settings.getProperty("speed");
		if (s != null)
			speed = Integer.parseInt(s);
		mPanelDraw.SetSpeed(speed);

		// type and random rational number
		int type = RndDenNum.RND_NRS_EVEN;
		s = settings.getProperty("type");
		if (s != null)
		{
			if (s.equals("odd")) {
				type = RndDenNum.RND_NRS_ODD;
			} else if (s.equals("both")) {
				type = RndDenNum.RND_NRS_BOTH;
			}
		}
		RndDenNum rdn = new RndDenNum();
		rdn.SetType(type);

        // diameter
		int diameter = 4;
		s = settings.getProperty("diameter");
		if (s != null)
			diameter = Integer.parseInt(s);
		mPanelDraw.SetDiameter(diameter);

		// shape
		int shape = Config.SHAPE_R; // random shape
		s = settings.getProperty("shape");
		// Without a value, or with "random", the shape stays Config.SHAPE_R; any other value is
		// parsed as the shape number itself.
		if (s != null && !s.equals("random"))
			shape = Integer.parseInt(s);
		mPanelDraw.SetShape(shape);

		boolean bShow = true; // show label
		s = settings.getProperty("values");
		// When present, only "show" displays the values; when absent they are shown.
		if (s != null)
			bShow = s.equals("show");
		mPanelDraw.ShowDenNum(bShow);
		// The random generator, carrying only its type, is given to the panel after all other
		// settings are applied.
		mPanelDraw.Set(rdn);
	 }

    public void paint(Graphics g) {
        mPanelDraw.paint(g);
    }
}
