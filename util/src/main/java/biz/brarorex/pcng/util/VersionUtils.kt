/*
 * Reads the leading major.minor.build numbers of a version string into a Version value. It returns
 * null instead of throwing when the text does not fit that shape.
 */
package biz.brarorex.pcng.util

import java.util.regex.Pattern

import org.apache.commons.lang.builder.ToStringBuilder
import org.apache.commons.lang.builder.ToStringStyle

object VersionUtils {
    /**
     * Only the start is anchored, so trailing text as in "1.2.3-beta" is ignored. Both dots are
     * required, so "1.2" never matches.
     */
    private val MAJOR_MINOR_BUILD_VERSION = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+)*")

    @JvmStatic
    fun fromString(versionString: String): Version? {
        val matcher = MAJOR_MINOR_BUILD_VERSION.matcher(versionString)
        
        if (!matcher.find()) {
            return null
        }

        return try {
            Version(
                matcher.group(1).toInt(),
                matcher.group(2).toInt(),
                // The build group is optional and may be null; parseInt then throws NumberFormatException
                Integer.parseInt(matcher.group(3))
            )
        } catch (ex: NumberFormatException) {
            // This is also reached when a part exceeds the Int range, e.g. "1.2.99999999999", or
            // for "1.2." with no build digits.
            null
        }
    }

    data class Version(
        val major: Int,
        val minor: Int,
        val build: Int
    ) {
        /**
         * Gives output such as "Version[major=1,minor=2,build=3]".
         */
        override fun toString(): String {
            return ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("major", major)
                .append("minor", minor)
                .append("build", build)
                .toString()
        }
    }
}
