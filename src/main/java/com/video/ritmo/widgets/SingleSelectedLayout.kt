/*
 * Lays out children in a line and keeps at most one of its Checkable children checked at a time.
 * Clicks on children reach onClick, which checks the clicked child, unchecks the others and
 * reports each result to listener; setCheckedItem makes the same selection silently.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children

class SingleSelectedLayout : LinearLayout, View.OnClickListener{

    var listener: SelectionListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Posted so it runs after inflation has added the children; children added later get no
        // click listener.
        post { attachClickListeners(this) }
    }

    private fun updateChecked(target: Checkable, notify: Boolean){
        children.forEachIndexed { index, view ->
            if (view is Checkable) {
                view.setChecked(target == view)
                // Called for every Checkable child, not only the target, with index counted over
                // all children including non-Checkable ones.
                if (notify) listener?.onItemSelected(view, index, target == view)
            }
        }
    }

    override fun onClick(view: View?) {
        if(view == null || view !is Checkable) return
        updateChecked(view, true)
    }

    /**
     * An index that is out of range or not Checkable changes nothing, and listener is never
     * notified from here.
     */
    fun setCheckedItem(index: Int){
        (getChildAt(index) as? Checkable)?.also { updateChecked(it, false) }
    }

    interface SelectionListener{
        fun onItemSelected(view: Checkable, index: Int, selected: Boolean)
    }

    interface Checkable{
        fun setChecked(checked: Boolean)
    }

    companion object{
        private fun attachClickListeners(owner: SingleSelectedLayout){
            for (child in owner.children){
                child.setOnClickListener(owner)
            }
        }
    }
}
