package biz.brarorex.pcng.util.swing;

import java.awt.GraphicsDevice;
import java.awt.IllegalComponentStateException;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Swing helpers.
 */
public final class SwingUtils {

  private static final Logger logger = LoggerFactory.getLogger(SwingUtils.class);

  private SwingUtils() {
  }

  /**
   * Makes the whole window translucent (alpha 0..1) where the platform supports it; else nothing.
   */
  public static void setWindowAlpha(Window window, float alpha) {
    GraphicsDevice device = window.getGraphicsConfiguration().getDevice();
    // Checking support first avoids setOpacity throwing on platforms without translucency.
    if (!device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
      return;
    }
    try {
      window.setOpacity(alpha);
    } catch (IllegalComponentStateException | UnsupportedOperationException e) {
      logger.debug("Window alpha not applied: {}", e.getMessage());
    }
  }

  /**
   * Native look and feels paint their own rounded component shapes: there the component is
   * made non-opaque so that the background of its (possibly non-opaque) panel shows around it.
   */
  public static void setOpaqueIfRequired(JComponent component) {
    // Under a non-native look and feel the component's opacity is left as it is.
    if (UIManager.getLookAndFeel().isNativeLookAndFeel()) {
      component.setOpaque(false);
    }
  }
}
