/*
 * Hashes text with Md5Utils, so equal inputs always map to the same name.
 */
package util

import utils.Md5Utils

object FileNameUtils {
    /** A file name made from any text, such as a uri: its MD5 in hex. */
    fun toFileName(text: String): String = Md5Utils.md5(text)
}
