package biz.brarorex.pcng.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checksums of strings.
 */
public final class Checksum {

  private Checksum() {
  }

  /**
   * @return the MD5 digest of the UTF-8 bytes of the text, as 32 lower-case hex digits.
   */
  public static String getMD5Sum(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder(digest.length * 2);
      for (byte b : digest) {
        // %02x keeps the leading zero, so every byte gives two digits: 0x0a becomes "0a".
        sb.append(String.format("%02x", b));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      // The Java platform is required to provide MD5, so this path is not expected to run.
      throw new ApplicationException("MD5 is not available", e);
    }
  }
}
