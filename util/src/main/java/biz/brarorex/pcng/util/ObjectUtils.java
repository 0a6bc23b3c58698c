package biz.brarorex.pcng.util;

import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Object helpers.
 */
public final class ObjectUtils {

  /** The style of the toString() texts of the application's objects: "ClassName[field=value,...]". */
  public static final ToStringStyle TO_STRING_STYLE = ToStringStyle.SHORT_PREFIX_STYLE;

  /**
   * Not instantiable, because the class only holds the shared toString style.
   */
  private ObjectUtils() {
  }
}
