/*
 * Digests with a fresh MessageDigest on each call and prints each byte as two hex digits.
 */
package utils

import java.security.MessageDigest

object Md5Utils {
    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
