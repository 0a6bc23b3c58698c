package biz.brarorex.pcng.util.swing;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * An image painted at an opacity (alpha 0..1) that can be set or animated.
 */
public class FadeImage extends JComponent {

  private static final long serialVersionUID = 1L;

  /**
   * One step per 40 ms, about 25 repaints a second.
   */
  private static final int FADE_STEP_MILLIS = 40;

  private final Image _image;
  private float _alpha;
  private Timer _fadeTimer;

  public FadeImage(URL image, float alpha) {
    ImageIcon icon = new ImageIcon(image);
    _image = icon.getImage();
    _alpha = alpha;
    setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
  }

  /**
   * Sets the opacity at once, stopping any fade under way.
   */
  public void setAlpha(float alpha) {
    stopFade();
    _alpha = alpha;
    repaint();
  }

  /**
   * Changes the opacity from its current value to the given one, evenly over the given time.
   */
  public void fadeToAlpha(final float alpha, final long millis) {
    stopFade();
    // The fade starts from the current alpha, even mid-fade, so the image does not jump.
    final float from = _alpha;
    final long startTime = System.currentTimeMillis();
    _fadeTimer = new Timer(FADE_STEP_MILLIS, e -> {
      // Progress comes from elapsed time rather than tick count, so late ticks do not stretch the
      // fade. For 500 ms, after 200 ms done is 0.4, and fading 0 to 1 gives alpha 0.4. A zero or
      // negative time finishes at the first tick.
      float done = millis <= 0 ? 1f : Math.min(1f, (System.currentTimeMillis() - startTime) / (float) millis);
      _alpha = from + (alpha - from) * done;
      repaint();
      // The last tick sets exactly the target alpha before the timer stops.
      if (done >= 1f) {
        stopFade();
      }
    });
    _fadeTimer.start();
  }

  private void stopFade() {
    if (_fadeTimer != null) {
      _fadeTimer.stop();
      _fadeTimer = null;
    }
  }

  @Override
  protected void paintComponent(Graphics g) {
    // A copy is used so the composite does not leak into other painting, and it is disposed even
    // if drawing throws.
    Graphics2D g2 = (Graphics2D) g.create();
    try {
      // AlphaComposite.getInstance throws IllegalArgumentException for an alpha outside 0..1.
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, _alpha));
      // The image is stretched to the component's current size.
      g2.drawImage(_image, 0, 0, getWidth(), getHeight(), this);
    } finally {
      g2.dispose();
    }
  }
}
