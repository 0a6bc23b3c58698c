/*
 * Reads and writes the client's property files: a default config in the client home directory, a
 * per-user config that overrides it, and a per-user auth cookie file. loadConfig reads the default
 * file, then merges the user-level file over it so its keys win. saveUsernameToUserLevelConfig
 * either updates the "user" key in an existing user file or creates the file with just that key.
 * The user-level directory is the home directory, except on macOS where it is
 * Library/Preferences/PCClient under home. The cookie is saved, loaded and deleted through the
 * "cookie" property of one file in that directory.
 */
package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.util.ApplicationException;
import biz.brarorex.pcng.util.ApplicationInfo;
import biz.brarorex.pcng.util.NetworkUtils;
import biz.brarorex.pcng.util.PropertiesUtils;
import biz.brarorex.pcng.util.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility methods for dealing with the Client config files.
 *
 */
final class ClientConfigFile {

  private static final Log logger = LogFactory.getLog(ClientConfigFile.class);

  private static final String DEFAULT_CONFIG_NAME = "config.properties";
  private static final String MAC_USER_LEVEL_CONFIG_DIR = "Library/Preferences/PCClient";
  private static final String MAC_USER_LEVEL_CONFIG = "config.properties";
  private static final String GENERAL_USER_LEVEL_CONFIG = "pc-client.properties";
  private static final String AUTH_COOKIE_FILE_NAME = "pc-auth.cookie";

  private ClientConfigFile() {
  }

  static Properties loadConfig() {

    //
    // We try to load the config file from the client home directory.
    //
    // ** N.B We do however also check for the "conf" folder to help make
    // ** the development environment more like the production environment.
    //

    String configFileName = new File(UserClientUtils.getHomeDirectory(), DEFAULT_CONFIG_NAME).getAbsolutePath();

    // The src/conf copy is used only when the home copy is missing and src/conf has one; otherwise
    // the home path is kept and the read below fails.
    if (!(new File(configFileName)).exists()) {
      if ((new File("src/conf/" + DEFAULT_CONFIG_NAME)).exists()) {
        configFileName = "src/conf/" + DEFAULT_CONFIG_NAME;
      }
    }

    Properties prop = new Properties();
    try (FileInputStream fin = new FileInputStream(configFileName)) {
      logger.debug("Reading configuration from file: " + configFileName);
      PropertiesUtils.loadProperties(fin, prop);
    } catch (Exception e) {
      logger.error("Unable to read config file: " + configFileName, e);
      // A missing or unreadable default config is fatal to the caller.
      throw new ApplicationException("Unable to read default config file", e);
    }

    //
    // Check for a user level config file (e.g. ~/Library/Preferences/PCClient)
    // and override the config with that loaded in from the default config
    //
    final File userLevelConfigFile = getUserLevelConfigFile();
    Properties userProp = new Properties();
    if (userLevelConfigFile != null && userLevelConfigFile.exists()) {
      loadUserLevelConfigFile(userLevelConfigFile, userProp);
      // putAll lets every user-level key replace the same key from the default config.
      prop.putAll(userProp);
    }

    return prop;
  }

  static void saveUsernameToUserLevelConfig(final String newUserName) {
    File userLevelConfigFile = getUserLevelConfigFile();
    logger.debug("Saving username: " + newUserName + " to: " + userLevelConfigFile);
    Properties userProp = new Properties();
    if (userLevelConfigFile.exists()) {
      logger.debug("Update existing properties file: " + userLevelConfigFile);
      // File already exists so read in the existing properties first so that
      // we only update the username property. This way other properties are
      // preserved.
      loadUserLevelConfigFile(userLevelConfigFile, userProp);
      // Only the user key changes; all other existing user-level properties are written back as
      // read.
      userProp.setProperty("user", newUserName);
      try {
        PropertiesUtils.saveUpdatedProperties(userLevelConfigFile.getPath(), userProp);
      } catch (IOException e) {
        throw new ApplicationException("Unable to save user level config file", e);
      }
    } else {
      try {
        File parentDir = userLevelConfigFile.getParentFile();
        // A failure here is ignored; it shows up as an IOException when the file is written below.
        parentDir.mkdirs();
      } catch (Exception e) {
        // Silently ignore as it makes life easier later on if we failed
        // to create the dir
      }

      PrintWriter file = null;
      try {
        file = new PrintWriter(PropertiesUtils.createFileWriter(userLevelConfigFile));
        // A new file holds just a header comment line and the user line.
        file.println("#" + ApplicationInfo.getInstance().getApplicationName()
            + " User-level Client Config");
        file.println("user=" + newUserName);
      } catch (IOException e) {
        String errMsg =
            "Unable to write user level config file to: " + userLevelConfigFile.getPath();
        logger.error(errMsg, e);
        throw new ApplicationException(errMsg, e);
      } finally {
        IOUtils.closeQuietly(file);
      }
    }
  }

