package biz.brarorex.pcng.util;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Formats and parses numbers for display. A null locale means the default locale.
 */
public final class Formatter {

  private Formatter() {
  }

  /**
   * @return the number with exactly the given number of decimal places, in the locale's format.
   */
  public static String formatNumber(double number, int decimals, Locale locale) {
    NumberFormat nf = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
    // Setting both bounds fixes the decimals. In a US locale, 1234.5 with 2 decimals gives
    // "1,234.50".
    nf.setMinimumFractionDigits(decimals);
    nf.setMaximumFractionDigits(decimals);
    return nf.format(number);
  }

  /**
   * Parses a number written in the locale's format (as {@link #formatNumber} writes it).
   *
   * @throws NumberFormatException if the text, once trimmed, is not entirely a number.
   */
  public static double parseDouble(String text, Locale locale) throws NumberFormatException {
    NumberFormat nf = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
    // A null text becomes empty and so fails below.
    String s = text == null ? "" : text.trim();
    ParsePosition pos = new ParsePosition(0);
    Number n = nf.parse(s, pos);
    // parse stops at the first character it cannot use, so the index check rejects trailing text
    // such as "12abc". Empty text returns null.
    if (n == null || pos.getIndex() != s.length()) {
      throw new NumberFormatException("Not a number: " + text);
    }
    return n.doubleValue();
  }
}
