/*
 * Wraps MmkvUtils with fixed keys, and each getter reads the store on every call. installTime and
 * markLaunched are the writers with logic: the first stores the time of the first call, the second
 * counts launches.
 */
package app.filter.type

import com.video.ritmo.base.utils.MmkvUtils
import java.util.Calendar

/**
 * The app's own stored flags and counters, kept in the key-value store that [MmkvUtils] opens at start.
 */
object AppPrefs {
    private const val KEY_PRIVACY_AGREED = "key_privacy_agreed"
    private const val KEY_INSTALL_TIME = "key_install_time"
    private const val KEY_HAS_APP_ENTER = "key_has_app_enter"
    private const val KEY_ENTER_APP_COUNT = "key_enter_app_count"
    private const val KEY_LONG_LAUNCH_VIDEO = "key_long_launch_video"
    private const val KEY_IS_EXIT = "key_is_exit"
    private const val KEY_FREE_COUNT = "key_free_count"
    private const val KEY_CHANNEL_FLAG = "key_channel_flag"
    private const val KEY_ENVIRONMENT = "key_environment"

    /** Records the install time on the first start. */
    fun loadPrefs() {
        installTime()
    }

    fun setPrivacyAgreed() {
        MmkvUtils.putBoolean(KEY_PRIVACY_AGREED, true)
    }

    fun isPrivacyAgreed(): Boolean = MmkvUtils.getBoolean(KEY_PRIVACY_AGREED, false)

    /**
     * Same as isPrivacyAgreed; both read one key.
     */
    fun isPrivacyAccepted(): Boolean = isPrivacyAgreed()

    fun installTime(): Long {
        // Written only when absent, so the first call fixes the install time and later calls read
        // it back.
        if (!MmkvUtils.containsKey(KEY_INSTALL_TIME)) {
            MmkvUtils.putLong(KEY_INSTALL_TIME, System.currentTimeMillis())
        }
        return MmkvUtils.getLong(KEY_INSTALL_TIME)
    }

    /** Called once per launch from the splash: the first launch makes the user no longer new. */
    fun markLaunched() {
        MmkvUtils.putBoolean(KEY_HAS_APP_ENTER, true)
        // Adds one to whatever enterAppCount returns.
        MmkvUtils.putInt(KEY_ENTER_APP_COUNT, enterAppCount() + 1)
    }

    fun isNewUser(): Boolean = !MmkvUtils.getBoolean(KEY_HAS_APP_ENTER, false)

    fun enterAppCount(): Int = MmkvUtils.getInt(KEY_ENTER_APP_COUNT)

    /** Calendar days from the install day to today: 0 on the install day, 1 the day after. */
    fun retentionDay(): Int {
        val install = startOfDay(installTime())
        val today = startOfDay(System.currentTimeMillis())
        // Both ends are midnights in the device's time zone. Rounding absorbs 23- or 25-hour days
        // at clock changes, so an install at 23:50 checked at 00:10 the next day gives 1.
        return Math.round((today - install) / (24 * 60 * 60 * 1000.0)).toInt()
    }

    fun isLongLaunchVideo(): Boolean = MmkvUtils.getBoolean(KEY_LONG_LAUNCH_VIDEO, false)

    fun isExit(): Boolean = MmkvUtils.getBoolean(KEY_IS_EXIT, false)

    fun getFreeCount(): Int = MmkvUtils.getInt(KEY_FREE_COUNT)

    fun getChannelFlag(): String = MmkvUtils.getString(KEY_CHANNEL_FLAG) ?: ""

    fun setEnvironment(environment: String) {
        MmkvUtils.putString(KEY_ENVIRONMENT, environment)
    }

    /**
     * Unset reads as "product".
     */
    fun getEnvironment(): String = MmkvUtils.getString(KEY_ENVIRONMENT) ?: "product"

    /**
     * Calendar.getInstance uses the default zone and locale, so the day boundary follows the
     * device setting.
     */
    private fun startOfDay(time: Long): Long = Calendar.getInstance().apply {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
