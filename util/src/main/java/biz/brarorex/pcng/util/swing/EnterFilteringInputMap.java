package biz.brarorex.pcng.util.swing;

import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * An input map that hides the Enter key bindings of the map it wraps, so that Enter is
 * not used by the component (e.g. a table moving to its next row) and reaches the
 * dialog's default button instead.
 */
public class EnterFilteringInputMap extends InputMap {

  private static final long serialVersionUID = 1L;

  /**
   * Filters Enter out of the component's focused and ancestor-of-focused input maps.
   */
  public static void applyToComponent(JComponent component) {
    for (int condition : new int[] {JComponent.WHEN_FOCUSED, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT}) {
      InputMap filter = new EnterFilteringInputMap();
      // The current map becomes the parent, so every key but plain Enter still resolves as before.
      filter.setParent(component.getInputMap(condition));
      component.setInputMap(condition, filter);
    }
  }

  @Override
  public Object get(KeyStroke keyStroke) {
    // Only Enter without modifiers is filtered, so Shift+Enter and Ctrl+Enter keep their bindings.
    if (keyStroke.getKeyCode() == KeyEvent.VK_ENTER && keyStroke.getModifiers() == 0) {
      // No binding here lets the key go on to the window's bindings, such as the root pane's
      // default button.
      return null;
    }
    return super.get(keyStroke);
  }
}
