/*
 * Build constants plus base URLs resolved at call time. Every *Url, *Domain and getBaseUrl member
 * goes through config.groupUrl, and several share a group, e.g. plainUrl and getBaseUrl both give
 * the illus URL. Key members return fixed strings, each paired with the *Url member of the same
 * backend.
 */
package app.config

/**
 * Build facts of the app and the addresses and keys of its servers.
 *
 * Each server group's base URL is read from the system property `ritmo.url.<group>` (pay, face,
 * time, cloud, illus, graphics, stats, dns) on every call, so the setting can point the app at another
 * host while it runs; unset groups use [DEFAULT_URL]. The per-backend codec of
 * `app.net.interceptor.InterceptorFactory` is chosen by comparing a request's base URL with the
 * `*Url()` members below, each of them one group's URL.
 */
object AppInfo {

    const val URL_PROPERTY_PREFIX = "ritmo.url."
    /**
     * Used for any group whose property is unset or blank, so with no properties set every group
     * points at one host.
     */
    const val DEFAULT_URL = "http://localhost"

    private const val PACKAGE_NAME = "com.video.ritmo"
    private const val VERSION_CODE = 1
    private const val VERSION_NAME = "1.0.0"
    private const val CHANNEL = 200
    private const val APP_ID = 1

    /** Product type and extras handed to the attribution tracker. */
    const val productId = APP_ID
    const val extraKey = "cid"
    /**
     * toString is not a constant expression, so this is a val rather than a const; it is "1" while
     * APP_ID is 1.
     */
    val extraValue = APP_ID.toString()
    /**
     * Status that marks an attribution answer as successful.
     */
    const val successCode = 200

    /** Base URL of one server group. */
    object config {
        fun getPayUrl(): String = groupUrl("pay")
        fun getFaceUrl(): String = groupUrl("face")
        fun getTimeUrl(): String = groupUrl("time")
        fun getCloudUrl(): String = groupUrl("cloud")
        fun getIllusUrl(): String = groupUrl("illus")
        fun getGraphicsUrl(): String = groupUrl("graphics")
        fun getStatsUrl(): String = groupUrl("stats")
        fun getDnsUrl(): String = groupUrl("dns")

        /**
         * A property of only spaces counts as unset. The value is returned as given, with no slash
         * added or trimmed.
         */
        private fun groupUrl(group: String): String =
            System.getProperty(URL_PROPERTY_PREFIX + group)?.takeIf { it.isNotBlank() } ?: DEFAULT_URL
    }

    /**
     * Same group as plainUrl, so both follow the illus property.
     */
    fun getBaseUrl(): String = config.getIllusUrl()
    fun getVersionCode(): Int = VERSION_CODE
    fun getVersionName(): String = VERSION_NAME
    fun getPackageName(): String = PACKAGE_NAME
    fun getChannel(): Int = CHANNEL
    fun getAppId(): Int = APP_ID

    /**
     * The *Domain getters are other names for config getters; getGraphDomain equals graphicUrl,
     * and getBackendDomain equals paymentUrl.
     */
    fun getStatsDomain(): String = config.getStatsUrl()
    fun getFaceDomain(): String = config.getFaceUrl()
    fun getGraphDomain(): String = config.getGraphicsUrl()
    fun getBackendDomain(): String = config.getPayUrl()
    fun getCloudDomain(): String = config.getCloudUrl()

    // Base URLs of the backends, one codec each
    fun variantUrl(): String = config.getFaceUrl()
    fun plainUrl(): String = config.getIllusUrl()
    fun graphicUrl(): String = config.getGraphicsUrl()
    fun encryptUrl(): String = config.getCloudUrl()
    fun paymentUrl(): String = config.getPayUrl()
    /**
     * desResponseUrl is the only *Url member that reads the time group.
     */
    fun desResponseUrl(): String = config.getTimeUrl()

    // Keys of the backends; a release build carries its own
    fun variantApiKey(): String = "variant_api_key"
    fun variantApiSecret(): String = "variant_api_secret"
    fun plainApiKey(): String = "plain_api_key"
    fun plainApiSecret(): String = "plain_api_secret"
    fun graphicApiKey(): String = "graphic_api_key"
    fun graphicApiSecret(): String = "graphic_api_secret"
    /** Used as a DES key: at least 8 bytes. */
    fun encryptApiKey(): String = "encrypt_api_key"
    fun encryptApiSecret(): String = "encrypt_api_secret"
    fun paymentApiKey(): String = "payment_api_key"
    fun paymentApiSecret(): String = "payment_api_secret"
    /** Base64 of the payment DES key; its first 8 bytes are used. */
    fun paymentDesKey(): String = "cGF5bWVudF9kZXNfa2V5"
    /** Used as a DES key: at least 8 bytes. */
    fun desResponseKey(): String = "response_des_key"
    /** Base64 of the graphics DES key; its first 8 bytes are used. */
    fun secretKeyGraphic(): String = "Z3SvbNowV61mVSIqq6K1"
}
