/*
 * A ConstraintLayout that passes every window visibility change to one optional listener. It also
 * holds a click type that is read once and then reset to 1.
 */
package com.cs.bd.ad.manager.extend

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class GdtSelfRenderingView : ConstraintLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, i: Int) : super(
        context, attributeSet, i
    )

    private var windowVisibilityListener: ((Int) -> Unit)? = null

    fun setWindowVisibilityListener(listener: (Int) -> Unit) {
        windowVisibilityListener = listener
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // The listener runs after the superclass has handled the change, and nothing is called
        // when no listener is set.
        windowVisibilityListener?.invoke(visibility)
    }

    var clickType = 1

    /**
     * Returns the stored value and restores the default of 1, so a second call right after the
     * first returns 1.
     */
    fun getClickTypeAndReset(): Int {
        val clickType = this.clickType
        this.clickType = 1
        return clickType
    }
}
