/*
 * The mouse listener added in the constructor reads the link and colour fields on each event, so
 * the setters can change them at any time after construction. Entering swaps in the highlighted
 * colour and exiting restores the colour saved on entry.
 */
package biz.brarorex.pcng.util.swing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import biz.brarorex.pcng.util.BrowserLinkUtils;

/**
 * A label that works as a link: a click opens its URL in the browser, and while the mouse
 * is over it the label takes its highlighted colour.
 */
public class BrowserLinkLabel extends JLabel {

  private static final long serialVersionUID = 1L;

  private String _linkURL;
  private Color _highlightedColor;
  /**
   * Holds the foreground from before the highlight while the mouse is over the label, and null
   * otherwise.
   */
  private Color _normalColor;

  public BrowserLinkLabel() {
    this(null, null);
  }

  public BrowserLinkLabel(String text) {
    this(text, null);
  }

  public BrowserLinkLabel(String text, String linkURL) {
    super(text);
    _linkURL = linkURL;
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // A null or blank URL makes a click do nothing.
        if (_linkURL != null && !_linkURL.trim().isEmpty()) {
          BrowserLinkUtils.openBrowser(_linkURL);
        }
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        if (_highlightedColor != null) {
          // Saved here so that mouseExited can restore it.
          _normalColor = getForeground();
          setForeground(_highlightedColor);
        }
      }

      @Override
      public void mouseExited(MouseEvent e) {
        // Null when no highlight was applied on entry, so the foreground is then left alone.
        if (_normalColor != null) {
          setForeground(_normalColor);
          _normalColor = null;
        }
      }
    });
  }

  public void setLinkURL(String linkURL) {
    _linkURL = linkURL;
  }

  public void setHighlightedColor(Color highlightedColor) {
    _highlightedColor = highlightedColor;
  }
}
