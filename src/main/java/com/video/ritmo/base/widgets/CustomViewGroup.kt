/*
 * Leaves the placement of children to callbacks held in two lists. onMeasure sets the group's own
 * size from the specs, then calls every measure callback with the same specs. onLayout calls every
 * layout callback with the group's bounds. The nested interfaces are variants of these two
 * callback types.
 */
package com.video.ritmo.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * A ViewGroup whose children are measured and placed by registered listeners, run in the order
 * they were added. The measured size of the group itself comes from the specs (View's default).
 */
open class CustomViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    fun interface MeasureListener {
        fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    }

    fun interface LayoutListener {
        fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int)
    }

    fun interface OnMeasureListener : MeasureListener

    fun interface OnLayoutListener : LayoutListener

    /** Gets the specs this group was measured with. */
    fun interface SizeMeasureListener : MeasureListener

    interface ViewMeasurer : MeasureListener {
        fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int)

        /**
         * Lets an implementer write measure() while the group still calls onMeasure().
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = measure(widthMeasureSpec, heightMeasureSpec)
    }

    interface ViewLayouter : LayoutListener {
        fun layout(changed: Boolean, l: Int, t: Int, r: Int, b: Int)

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) = layout(changed, l, t, r, b)
    }

    /**
     * Listeners run in insertion order; nothing removes duplicates, so a listener added twice runs
     * twice.
     */
    val measureListeners = ArrayList<MeasureListener>()
    val layoutListeners = ArrayList<LayoutListener>()

    /**
     * All four properties return the two lists above, so adding through any of them adds to the
     * same list.
     */
    val mSizeMonitor: MutableList<MeasureListener> get() = measureListeners
    val mLayoutMonitor: MutableList<LayoutListener> get() = layoutListeners
    val viewMeasurers: MutableList<MeasureListener> get() = measureListeners
    val viewLayouters: MutableList<LayoutListener> get() = layoutListeners

    init {
        // Subclasses draw their own backgrounds in onDraw.
        setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Runs first, so the group's measured size is already set from the specs when the
        // callbacks run.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Changing a list from inside one of its own callbacks throws
        // ConcurrentModificationException.
        for (listener in measureListeners) {
            listener.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // With no layout listeners, children are never placed.
        for (listener in layoutListeners) {
            listener.onLayout(changed, l, t, r, b)
        }
    }
}
