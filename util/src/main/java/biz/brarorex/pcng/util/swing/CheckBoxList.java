package biz.brarorex.pcng.util.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JList;

/**
 * A list of check boxes: a click ticks or unticks an item, the ticked items are the selected
 * values ({@link #getSelectedValuesList()}). With no items the empty message is shown.
 */
public class CheckBoxList extends JList<Object> {

  private static final long serialVersionUID = 1L;

  private String _emptyMessage;

  public CheckBoxList() {
    // With this model a plain click ticks or unticks an item, with no Ctrl needed.
    setSelectionModel(new ToggleSelectionModel());
    // One check box paints every cell, so each property is set on every call. Otherwise a value
    // from the previous cell would linger.
    final JCheckBox box = new JCheckBox();
    setCellRenderer((list, value, index, isSelected, cellHasFocus) -> {
      box.setText(String.valueOf(value));
      // Whether an item is ticked is its selection state.
      box.setSelected(isSelected);
      box.setEnabled(list.isEnabled());
      box.setBackground(list.getBackground());
      box.setForeground(list.getForeground());
      box.setFont(list.getFont());
      return box;
    });
  }

  public void setEmptyMessage(String emptyMessage) {
    _emptyMessage = emptyMessage;
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // The message is drawn only on an empty list with a message set, so it never overlaps items.
    if (getModel().getSize() == 0 && _emptyMessage != null) {
      Insets insets = getInsets();
      g.setColor(Color.GRAY);
      g.setFont(getFont());
      // drawString takes a baseline, so adding the ascent puts the top of the text 2 px below the
      // top inset and 4 px from the left one.
      g.drawString(_emptyMessage, insets.left + 4, insets.top + g.getFontMetrics().getAscent() + 2);
    }
  }

  /** Selecting an item toggles it, leaving the others as they are (once per mouse press). */
  private static final class ToggleSelectionModel extends DefaultListSelectionModel {

    private static final long serialVersionUID = 1L;

    private int _lastToggled = -1;

    @Override
    public void setSelectionInterval(int index0, int index1) {
      // During one press, dragging calls this repeatedly with the same index. Ignoring those
      // repeats stops the item from flickering between ticked and unticked.
      if (getValueIsAdjusting() && index0 == _lastToggled) {
        return;
      }
      // Only index0 decides whether the range is added or removed.
      _lastToggled = index0;
      if (isSelectedIndex(index0)) {
        removeSelectionInterval(index0, index1);
      } else {
        addSelectionInterval(index0, index1);
      }
    }

    @Override
    public void setValueIsAdjusting(boolean isAdjusting) {
      if (!isAdjusting) {
        // Clearing this when the press ends lets the next click on the same item toggle it again.
        _lastToggled = -1;
      }
      super.setValueIsAdjusting(isAdjusting);
    }
  }
}
