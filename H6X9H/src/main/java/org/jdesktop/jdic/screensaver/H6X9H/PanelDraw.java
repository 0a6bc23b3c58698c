/*
 * Shows one figure per pair taken from an AbstractDenNum source by running a state machine inside
 * paint. mState decides whether painting advances (busy or single step) or stands still (idle or
 * paused). mPhase steps one figure through clear, draw, hold and, in animated mode, an erase done
 * in chunks. Every setter calls Reset, so the next paint clears the area and rebuilds the screen
 * points and pen from the current Model. paint moves at most one phase per call and never calls
 * repaint itself, so progress needs repeated paint or Invalidate calls. Public methods are
 * synchronized, so a setter never runs in the middle of a paint.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Random;

import javax.imageio.ImageIO;

public class PanelDraw extends Panel 
{
	/**
	 * Values for SetMode; with MODE_IDLE, paint draws nothing.
	 */
	public static final int MODE_IDLE			= 0;
	public static final int MODE_DRAW			= 1;
	public static final int MODE_ANIM			= 2;
	/**
	 * Values for SetColors; COLOR_RAINB gives each line index its own color, but as a background
	 * the clear fill treats it as black.
	 */
	public static final int COLOR_BLACK		= 0;
	public static final int COLOR_WHITE		= 1;
	public static final int COLOR_RAINB		= 2;
	/**
	 * Milliseconds a finished figure stays on screen before it moves on.
	 */
	public static final int DELAY					= 2 * 1000;
	
	/**
	 * paint advances only in BUSY or STEP; STEP draws one figure and then goes back to PAUS.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_BUSY	= 1;
	private static final int STATE_PAUS = 2;
	private static final int STATE_STEP = 3;
	/**
	 * CLER is set by Reset and makes the next paint start the figure over.
	 */
	private static final int PHASE_CLER =-1;
	private static final int PHASE_IDLE = 0;
	private static final int PHASE_INCR = 1;
	private static final int PHASE_HOLD = 2;
	private static final int PHASE_DECR = 3;

	private AbstractDenNum mAbstractDenNum;
	private DenNumPairReport	mDenNumPairReport			= null;
	private int 		mMode 	= MODE_ANIM;
	private int 		mState;
	private int 		mPhase;
	private int	  	mFgColor 															= COLOR_RAINB;
	private int	  	mBgColor 															= COLOR_BLACK;
	private int 		mDiameter 														= 4;
	/**
	 * Divisor for the lines drawn per animated paint: each call draws 1 + n6/mSpeed lines.
	 */
	private int 		mSpeed															  = 180;
	private int 		mShape 																= 6;
	/**
	 * A fixed drawing size; zero means the panel's own size is used.
	 */
	private int			mWidth																= 0;
	private int			mHeight																= 0;
	private boolean	mbShowDenNum													= false;
	private Model 	mModel																= null;
	private long 		mtHold;
	/**
	 * Size, screen points and pen taken in the last clear phase; drawing and SaveImage use these,
	 * not the current size.
	 */
	private int 		mPaintW, mPaintH;	
	private Aixy		mPaintIxy				= null;
	private Diameter mPaintDiameter;
	/**
	 * Picks a shape when mShape is outside 3..8.
	 */
	private Random 	mRndShape;
	/**
	 * Lines per animated paint, and the index of the next line to draw.
	 */
	private int 		mNrLines;
	private int			mCurLine;

	/**
	 * With a null report the panel sets no layout, preferred size or background and reports no
	 * pairs. It starts busy on a new RndDenNum source.
	 */
	public PanelDraw(DenNumPairReport dnpr) 
	{
		if (dnpr != null)
		{
			setLayout(null);
			setPreferredSize(new Dimension(600, 600));
			setBackground(GetColor(mBgColor));
		
			mDenNumPairReport = dnpr;
		}
		mRndShape = new Random();
		Set(new RndDenNum());
  }

	/**
	 * Image saving reuses the geometry of the last clear phase, so a paint must have passed that
	 * phase first.
	 */
	public synchronized void Save(boolean	svg, File f, int w)
	{
		if (svg)
			mModel.Svg(f, w);
		else
			SaveImage(f);
	}
	/**
	 * Reset comes first so the next paint clears, then the first pair is fetched and its Model
	 * built.
	 */
	public synchronized void Set(AbstractDenNum oAbstractDenNum)
	{
		Reset();
		mAbstractDenNum = oAbstractDenNum;
		SetNextPair();
		mState = STATE_BUSY;
	}
	public synchronized void Invalidate()
	{
		repaint();
	}
	/**
	 * Each setter calls Reset, so the figure restarts from its clear phase with the new value in
	 * force.
	 */
	public synchronized void SetMode(int mode)
	{
		Reset();
		mMode = mode;
	}
	public synchronized void SetColors(int bg, int fg)
	{
		Reset();
		mBgColor = bg;
		mFgColor = fg;
	}
	public synchronized void SetSpeed(int speed)
	{
		Reset();
		mSpeed = speed;
	}
	public synchronized void SetDiameter(int diameter)
	{
		Reset();
		mDiameter = diameter;
	}
	public synchronized void SetSize(int width, int height)
	{
		Reset();
		mWidth = width;
		mHeight = height;
	}
	public synchronized void SetShape(int shape)
	{
		Reset();
		mShape = shape;
	}
	/**
	 * No reset: the d/n label appears or disappears from the next clear phase on.
	 */
	public synchronized void ShowDenNum(boolean bShow)
	{
		mbShowDenNum = bShow;
	}
	/**
	 * Pause and Continue switch only between busy and paused; other states are left as they are.
	 */
	public synchronized void Pause()
	{
		if (mState == STATE_BUSY)
		{
			mState = STATE_PAUS;
		}
	}
	public synchronized void Continue()
	{
		if (mState == STATE_PAUS)
		{
			mState = STATE_BUSY;
		}
	}
	/**
	 * Previous, Next and Redraw act only while paused. They restart the chosen figure in STEP
	 * state, which draws it once and pauses again, leaving it on screen. If no pair is available,
	 * nothing changes.
	 */
	public synchronized void Previous()
	{
		if (mState == STATE_PAUS)
		{
			if (SetPreviousPair())
			{
				Reset();
				mState = STATE_STEP;
			}
		}
	}
	public synchronized void Next()
	{
		if (mState == STATE_PAUS)
		{
			if (SetNextPair())
			{
				Reset();
				mState = STATE_STEP;
			}
		}
	}
	public synchronized void Redraw()
	{
		if (mState == STATE_PAUS)
		{
			Reset();
			mState = STATE_STEP;
		}
	}

	private void Reset()
	{
		mPhase = PHASE_CLER;
	}

	private void Black(Graphics g)
	{
		g.setColor(GetColor(mBgColor));
		g.fillRect(0,0,GetW(),GetH());
	}

	/**
	 * Chooses the shape before asking the source; Compute must follow the fetch because it reads
	 * the source's Current and Shape. Returns false and keeps the old Model when the source
	 * returns null.
	 */
	private boolean SetNextPair()
	{
		int lShape = GetShape(mShape);
		DenNumPair p = mAbstractDenNum.GetNextPair(lShape);
		if (null == p)
			return false;
		Compute();
		return true;
	}

	private boolean SetPreviousPair()
	{
		DenNumPair p = mAbstractDenNum.GetPreviousPair();
		if (null == p)
			return false;
		Compute();
		return true;
	}

	/**
	 * When the source has no more pairs, the idle state stops all further painting.
	 */
	private void CheckNextPair()
	{
		boolean bOk;
		bOk = SetNextPair();
		if (bOk)
		{
			Reset();
		}
		else
		{
			mState = STATE_IDLE;
		}
	}

	/**
	 * Runs once a figure's hold (draw mode) or its erase (animated mode) is over.
	 */
	private void HandleReady()
	{
		switch (mState)
		{
			case STATE_BUSY:
				CheckNextPair();
				break;
			case STATE_STEP:
				mState = STATE_PAUS;
				break;
			case STATE_IDLE:
			case STATE_PAUS:
			default:
				break;
		}
	}

	private int GetW()
	{
		if (0 != mWidth)
			return mWidth;
		return getWidth();
	}

	private int GetH()
	{
		if (0 != mHeight)
			return mHeight;
		return getHeight();
	}

	/**
	 * Shapes 3 to 8 pass through; any other value picks Config.SHAPE_B plus a random offset below
	 * Config.N_SHAPES.
	 */
	private int GetShape(int shape)
	{
		int s = 0;
		switch (shape)
		{
			default:
				s = Config.SHAPE_B + mRndShape.nextInt(Config.N_SHAPES);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				s = shape;
				break;
		}
		return s;
	}

	private void Compute()
	{
		DenNumPair p = mAbstractDenNum.Current;
		mModel = new Model(p.d, p.n, mAbstractDenNum.Shape);
		if (null != mDenNumPairReport)
			mDenNumPairReport.DenNumReportValues(p.d, p.n);
	}

	/**
	 * Clears the area and fixes this figure's geometry; Get must run before GetDiameter, which
	 * reads the scale Get stores. Drawing starts on the next paint.
	 */
	private void HandleCler(Graphics g)
	{
		Black(g);
		mPhase	= PHASE_IDLE;
		mPaintW = GetW();
		mPaintH = GetH();
		mPaintIxy = mModel.Get(mPaintW,mPaintH);
		mPaintDiameter = mModel.GetDiameter(mDiameter);
		// A label box at the bottom left, 52 pixels wide, shows d and n on two 14-point rows whose
		// baselines are 16 and 32 pixels below its top.
		if (mbShowDenNum)
		{
			int w = 52;
			int h = 34;
			int x = 0;
			int y = mPaintH - h;
			g.setColor(Color.BLACK);
			g.fillRect(x, y, x + w, y + h);
			DenNumPair p = mAbstractDenNum.Current;
			Font f = new Font("Monospaced",Font.BOLD,14);
			g.setColor(Color.WHITE);
			g.setFont(f);
			g.drawString("" + p.d, x + 4, y + 2 + 14);
			g.drawString("" + p.n, x + 4, y + 2 + 14 + 2 + 14);
		}

	}

	/**
	 * Draws the whole figure off screen at the last painted size and writes it with ImageIO. A
	 * name with no extension gets .png, and an extension with no ImageIO writer is refused before
	 * any file is opened.
	 */
	private void SaveImage(File f)
	{

		Gen.Status();

		String ext = ExampleFileFilter.getExt(f);
		String nm = null;
		if (ext == null)
		{
			ext = "png";
	  	try
	  	{
				nm = f.getCanonicalPath();
				f = new File(nm + "." + ext);
	  	}
	  	catch (IOException ei)
	  	{			 
				Gen.ShowError(null, "File access problem");
				return;
	  	}
	  }
	  
		Iterator IterIW = ImageIO.getImageWritersBySuffix(ext);
		if (!IterIW.hasNext())
		{
			Gen.ShowWarning("File extension", "Not supported");
			return;
		}

	  BufferedImage	bi =
	  	new BufferedImage(mPaintW, mPaintH, BufferedImage.TYPE_INT_RGB);
  	Graphics2D g = (Graphics2D)(bi.getGraphics());

	  g.setColor(GetColor(mBgColor));
	  g.fillRect(0,0,mPaintW,mPaintH);
		PaintPolygon6(g, 0, mPaintIxy.Length() / mPaintIxy.mShape, mFgColor);
		boolean bOk = true;
		FileOutputStream	fos		= null;
		BufferedOutputStream bos = null;
		PrintWriter oFile	= null;
		try
    {
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
		}
	  catch (IOException ei)
	  {			 
			Gen.ShowError(null, "Can't open file '"+f.getName()+"'");
			bOk = false;
		}
		if (bOk)
		{
			try
			{
				boolean ok = ImageIO.write(bi, ext, bos);
				if (!ok)
				{
					Gen.ShowError("File extension", "Can't write file '"+f.getName()+"'");
				}
				else
				{
					Gen.Status("File saved !");
				}
			}
		  catch (IOException ei)
		  {			 
				Gen.ShowError(null, "Can't write file '"+f.getName()+"'");
			}
			try
			{
	  		bos.close();
			}
		  catch (IOException ei)
		  {			 
				Gen.ShowWarning(null, "Can't close file '"+f.getName()+"'");
			}
		}
	}
	
	/**
	 * Calls paint without the default background clear, so lines from earlier calls stay and the
	 * animation builds up.
	 */
	public synchronized void update(Graphics g) 
	{
		paint(g);
	}
 
	public synchronized void paint(Graphics g) 
	{
		int 		n6=0;
		
		// Idle and paused states leave the screen untouched.
		if ((mState != STATE_BUSY) && (mState != STATE_STEP))
		{
			return;
		}

		if (mPaintIxy != null)
		{
			// n6 is the number of line indexes; each index covers mShape segments, each one n6
			// points after the last.
			n6 = mPaintIxy.Length() / mPaintIxy.mShape;
		}

		switch (mMode)
		{
			case MODE_DRAW:
				switch (mPhase)
				{
					case PHASE_CLER:
						HandleCler(g);
						break;
					case PHASE_IDLE:
						// The whole figure is drawn in one call and then held; a single step or
						// the last pair pauses here, so the figure stays on screen.
						PaintPolygon6(g, 0, n6, mFgColor);
						mtHold = System.currentTimeMillis()+DELAY;
						mPhase = PHASE_HOLD;
						if (mState == STATE_STEP || mAbstractDenNum.IsLast())
							mState = STATE_PAUS;
						break;
					case PHASE_HOLD:
						if (System.currentTimeMillis()>=mtHold)
						{
							HandleReady();
						}
						break;
				}
				break;
			case MODE_ANIM:
				switch (mPhase)
				{
					case PHASE_CLER:
						HandleCler(g);
						break;
					case PHASE_IDLE:
						// Example: n6 = 900 and mSpeed = 180 give 6 lines per paint, so 150 paints
						// draw the figure; the 1 + keeps at least one line when n6 < mSpeed.
						mNrLines = 1 + n6 / mSpeed;
						mCurLine = 0;
						mPhase = PHASE_INCR;
						break;
					case PHASE_INCR:
						Paint6(g, mFgColor);
						mCurLine += mNrLines;
						if (mCurLine >= n6)
						{
							mtHold = System.currentTimeMillis() + DELAY;
							mPhase = PHASE_HOLD;
							if (mState == STATE_STEP || mAbstractDenNum.IsLast())
								mState = STATE_PAUS;
						}
						break;
					case PHASE_HOLD:
						if (System.currentTimeMillis() >= mtHold)
						{
							mCurLine = 0;
							mPhase = PHASE_DECR;
						}
						break;
					case PHASE_DECR:
						// The erase redraws the same lines in the background color, one chunk per
						// call.
						Paint6(g, mBgColor);
						mCurLine += mNrLines;
						if (mCurLine >= n6)
						{
							HandleReady();
						}
						break;
				}
				break;
			case MODE_IDLE:
				break;
		}
	}

	private Color GetColor(int clr)
	{
		Color color = null;
		switch (clr)
		{
		  case COLOR_WHITE:
		  	color = Color.white;
		  	break;
		  default:
		  case COLOR_BLACK:
		  	color = Color.black;
		  	break;
		}
		return color;
	}
	private Color GetColor(int clr, int n6, int i6)
	{
		Color color = null;
		switch (clr)
		{
		  case COLOR_WHITE:
		  	color = Color.white;
		  	break;
			case COLOR_RAINB:
				// Clrs picks the color for line index i6 out of n6.
				color = Clrs.Get(n6, i6);
				break;
		  default:
		  case COLOR_BLACK:
		  	color = Color.black;
		  	break;
		}
		return color;
	}
	
	private void PaintPolygon(Graphics g, int m1, int m2, int clr)
	{
		Ixy ap[] = mPaintDiameter.ap;
		int			np = ap.length;
		Color c = GetColor(clr);
		g.setColor(c);
		for (int i=m1;i<m2;i++)
		{
 			for (int j=0;j<np;j++)
 			{
 			int	px	= mPaintIxy.x[i] + ap[j].x;
 			int	py	= mPaintIxy.y[i] + ap[j].y;
 			int	qx	= mPaintIxy.x[i+1] + ap[j].x;
 			int qy	= mPaintIxy.y[i+1] + ap[j].y;
				g.drawLine(px, py, qx, qy);
 			}
		}
	}
	
	private void Paint6(Graphics g, int clr)
	{
		int	last, n6;

		n6 = mPaintIxy.Length() / mPaintIxy.mShape;

		// Draws the chunk that starts at mCurLine, cut off at n6.
		last = mCurLine + mNrLines;
		if (last > n6)
			last = n6;

		PaintPolygon6(g, mCurLine, last, clr);
	}

	/**
	 * For each index m in [m1, m2), draws the segments that start at points m, m+n6, m+2*n6 and so
	 * on, mShape in all. Each segment is repeated, shifted by every pen offset in
	 * mPaintDiameter.ap, to widen the stroke.
	 */
	private void PaintPolygon6(Graphics g, int m1, int m2, int clr)
	{
		Ixy ap[] = mPaintDiameter.ap;
		int			np = ap.length;
		int	i6
			,n6 = mPaintIxy.Length() / mPaintIxy.mShape;
		Color c;

		for (int m=m1;m<m2;m++)
		{
			c = GetColor(clr, n6, m);
			g.setColor(c);
 			for (int j=0;j<np;j++)
 			{
 				i6 = m;
 				for (int k=0;k<mPaintIxy.mShape;k++)
 				{
 					int	px	= mPaintIxy.x[i6] + ap[j].x;
 					int	py	= mPaintIxy.y[i6] + ap[j].y;
 					int	qx	= mPaintIxy.x[i6+1] + ap[j].x;
 					int qy	= mPaintIxy.y[i6+1] + ap[j].y;
					g.drawLine(px, py, qx, qy);
					i6 += n6;
				}
 			}
		}
	}
}
