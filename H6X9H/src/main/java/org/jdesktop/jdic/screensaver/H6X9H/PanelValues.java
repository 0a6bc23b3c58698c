/*
 * Builds a titled panel with three editable integer fields (First, Delta, Last) and a Current
 * label, then parses and checks those fields on request. The constructor lays the controls out
 * once. GetFirst, GetDelta and GetLast reparse the field text on every call and throw an Exception
 * with a short message when the text is not an integer or is out of range. GetLast relies on
 * GetDelta and GetFirst, and SetCurrent only changes the Current label's text.
 */
package org.jdesktop.jdic.screensaver.H6X9H;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/** Parameter values
 * First
 * Delta
 * Last
 * Current
 * 
 */

public class PanelValues extends JPanel {
	   MyLabel MyLabel1 = new MyLabel();
	   JTextField jTextField1 = new JTextField();
	   MyLabel MyLabel2 = new MyLabel();
	   JTextField jTextField2 = new JTextField();
	   MyLabel MyLabel3 = new MyLabel();
	   JTextField jTextField3 = new JTextField();
	   MyLabel MyLabel4 = new MyLabel();
	   MyLabel MyLabel5 = new MyLabel();
  
	   /**
	     * Creates new form Panel
	     */
	   public PanelValues(String sTitle, int Value) {
	      try {
	         // A failure while building is only printed, so the panel can come back partly laid
	         // out.
	         jbInit(sTitle,Value);
	      } catch (Exception e) {
	         e.printStackTrace();
	      }
	   }

	   private void jbInit(String sTitle, int Value) throws Exception {
	      GridBagLayout gridBagLayout1 = new GridBagLayout();
	      EtchedBorder border = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(134, 134, 134)); 
	      TitledBorder titledBorder1 = new TitledBorder(border,sTitle);
	      titledBorder1.setTitleFont(new Font("Arial", Font.PLAIN, 12));
	      this.setBackground(Color.lightGray);
	      this.setBorder(titledBorder1);
	      this.setLayout(gridBagLayout1);
	      MyLabel1.setText("First");
	      // First and Last both start at the given value and Delta at 0, so an untouched panel
	      // describes a single value.
	      jTextField1.setText(""+Value);
	      jTextField1.setPreferredSize(new Dimension(60, 20));
	      MyLabel2.setText("Delta");
	      jTextField2.setText("0");
	      jTextField2.setPreferredSize(new Dimension(60, 20));
	      MyLabel3.setText("Last");
	      jTextField3.setText(""+Value);
	      jTextField3.setPreferredSize(new Dimension(60, 20));
	      MyLabel4.setText("Current");
	      MyLabel5.setText("0");
	      MyLabel5.setPreferredSize(new Dimension(60, 20));
	      // Labels sit in column 0 and fields in column 1 at rows 0, 2 and 4, each spanning two
	      // rows; the Current pair in column 2 starts at rows 1 and 3 so it lines up between them.
	      this.add(MyLabel1,    new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	      this.add(jTextField1, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	      this.add(MyLabel2,    new GridBagConstraints(0, 2, 1, 2, 0.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	      this.add(jTextField2, new GridBagConstraints(1, 2, 1, 2, 0.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	      this.add(MyLabel3,    new GridBagConstraints(0, 4, 1, 2, 0.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	      this.add(jTextField3, new GridBagConstraints(1, 4, 1, 2, 0.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	      this.add(MyLabel4,    new GridBagConstraints(2, 1, 1, 2, 0.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	      // The extra left inset of 42 pushes the current value to the right of its "Current"
	      // caption.
	      this.add(MyLabel5,    new GridBagConstraints(2, 3, 1, 2, 0.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 42, 2, 2), 0, 0));
	   }
	   
	   /**
	    * Accepts integers from 1 upward; text such as "0" or "abc" raises an Exception whose
	    * message names the field.
	    */
	   public int GetFirst() throws Exception {
		   String s = jTextField1.getText();
		   int i = 0;
		   try{
			   i =Integer.parseInt(s);
			   if(i < 1){
				   // This Exception is not a NumberFormatException, so it passes the catch below
				   // unchanged.
				   throw new Exception("First: < 1");
			   }
		   } catch(NumberFormatException e){
			   throw new Exception("First: not a number");
		   }
		   return i;
	   }
	   
	   public int GetDelta() throws Exception {
		   String s = jTextField2.getText();
		   int i = 0;
		   try{
			   i = Integer.parseInt(s);
			   // Unlike First and Last, zero is allowed here.
			   if(i < 0){
				   throw new Exception("Delta: < 0");
			   }
		   } catch(NumberFormatException e){
			   throw new Exception("Delta: not a number");
		   }
		   return i;
	   }
	   
	   public int GetLast() throws Exception {
		   String s = jTextField3.getText();
		   int i = 0;
		   try{
			   // A delta of 0 makes Last equal First, so the Last field is neither read nor
			   // checked; e.g. First "5", Delta "0", Last "x" returns 5.
			   int d = GetDelta();
			   if(0 == d){
				   i = GetFirst();
			   } else {
				   try{
					   i = Integer.parseInt(s);
					   if(i < 1){
						   throw new Exception("Last: < 1");
					   }
				   } catch(NumberFormatException e){
					   throw new Exception("Last: not a number");
				   }
			   }
		   } catch(Exception ex){
			   throw ex; 
		   }
		   return i;
	   }
	   
	   public void SetCurrent(int i){
		   MyLabel5.setText(""+i);
		   MyLabel5.repaint();
	   }
	}
