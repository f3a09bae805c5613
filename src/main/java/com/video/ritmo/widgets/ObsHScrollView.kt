/*
 * A HorizontalScrollView that reports its scroll offset and the start and end of each touch to a
 * single listener.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class ObsHScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    private var listener: ScrollListener? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // scrollX already holds the new offset because super has run first.
        listener?.onScrolled(scrollX)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // The touch event is only reported here; super still handles it, so scrolling behaves as
        // it normally would.
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                listener?.onTouchDown()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                listener?.onTouchUp()
            }
        }
        return super.onTouchEvent(ev)
    }

    /**
     * Only one listener is held, and each call replaces the previous one.
     */
    fun setEventListener(listener: ScrollListener) {
        this.listener = listener
    }

    interface ScrollListener {
        fun onTouchDown()
        fun onTouchUp()
        fun onScrolled(scrollX: Int)
    }
}
