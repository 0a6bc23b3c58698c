package biz.brarorex.pcng.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Localised texts: the key is looked up in the bundle "messages" (messages.properties) of the
 * package of the given class, loaded with that class's class loader.
 */
public final class Messages {

  private static final Logger logger = LoggerFactory.getLogger(Messages.class);

  private Messages() {
  }

  /**
   * @return the text of the key, or "!key!" when the bundle or the key is missing.
   */
  public static String getString(Class<?> clazz, String key) {
    // For a class in package a.b the bundle is "a.b.messages", looked up for the default locale.
    String bundleName = clazz.getPackageName() + ".messages";
    try {
      return ResourceBundle.getBundle(bundleName, Locale.getDefault(), clazz.getClassLoader())
          .getString(key);
    } catch (MissingResourceException e) {
      logger.warn("Missing message '{}' in bundle {}", key, bundleName);
      // Marking the key this way means a missing text shows up as "!key!" instead of failing, and
      // the warning above names the key and bundle.
      return '!' + key + '!';
    }
  }

  /**
   * @return the text of the key with its {0}, {1}... filled from args (MessageFormat);
   *     with no arguments (args empty or null) the text is returned as it is.
   */
  public static String getString(Class<?> clazz, String key, String... args) {
    String text = getString(clazz, key);
    // This also covers an explicit null array. The raw text is returned here without passing
    // through MessageFormat.
    if (args == null || args.length == 0) {
      return text;
    }
    // In MessageFormat a single apostrophe starts a quoted part, so texts used with arguments need
    // '' for one apostrophe. The same text read without arguments keeps both.
    return MessageFormat.format(text, (Object[]) args);
  }
}
