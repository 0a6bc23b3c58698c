/*
 * Builds a walk of short steps from the integers d and n and a direction count, scales it to a
 * pixel box, and can save it as an SVG path. Init runs Recipe to get one direction index per step.
 * It then adds up the matching vectors from Deltas into the points of ap and tracks the bounding
 * box. Get maps those points into a given size and stores its scale in sd and sn, which
 * GetDiameter reads, so Get must run first.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class Model
{
	/**
	 * n and d come from the constructor; Recipe moves v by d modulo 2*n.
	 */
	public  int			n;
	public 	int 		d;
	/**
	 * Number of steps, n*mShape; ap holds np+1 points because it also keeps the start (0,0).
	 */
	public  int			np;
	private int[] 	mIndexes;
	public  Aixy			ap;
	/**
	 * Bounding box of ap in model units; it always contains the start (0,0).
	 */
	public  int				xmin, xmax, ymin, ymax;
	/**
	 * Number of directions; 6 unless the three-argument constructor gives another value.
	 */
	private int			mShape				= 6;
	public final static int	BORDER		= 32;
	/**
	 * Scale written by Get: a model length L becomes L*sd/sn pixels.
	 */
	private int 		sd, sn;


	/**
	 * Each step turns the direction one place forward or back around mShape, and v is not reset
	 * between outer passes. Example: d=1, n=2, mShape=6 gives v = 0,1,2,3,0,… and indexes 1,2,1,0
	 * repeated three times.
	 */
	private void Recipe( int d, int n)
	{
		int i, v, j, index;
		int lrs = 2*n;
		mIndexes = new int[n*mShape];
		index = 0;
		v = 0;
		// v runs through the cycle 0..2n-1 in steps of d; the lower half turns one way, the upper half the other
		for (j=0;j<mShape;j++)
		{
			for (i=0;i<n;i++)
			{
				if (v<n)
				{
					index = (index+1) % mShape;
				}
				else
				{
					index = (index-1 +mShape) % mShape;
				}
				mIndexes[j*n+i] = index;
				v = (v+d) % lrs;
			}
		}	
	}

	public Model(int dm,
							 int nm, int shape)
	{
		mShape = shape;
		Init(dm, nm);
	}	

	public Model(int dm,
							 int nm)
	{
		Init(dm, nm);
	}

	private void Init(int dm,
							 			  int nm)
	{
		int				i, v;
		d				= dm;
		n				= nm;
		Recipe(d,n);
		np			= mIndexes.length;
		int 	xr = 0, yr = 0;
		ap		= new Aixy(np+1,mShape);
		ap.x[0] = 0;
		xmin = xmax = 0;
		ap.y[0] = 0;
		ymin = ymax = 0;
		Aixy lDeltas = Deltas.GetDeltas(mShape);
		for (i=0;i<np;i++)
		{
			v		= mIndexes[i];
			xr  = xr+lDeltas.x[v];															
			yr  = yr+lDeltas.y[v];
			ap.x[i+1] = xr;
			ap.y[i+1] = yr;
			// An else-if is enough because xmin never exceeds xmax, so a value can't be below one
			// and above the other.
			if (xmin>xr)
				xmin=xr;
			else if (xmax<xr)
				xmax=xr;
			if (ymin>yr)
				ymin=yr;
			else if (ymax<yr)
				ymax=yr;
		}
	}	

	/**
	 * Keeps a 32-pixel margin per side unless that leaves under 2 pixels. Example: 400x300 with
	 * spans 100x50 gives an inner area of 336x236; since 336*50 < 236*100, sd/sn = 336/100, the y
	 * span becomes 168 and bordery grows by 34 to 66.
	 */
	public Aixy Get(int Width, int Height)
	{
		int borderx = BORDER, bordery = BORDER;
		int width		= Width-2*borderx;
		if (width<2)
		{
			borderx	= 0;
			width		= Width;
		}
		int height	= Height-2*bordery;
		if (height<2)
		{
			bordery	= 0;
			height	= Height;
		}
		int spanx = xmax-xmin, spany = ymax-ymin;
		// Compares width/spanx with height/spany without dividing; the smaller ratio becomes the
		// scale so both spans fit.
		if (width*spany<height*spanx)
		{
			sd	= width;
			sn	= spanx;
		}
		else
		{
			sd	= height;
			sn	= spany;
		}
		// Centers the scaled box in the space that is left over.
		borderx +=		(width-spanx*sd/sn)/2;
		bordery +=		(height-spany*sd/sn)/2;	
		Aixy ixy = new Aixy(np+1,mShape);
		for (int i=0;i<=np;i++)
		{
			ixy.x[i] = borderx+(ap.x[i]-xmin)*sd/sn;
			ixy.y[i] = bordery+(ap.y[i]-ymin)*sd/sn;
		}
		return ixy;
	}	

	/**
	 * Half the scaled length L, clamped to at most mDiameter and then to at least 1, so 1 wins
	 * when mDiameter is below 1.
	 */
	public Diameter GetDiameter(int mDiameter)
	{
		int L = Deltas.GetD(mShape);
		double diameter = 0.5 * ((double)L*sd/sn);
		if (diameter > mDiameter)
			diameter = mDiameter;
		if (diameter < 1.0)
			diameter = 1.0;
		return new Diameter(diameter);
	}

	/**
	 * Writes the path with stroke width Width; a name with no extension gets .svg appended to its
	 * canonical path.
	 */
	public void Svg(File f, int Width)
	{
		Gen.Status();

		String ext = ExampleFileFilter.getExt(f);
		String nm = null;
		if (ext == null)
		{
			ext = "svg";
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
 
		boolean bOk = true;
		FileOutputStream	fos		= null;
		BufferedOutputStream bos = null;
		PrintWriter oFile	= null;
		try
    {
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
  		oFile = new PrintWriter( bos );
		}
	  catch (IOException ei)
	  {			 
			Gen.ShowError(null, "Can't open file '"+f.getName()+"'");
			bOk = false;
		}
		if (bOk)
		{
			Print(oFile, Width);
			// PrintWriter does not throw on write failures, so they only show up through
			// checkError.
			if (oFile.checkError())
				Gen.ShowError(null, "Can't write file '"+f.getName()+"'");
			else
				Gen.Status("File saved !");
		}
		// Closing the buffered stream also closes the file stream beneath it.
		if (bos != null)
		{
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

	private void Print(PrintWriter oFile, int Width)
	{
		int y1;
		int y2;
		int xmin_svg;
		int xmax_svg;
		int ymin_svg;		
		int ymax_svg;

		Aixy lDeltas = Deltas.GetDeltas(mShape);
		Aixy lDeltas_svg = Deltas.GetDeltas_svg(mShape);
		// x is scaled by GetD_svg over GetD, and y by the ratio of the y parts of direction 1 in
		// the two delta tables.
		xmin_svg = xmin*Deltas.GetD_svg(mShape)/Deltas.GetD(mShape);
		xmax_svg = xmax*Deltas.GetD_svg(mShape)/Deltas.GetD(mShape);
		y1		 = lDeltas.y[1];
		y2		 = lDeltas_svg.y[1];
		ymin_svg = ymin*y2/y1;
		ymax_svg = ymax*y2/y1;

		oFile.println("<?xml version=\"1.0\" encoding=\"iso-8859-1\" standalone=\"no\"?>");
		oFile.println("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.0//EN\" \"http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd\">");
		oFile.println("<svg");
		oFile.println("  xmlns=\"http://www.w3.org/2000/svg\"");
		// The viewBox adds BORDER to each span, and the translate by 16 below shifts the drawing
		// by half of that margin.
		oFile.println("  viewBox=\"0 0 " + (xmax_svg - xmin_svg + 1 + BORDER)
													+ " "  + (ymax_svg - ymin_svg + 1 + BORDER) + "\"");
		oFile.println(">");
		oFile.println("<g transform=\"translate(16, 16) scale(1.0, 0.989743318)\">");
		oFile.println("<path style=\"stroke:black; stroke-width:" + Width + "; fill:none;\"");
		StringBuffer sb = new StringBuffer();
		// Starts at minus the scaled minimum and then appends one relative move per direction
		// index, so rounding of the bounds affects only where the path starts.
		sb.append("d=\"M " + (0-xmin_svg) + " " + (0-ymin_svg) + " l");
		for (int i=0; i<np; i++)
		{
			int index = mIndexes[i];
		  	sb.append(" " + lDeltas_svg.x[index] + " " + lDeltas_svg.y[index]);
		  	// Splits the d attribute into a new output line once the buffer passes 70 characters.
		  	if (sb.length() > 70)
		  	{
			  	oFile.println(sb.toString());
			  	sb = new StringBuffer();
		  	}
		}
		if (sb.length() > 0)
		   oFile.println(sb.toString());
		oFile.println(" Z\"/>");
		oFile.println("</g>");
		oFile.println("</svg>");
		oFile.flush();
	}
	
}
