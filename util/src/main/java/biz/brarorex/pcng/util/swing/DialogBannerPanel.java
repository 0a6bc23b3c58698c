package biz.brarorex.pcng.util.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The white banner atop a dialog: a bold title, a description below it and, optionally,
 * a link in the top right corner.
 */
public class DialogBannerPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  private final BrowserLinkLabel _linkLabel = new BrowserLinkLabel();

  public DialogBannerPanel(String title, String description) {
    super(new GridBagLayout());
    setBackground(Color.WHITE);
    // A 1 px light grey line along the bottom edge only separates the banner from the dialog's
    // content.
    setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));

    JLabel titleLabel = new JLabel(title);
    titleLabel.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
    GridBagConstraints c = constraints(0, 0, GridBagConstraints.WEST, new Insets(10, 10, 0, 0));
    // The title column takes all the extra width, which pushes the link in column 1 to the right
    // edge.
    c.weightx = 1.0;
    add(titleLabel, c);

    JLabel descriptionLabel = new JLabel(description);
    descriptionLabel.setFont(new Font(Font.DIALOG, Font.PLAIN, 13));
    c = constraints(0, 1, GridBagConstraints.WEST, new Insets(0, 20, 10, 5));
    // The description spans both columns, so it runs under the title and the link.
    c.gridwidth = 2;
    add(descriptionLabel, c);

    _linkLabel.setForeground(Color.GRAY);
    _linkLabel.setHighlightedColor(Color.BLUE);
    // The link stays hidden until setLink receives both a text and a URL.
    _linkLabel.setVisible(false);
    // Row 0, column 1, anchored NORTHEAST with a 5 px margin from the top and right.
    add(_linkLabel, constraints(1, 0, GridBagConstraints.NORTHEAST, new Insets(5, 0, 0, 5)));
  }

  private static GridBagConstraints constraints(int gridx, int gridy, int anchor, Insets insets) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = gridx;
    c.gridy = gridy;
    c.anchor = anchor;
    c.insets = insets;
    return c;
  }

  /**
   * Shows a link in the top right corner that opens the URL in the browser; a blank text
   * or URL hides the link.
   */
  public void setLink(String text, String url) {
    _linkLabel.setText(text);
    _linkLabel.setLinkURL(url);
    // Text and URL are stored even when the link is hidden. A null text or URL hides it, like a
    // blank one.
    _linkLabel.setVisible(text != null && !text.trim().isEmpty() && url != null && !url.trim().isEmpty());
  }
}
