package biz.brarorex.pcng.util.swing;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes no more than its maximum number of characters: typed or pasted
 * text beyond it is cut off.
 */
public class EnhancedTextField extends JTextField {

  private static final long serialVersionUID = 1L;

  public EnhancedTextField(int maxLength) {
    // Passing 0 columns lets the layout decide the width.
    super(new LimitedDocument(maxLength), null, 0);
  }

  private static final class LimitedDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int _maxLength;

    LimitedDocument(int maxLength) {
      _maxLength = maxLength;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
      if (text == null) {
        return;
      }
      // Room is counted against the whole text. With a maximum of 10 and 8 characters present,
      // pasting "abcde" inserts only "ab".
      int room = _maxLength - getLength();
      // A full field drops input silently, and a maximum of 0 or less accepts nothing.
      if (room > 0) {
        super.insertString(offset, text.length() > room ? text.substring(0, room) : text, attributes);
      }
    }
  }
}
