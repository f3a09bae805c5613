/*
 * Holds a row of tabs with one TabItemView checked. A click on a TabItemView child checks it,
 * unchecks the others and reports every tab's new state to the listener; setCheckedItem changes
 * the selection without notifying.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children

class TabItemLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr),
    View.OnClickListener {

    interface OnTabItemSelectedListener {
        fun onItemSelected(itemView: TabItemView, position: Int, isChecked: Boolean)
    }

    var listener: OnTabItemSelectedListener? = null

    init {
        // Posted so it runs after inflation has added the children; views added later get no click
        // listener.
        this.post {
            this.children.forEach {
                it.setOnClickListener(this)
            }
        }
    }

    fun updateChecked(checked: TabItemView, fireListener: Boolean) {
        // The index counts every child, including ones that are not TabItemView, so it matches
        // getChildAt positions.
        this.children.forEachIndexed { index, view ->
            if (view is TabItemView) {
                view.checked = checked == view
                if (fireListener) {
                    // Fires once per tab, for the unchecked ones too, so a listener must look at
                    // isChecked.
                    listener?.onItemSelected(view, index, checked == view)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        if (v is TabItemView) {
            updateChecked(v, true)
        }
    }

    fun setCheckedItem(position: Int) {
        // A position outside the child range or one holding a non-tab child leaves the selection
        // unchanged.
        getChildAt(position)?.let {
            if (it is TabItemView) {
                updateChecked(it, false)
            }
        }
    }
}
