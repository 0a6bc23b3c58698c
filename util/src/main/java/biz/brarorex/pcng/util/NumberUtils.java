package biz.brarorex.pcng.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Number helpers.
 */
public final class NumberUtils {

  private NumberUtils() {
  }

  /**
   * Splits a list such as "12,7,31" into its numbers; blank entries are skipped.
   *
   * @return a new modifiable list (empty for a null or blank text).
   * @throws NumberFormatException if an entry is not a whole number.
   */
  public static List<Long> splitStringToLongList(String text, char separator) {
    List<Long> result = new ArrayList<>();
    if (text == null) {
      return result;
    }
    // Pattern.quote makes a separator such as '.' or '|' literal rather than a regex. With '.',
    // "1.2" gives [1, 2].
    for (String part : text.split(Pattern.quote(String.valueOf(separator)))) {
      // Entries are trimmed, so "12,, 7 " gives [12, 7].
      if (!part.trim().isEmpty()) {
        // A sign is accepted ("-5"), but "1.5" throws.
        result.add(Long.valueOf(part.trim()));
      }
    }
    return result;
  }
}
