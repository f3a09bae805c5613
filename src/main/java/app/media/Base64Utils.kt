package app.media

import android.util.Base64

/**
 * Base64 forms used by the signing, encryption and cache-naming code, all on one line (no wraps).
 */
object Base64Utils {
    /** URL- and file-name-safe form of a text, e.g. to name a cached file after its URL. */
    fun encode(text: String): String =
        Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    fun encodeBase64(text: String): String =
        Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    fun encodeBase64String(data: ByteArray, urlSafe: Boolean): String =
        Base64.encodeToString(data, if (urlSafe) Base64.URL_SAFE or Base64.NO_WRAP else Base64.NO_WRAP)

    fun encodeBase64URLSafeString(data: ByteArray): String =
        Base64.encodeToString(data, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
