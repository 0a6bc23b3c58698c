package biz.brarorex.pcng.util.swing;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

/**
 * A combo box whose items that the tester calls disabled are shown greyed and cannot be selected.
 *
 * @param <E> the type of the items
 */
public class DisabledComboBox<E> extends JComboBox<E> {

  private static final long serialVersionUID = 1L;

  /**
   * Tells which items of the combo box are disabled.
   */
  public interface DisabledTester {

    /**
     * @param item an item of the combo box (of any type that the box holds, e.g. a prompt text)
     * @return true if the item is shown disabled and cannot be selected
     */
    boolean isDisabled(Object item);
  }

  private final DisabledTester _tester;

  public DisabledComboBox(DisabledTester tester) {
    _tester = tester;
    // The renderer present now is wrapped, so a later setRenderer replaces the wrapper and the
    // greying with it.
    final ListCellRenderer<? super E> renderer = getRenderer();
    setRenderer((list, value, index, isSelected, cellHasFocus) -> {
      // The value is null when the box has no selection, so the tester must accept null.
      boolean disabled = _tester.isDisabled(value);
      // A disabled item is never drawn highlighted, even under the mouse.
      Component c = renderer.getListCellRendererComponent(list, value, index, isSelected && !disabled, cellHasFocus);
      c.setEnabled(!disabled);
      return c;
    });
  }

  /**
   * Selects the item, unless the tester calls it disabled (the selection then stays as it was).
   */
  @Override
  public void setSelectedItem(Object item) {
    // A disabled item is ignored silently, and no selection event is fired. setSelectedItem(null)
    // also asks the tester.
    if (!_tester.isDisabled(item)) {
      super.setSelectedItem(item);
    }
  }
}
