/*
 * Builds settings view holders by mapping the view type to a layout and holder class: type 2 gives
 * the premium banner and type 0 gives the action row.
 */
package settings.factory

import android.view.LayoutInflater
import android.view.ViewGroup
import com.video.ritmo.R
import com.video.ritmo.ui.settings.adapter.AbsSettingViewHolder
import com.video.ritmo.ui.settings.adapter.ActionViewHolder
import com.video.ritmo.ui.settings.adapter.PremiumViewHolder

object SettingViewHolderFactory {
    fun createViewHolder(parent: ViewGroup, viewType: Int): AbsSettingViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any other value, 1 included, throws IllegalArgumentException.
        return when (viewType) {
            2 -> {
                // Passing parent with attachToRoot false lets the layout params resolve against
                // the parent while leaving attachment to the caller.
                val view = inflater.inflate(R.layout.item_setting_premium_banner, parent, false)
                PremiumViewHolder(view)
            }

            0 -> {
                val view = inflater.inflate(R.layout.item_setting_action_layout, parent, false)
                ActionViewHolder(view)
            }

            else -> throw IllegalArgumentException("type = $viewType, not match any ViewHolder")
        }
    }
}
