package biz.brarorex.pcng.util.swing;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Dialog helpers.
 */
public final class DialogUtils {

  private DialogUtils() {
  }

  /**
   * Repaints the window once it has opened (some platforms leave parts of a new window unpainted).
   */
  public static void forceRepaintAfterOpened(final Window window) {
    // A window that is already showing never fires windowOpened again, so the repaint is queued at
    // once.
    if (window.isShowing()) {
      SwingUtilities.invokeLater(window::repaint);
      return;
    }
    window.addWindowListener(new WindowAdapter() {
      @Override
      public void windowOpened(WindowEvent e) {
        // The listener removes itself, so only the first opening triggers a repaint.
        window.removeWindowListener(this);
        // Queued so the repaint comes after the opening event has been handled.
        SwingUtilities.invokeLater(window::repaint);
      }
    });
  }

  public static void showInformationMessageDialog(Component parent, String title, String message) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void showWarningMessageDialog(Component parent, String title, String message) {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Sets the label's text, first switching its font (same style and size) to one that can
   * display all of the text if the current font cannot.
   */
  public static void setTextHandlingFontDisplayProblems(JLabel label, String text) {
    Font font = label.getFont();
    // canDisplayUpTo gives -1 when every character can be shown, and otherwise the index of the
    // first one that cannot.
    if (text != null && font != null && font.canDisplayUpTo(text) != -1) {
      // The logical Dialog font in the same style and size is tried before scanning all fonts.
      Font dialog = new Font(Font.DIALOG, font.getStyle(), font.getSize());
      if (dialog.canDisplayUpTo(text) == -1) {
        label.setFont(dialog);
      } else {
        // If no installed font can show the whole text, the label keeps its font.
        for (Font f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
          if (f.canDisplayUpTo(text) == -1) {
            // Fonts from getAllFonts have a size of 1 point, so size and style are taken from the
            // label's font.
            label.setFont(f.deriveFont(font.getStyle(), font.getSize2D()));
            break;
          }
        }
      }
    }
    // The text is set in every case, even when no suitable font was found.
    label.setText(text);
  }
}