  private static File getUserLevelConfigDirectory() {
    String homeDir = NetworkUtils.getUserHomeDirectory();
    if (SystemUtils.IS_OS_MAC_OSX) {
      return new File(homeDir, MAC_USER_LEVEL_CONFIG_DIR);
    }
    return new File(homeDir);
  }

  private static File getUserLevelConfigFile() {
    File userConfDir = getUserLevelConfigDirectory();
    File userLevelConfigFile;
    // On macOS the file is config.properties inside the preferences directory; elsewhere
    // pc-client.properties sits directly in the home directory.
    if (SystemUtils.IS_OS_MAC_OSX) {
      userLevelConfigFile = new File(userConfDir, MAC_USER_LEVEL_CONFIG);
    } else {
      userLevelConfigFile = new File(userConfDir, GENERAL_USER_LEVEL_CONFIG);
    }
    return userLevelConfigFile;
  }

  /**
   * Any read failure becomes an ApplicationException, so callers check that the file exists first.
   */
  private static void loadUserLevelConfigFile(File file, Properties prop) {
    FileInputStream fin = null;
    try {
      logger.debug("Reading user level configuration from file: " + file.getPath());
      fin = new FileInputStream(file);
      PropertiesUtils.loadProperties(fin, prop);
    } catch (Exception e) {
      String errMsg = "Unable to read user level config file: " + file.getPath();
      logger.error(errMsg, e);
      throw new ApplicationException(errMsg, e);
    } finally {
      IOUtils.closeQuietly(fin);
    }
  }

  static String loadUserAuthCookie() {
    File authFile = new File(getUserLevelConfigDirectory(), AUTH_COOKIE_FILE_NAME);
    // A missing file or a directory at that path yields null.
    if (authFile.exists() && authFile.isFile()) {
      String cookie = null;
      FileInputStream fin = null;
      try {
        fin = new FileInputStream(authFile);
        Properties p = new Properties();
        p.load(fin);
        cookie = p.getProperty("cookie");
      } catch (IOException e) {
        // A read failure is logged and the method returns null.
        logger.error(
            "Failed to read auth cookie from file: " + authFile + ". " + e.getMessage(), e);
      } finally {
        IOUtils.closeQuietly(fin);
      }
      // A blank or absent cookie is returned as null.
      return StringUtils.trimToNull(cookie);
    }
    return null;
  }

  static void saveUserAuthCookie(String authCookie) {
    if (logger.isDebugEnabled()) {
      logger.debug("Saving auth cookie");
    }
    authCookie = StringUtils.trimToEmpty(authCookie);
    // A null or blank cookie writes nothing and leaves any existing file alone.
    if (authCookie.length() == 0) {
      return;
    }

    File userConfDir = getUserLevelConfigDirectory();
    if (!userConfDir.exists()) {
      userConfDir.mkdirs();
    }

    File authFile = new File(userConfDir, AUTH_COOKIE_FILE_NAME);
    // On Unix a new cookie file is first created empty and set to mode 600, so the cookie is only
    // ever written into an owner-only file; an existing file keeps whatever permissions it has.
    if (SystemUtils.IS_OS_UNIX && !authFile.exists()) {
      FileOutputStream fout = null;
      try {
        fout = new FileOutputStream(authFile);
        // Closed before chmod runs; the finally block closes it again, which closeQuietly
        // tolerates.
        IOUtils.closeQuietly(fout);
        // change permissions to 600
        if (new ProcessBuilder("chmod", "600", authFile.getAbsolutePath()).start().waitFor() != 0) {
          throw new IOException("chmod 600 failed: " + authFile);
        }
      } catch (Exception e) {
        // the cookie is not written to a file that others may read
        logger.error("Problem setting up auth cookie file permissions. " + e.getMessage(), e);
        // If chmod fails or exits non-zero the empty file is removed and the cookie is not saved.
        authFile.delete();
        return;
      } finally {
        IOUtils.closeQuietly(fout);
      }
    }

    FileOutputStream fout = null;
    try {
      Properties p = new Properties();
      p.setProperty("cookie", authCookie);
      fout = new FileOutputStream(authFile);
      // Rewrites the whole file with only the cookie property.
      p.store(fout, "");
      fout.flush();
    } catch (IOException ioe) {
      logger.error("Unable to save auth cookie file: " + authFile.getPath() + ". " + ioe.getMessage(), ioe);
    } finally {
      IOUtils.closeQuietly(fout);
    }
  }

  static void deleteUserAuthCookie() {
    File authFile = new File(getUserLevelConfigDirectory(), AUTH_COOKIE_FILE_NAME);
    // The result of delete is ignored.
    if (authFile.exists()) {
      authFile.delete();
    }
  }
}
