/*
 * Decoding reads the default alphabet; encoding emits URL-safe text without padding or line
 * breaks.
 */
package app.codec

import android.util.Base64

/**
 * Base64 forms of key and cipher bytes.
 */
object KeyBytes {
    fun decodeBase64(text: String): ByteArray = Base64.decode(text, Base64.DEFAULT)

    fun encodeBase64URLSafeString(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
