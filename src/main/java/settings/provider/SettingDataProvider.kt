/*
 * Supplies the fixed rows of the settings list: the premium banner first, then privacy, rate, FAQ,
 * contact and terms, each tagged with a view type and an action code.
 */
package settings.provider

import android.content.Context
import com.video.ritmo.R
import com.video.ritmo.ui.settings.data.SettingData

/**
 * The rows of the settings screen: the premium banner (type 2), then the action rows (type 0),
 * each with the action code that ActionViewHolder opens.
 */
object SettingDataProvider {

    const val TYPE_ACTION = 0
    const val TYPE_PREMIUM = 2

    const val ACTION_PRIVACY = 0
    const val ACTION_RATE = 1
    const val ACTION_FAQ = 3
    const val ACTION_CONTACT = 4
    const val ACTION_TERMS = 5

    /**
     * Builds a new list on every call, with the texts read from the given context, so a change of
     * language shows on the next call; the premium row carries action -1 because it is not an
     * action row.
     */
    fun getSettingList(context: Context): List<SettingData> = listOf(
        SettingData(TYPE_PREMIUM, R.drawable.ic_vip_tag, context.getString(R.string.setting_premium_title), -1),
        SettingData(TYPE_ACTION, R.drawable.ic_setting_privacy, context.getString(R.string.setting_privacy), ACTION_PRIVACY),
        SettingData(TYPE_ACTION, R.drawable.ic_setting_rate, context.getString(R.string.setting_rate), ACTION_RATE),
        SettingData(TYPE_ACTION, R.drawable.ic_setting_faq, context.getString(R.string.setting_faq), ACTION_FAQ),
        SettingData(TYPE_ACTION, R.drawable.ic_setting_contact, context.getString(R.string.setting_contact), ACTION_CONTACT),
        SettingData(TYPE_ACTION, R.drawable.ic_setting_terms, context.getString(R.string.setting_terms), ACTION_TERMS),
    )
}
