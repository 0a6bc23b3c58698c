/*
 * Builds the interactive window content: a drawing area in the center and a control column on the
 * left with numerator and denominator fields, eight buttons, seven option combos and a status bar.
 * Each button reaches its *_actionPerformed method through a small adapter class, and most
 * handlers first copy the combo choices into the PanelDraw through PanelDrawSettings before
 * calling into it. A Swing timer, started by Start or Random and stopped by Stop, invalidates the
 * drawing area on every tick. As a DenNumPairReport, the panel shows each reported denominator and
 * numerator in the value fields and keeps the last pair for GetDenNum.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Timer;

public class H6X9HPanel extends JPanel
	implements
	DenNumPairReport
{
	/**
	 * Delay between timer ticks, and each tick calls jPanelDraw.Invalidate, so 16 ms gives about
	 * 62 ticks per second (1000 / 16 = 62.5).
	 */
	private int mTimerMs = 16;	// timer interval in ms
	/**
	 * Last pair received through DenNumReportValues and returned by GetDenNum; it stays at (0, 0)
	 * until the first report arrives.
	 */
	private DenNumPair mReportedDenNum = new DenNumPair(0, 0);

	PanelStatus statusBar = new PanelStatus();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanelCtrl = new JPanel();
	PanelValues jPanelNum = new PanelValues("Numerator", 9);
	PanelValues jPanelDen = new PanelValues("Denominator", 2);
	PanelDraw jPanelDraw = new PanelDraw(this);
	JButton Start = new JButton();
	JButton Stop = new JButton();
	JButton Pause = new JButton();
	JButton Continue = new JButton();
	JButton Previous = new JButton();
	JButton Next = new JButton();
	JButton Random = new JButton();
	JButton Redraw = new JButton();
	JPanel jPanel2 = new JPanel();
	/**
	 * PanelDrawSettings adds the selected index to PanelDraw.MODE_DRAW, so the order of these
	 * entries decides which mode value is sent.
	 */
	String [] CombosMode = { "Draw", "Animate" };
	String [] CombosType = { "Even", "Odd", "Both"	};
	/**
	 * Diameter and speed entries go through Integer.parseInt in PanelDrawSettings and Save, so
	 * every entry here must stay a plain integer.
	 */
	String [] CombosDiameter = { "1", "2", "3", "4", "5", "6", "7", "8" };
	String [] CombosSpeed = { "60", "120", "180", "240", "300" };
	String [] CombosBg = { "Black", "White" };
	String [] CombosFg = { "Black", "White", "Rainbow" };
	/**
	 * Position matters here: PanelDrawSettings adds the selected index to Config.SHAPE_B, so
	 * inserting or reordering entries changes which shape number each one sends.
	 */
	String [] CombosShape = { "3", "4", "5", "6", "7", "8", "random" };
	PanelCombo ComboMode = new PanelCombo("Mode", CombosMode);
	PanelCombo ComboType = new PanelCombo("Type", CombosType);
	PanelCombo ComboDiam = new PanelCombo("Diameter", CombosDiameter);
	PanelCombo ComboSpeed = new PanelCombo("Speed", CombosSpeed);
	PanelCombo ComboBg = new PanelCombo("Background", CombosBg);
	PanelCombo ComboFg = new PanelCombo("Foreground", CombosFg);
	PanelCombo ComboShape = new PanelCombo("Shape", CombosShape);
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridBagLayout gridBagLayout3 = new GridBagLayout();
	/**
	 * Built in jbInit as the timer's listener.
	 */
	Action mUpdateX6 = null;
	RndDenNum mRndDenNum;
	/**
	 * Type index last read from ComboType; Random_actionPerformed hands it to RndDenNum.SetType.
	 */
	int mType;
	Timer mTimer;

	public H6X9HPanel()
	{
		// Runs before jbInit, so Gen already has the draw panel and status label when jbInit and
		// the handlers call Gen.Status.
		Gen.Init(jPanelDraw, statusBar.GetLabel());
		try
		{
			jbInit();
			// Needs mTimer, which jbInit creates last, so it must come after jbInit; it also gives
			// the window a first random pair and starts the timer.
			Random_actionPerformed();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		JPanel contentPane;
		contentPane = this;
		contentPane.setLayout(borderLayout1);
		Gen.Status();
		jPanelCtrl.setBackground(Color.gray);
		jPanelCtrl.setLayout(gridBagLayout3);
		Start.setText("Start");
		Start.addActionListener(new H6X9HPanel_Start_actionAdapter(this));
		Stop.setText("Stop");
		Stop.addActionListener(new H6X9HPanel_Stop_actionAdapter(this));
		Pause.setText("Pause");
		Pause.addActionListener(new H6X9HPanel_Pause_actionAdapter(this));
		Continue.setText("Continue");
		Continue.addActionListener(new H6X9HPanel_Continue_actionAdapter(this));
		Previous.setText("Previous");
		Previous.addActionListener(new H6X9HPanel_Previous_actionAdapter(this));
		Next.setText("Next");
		Next.addActionListener(new H6X9HPanel_Next_actionAdapter(this));
		Random.setText("Random");
		Random.addActionListener(new H6X9HPanel_Random_actionAdapter(this));
		Redraw.setText("Redraw");
		Redraw.addActionListener(new H6X9HPanel_Redraw_actionAdapter(this));
		jPanel2.setLayout(gridBagLayout2);

		jPanel2.add(Start, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanel2.add(Stop, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanel2.add(Pause, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanel2.add(Continue, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanel2.add(Previous, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanel2.add(Next, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanel2.add(Random, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanel2.add(Redraw, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		// Rows are counted in y, which advances only after the right-hand item of a pair: rows 0
		// to 2 hold the value panels and button grid across both columns, rows 3 to 5 hold the
		// combo pairs, row 6 Shape alone and row 7 the status bar.
		int y = 0;
		jPanelCtrl.add(jPanelNum, new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanelCtrl.add(jPanelDen, new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanelCtrl.add(jPanel2, new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanelCtrl.add(ComboMode, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanelCtrl.add(ComboType, new GridBagConstraints(1, y++, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanelCtrl.add(ComboDiam, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanelCtrl.add(ComboSpeed, new GridBagConstraints(1, y++, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanelCtrl.add(ComboBg, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanelCtrl.add(ComboFg, new GridBagConstraints(1, y++, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		jPanelCtrl.add(ComboShape, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		// Defaults are set here so the constructor's Random_actionPerformed already reads them
		// through PanelDrawSettings.
		ComboMode.Set("Animate");
		ComboType.Set("Even");
		ComboDiam.Set("4");
		ComboSpeed.Set("240");
		ComboBg.Set("Black");
		ComboFg.Set("Rainbow");
		ComboShape.Set("6");
		jPanelCtrl.add(statusBar, new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		contentPane.add(jPanelDraw, BorderLayout.CENTER);
		contentPane.add(jPanelCtrl, BorderLayout.WEST);
		// Each timer tick only invalidates the drawing area; the actual stepping and painting
		// happen inside PanelDraw.
		mUpdateX6 = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				jPanelDraw.Invalidate();
			}
		};
		// Created stopped; Start_actionPerformed and Random_actionPerformed start it.
		mTimer = new Timer(mTimerMs, mUpdateX6);
	}

	/**
	 * Updates both value panels and replaces the stored pair with a new object instead of changing
	 * the old one, so a pair handed out earlier by GetDenNum keeps its values.
	 */
	public void DenNumReportValues(int d, int n)
	{
		jPanelDen.SetCurrent(d);
		jPanelNum.SetCurrent(n);
		mReportedDenNum = new DenNumPair(d, n);
	}

	public DenNumPair GetDenNum()
	{
		return mReportedDenNum;
	}

	/**
	 * The line thickness is read from the diameter combo at save time, so it reflects the current
	 * selection even if it was not yet applied to the drawing panel.
	 */
	public void Save(boolean svg, File f)
	{
		String s = ComboDiam.GetString();
		int th = Integer.parseInt(s);
		jPanelDraw.Save(svg, f, th);
	}

	/**
	 * Copies every combo choice into jPanelDraw and refreshes mType; handlers call it first so
	 * that changed combos take effect before drawing resumes or restarts.
	 */
	private void PanelDrawSettings()
	{
		int md = ComboMode.Get();
		jPanelDraw.SetMode(PanelDraw.MODE_DRAW + md);
		mType = ComboType.Get();

		String s = ComboSpeed.GetString();
		int sp = Integer.parseInt(s);
		jPanelDraw.SetSpeed(sp);

		int bg = ComboBg.Get();
		int fg = ComboFg.Get();
		jPanelDraw.SetColors(bg, fg);

		s = ComboDiam.GetString();
		int th = Integer.parseInt(s);
		jPanelDraw.SetDiameter(th);

		int sh = ComboShape.Get();
		sh += Config.SHAPE_B;
		// Any offset index at or beyond Config.SHAPE_R is sent as 0 instead.
		if(sh >= Config.SHAPE_R) sh = 0;
		jPanelDraw.SetShape(sh);
	}

	public void ShowDenNum(boolean bShow) {
		jPanelDraw.ShowDenNum(bShow);
	}

	/**
	 * The denominator is checked first and the numerator only if it passed; a non-null string from
	 * DenNum is the error text, shown in the status bar together with an error dialog, and nothing
	 * else changes.
	 */
	void Start_actionPerformed()
	{
		DenNum dn = new DenNum();
		String s = dn.GetDenominator(jPanelDen);
		if(s != null)
		{
			Gen.Status(s);
			Gen.ShowError("Denominator", "Bad input");
		}
		else
		{
			s = dn.GetNumerator(jPanelNum);
			if(s != null)
			{
				Gen.Status(s);
				Gen.ShowError("Numerator", "Bad input");
			}
			else
			{
				Gen.Status();
				PanelDrawSettings();
				jPanelDraw.Set(dn);
				// Stopping before starting makes the timer begin a fresh interval even when it was
				// already running.
				mTimer.stop();
				mTimer.start();
			}
		}
	}

	/**
	 * Only stops the ticks; the drawing panel is not told and keeps what it last drew.
	 */
	void Stop_actionPerformed()
	{
		Gen.Status();
		mTimer.stop();
	}

	/**
	 * Unlike the other handlers it does not reapply the combo settings.
	 */
	void Pause_actionPerformed()
	{
		Gen.Status();
		jPanelDraw.Pause();
	}

	void Continue_actionPerformed()
	{
		Gen.Status();
		// Continue, Previous, Next and Redraw all apply the current combo settings before calling
		// the matching PanelDraw method.
		PanelDrawSettings();
		jPanelDraw.Continue();
	}

	void Previous_actionPerformed()
	{
		Gen.Status();
		PanelDrawSettings();
		jPanelDraw.Previous();
	}

	void Next_actionPerformed()
	{
		Gen.Status();
		PanelDrawSettings();
		jPanelDraw.Next();
	}

	void Random_actionPerformed()
	{
		Gen.Status();
		PanelDrawSettings();
		// Comes after PanelDrawSettings so that mType already holds the current Type choice; each
		// call builds a new generator.
		mRndDenNum = new RndDenNum();
		mRndDenNum.SetType(mType);
		jPanelDraw.Set(mRndDenNum);
		mTimer.stop();
		mTimer.start();
	}

	void Redraw_actionPerformed()
	{
		Gen.Status();
		PanelDrawSettings();
		jPanelDraw.Redraw();
	}
}
