package biz.brarorex.pcng.client.uit;

import biz.brarorex.pcng.common.ClientGlobalConfigFromServer;
import biz.brarorex.pcng.util.swing.DialogBannerPanel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers of the user client: its home directory, the custom logo and the dialog banner.
 */
final class UserClientUtils {

    private static final Log logger = LogFactory.getLog(UserClientUtils.class);

    /** System property naming the client's home directory (holds config.properties). */
    static final String HOME_DIRECTORY_PROPERTY = "client.home";

    /**
     * Volatile so that a logo URL set on one thread is seen by threads that read it later.
     */
    private static volatile URL _customIconImage;

    private UserClientUtils() {
    }

    /**
     * @return the client home directory: the client.home system property, else the working directory.
     */
    static File getHomeDirectory() {
        return new File(System.getProperty(HOME_DIRECTORY_PROPERTY, System.getProperty("user.dir")));
    }

    /**
     * @param url the URL of the custom logo, or null for the standard one.
     */
    static void setCustomIconImage(String url) {
        // Null and malformed input both end as null, so each call always replaces the previous
        // logo. A bad URL is only logged at debug level.
        URL iconUrl = null;
        if (url != null) {
            try {
                iconUrl = new URL(url);
            } catch (MalformedURLException e) {
                logger.debug("Invalid custom icon URL: " + url, e);
            }
        }
        _customIconImage = iconUrl;
    }

    static URL getCustomIconImage() {
        return _customIconImage;
    }

    static DialogBannerPanel getStandardDialogBanner(String title, String description,
            ClientGlobalConfigFromServer globalConfig) {
        DialogBannerPanel banner = new DialogBannerPanel(title, description);
        // The link appears only when the server config enables it. globalConfig must not be null.
        if (globalConfig.isShowLink()) {
            banner.setLink(globalConfig.getLinkText(), globalConfig.getLinkURL());
        }
        return banner;
    }
}
