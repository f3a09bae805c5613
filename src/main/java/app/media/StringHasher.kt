package app.media

import java.security.MessageDigest

object StringHasher {

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
