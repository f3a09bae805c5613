package app.media

/**
 * Where the app's users come from, as the ad SDK is told at its start.
 */
enum class MediaSource {
    ORGANIC;

    companion object {
        @JvmStatic
        fun getDefault(): MediaSource = ORGANIC
    }
}
