/*
 * Loads a properties file from a path into a new Properties object. The String overload checks
 * that the path names an existing, readable regular file before handing it to the File overload.
 * That overload opens a stream and leaves the parsing to PropertiesUtils.
 */
package biz.brarorex.pcng.util

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Properties

import org.slf4j.LoggerFactory

object ConfigFile {
    @JvmStatic
    @Throws(IOException::class)
    fun load(configFilePath: String): Properties {
        val f = File(configFilePath)
        logger.debug("Loading config file: {}", f.path)
        if (f.exists() && f.isFile) {
            if (!f.canRead()) {
                throw FileNotFoundException("No permissions to read the config file '"
                    + configFilePath
                    + "'. Check the file permissions.")
            }
            return load(f)
        }
        // A path that is missing or that names a directory ends up here, while an existing but
        // unreadable file gets its own error above.
        throw FileNotFoundException("PaperCut config file '" + configFilePath + "' does not exist.")
    }

    private val logger = LoggerFactory.getLogger(ConfigFile::class.java)
    fun load(file: File): Properties {
        val props = Properties()
        val fis = FileInputStream(file)
        try {
            PropertiesUtils.loadProperties(fis, props)
        } finally {
            fis.close()
        }
        return props
    }
}
