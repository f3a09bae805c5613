package com.video.ritmo.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A dimmed full-screen layer whose first child is a panel along the bottom edge. A tap on the dim
 * area is reported; hiding slides the panel out and then reports the panel closed.
 */
class BottomPanelLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var panelCloseCallback: (() -> Unit)? = null
    private var dimClickedCallback: (() -> Unit)? = null

    private val panel: View? get() = if (childCount > 0) getChildAt(0) else null

    init {
        setBackgroundColor(0x99000000.toInt())
        setOnClickListener { dimClickedCallback?.invoke() }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Taps inside the panel stay in the panel and do not count as taps on the dim area.
        panel?.isClickable = true
    }

    fun setPanelCloseCallback(callback: () -> Unit) {
        panelCloseCallback = callback
    }

    fun setDimClickedCallback(callback: () -> Unit) {
        dimClickedCallback = callback
    }

    /** Moves the panel by [px] (negative is up), then runs [end]. */
    fun offsetPanel(px: Int, animate: Boolean, end: () -> Unit) {
        val view = panel ?: return end()
        val target = view.translationY + px
        if (animate) {
            view.animate().translationY(target).setDuration(ANIMATION_MILLIS).withEndAction(end).start()
        } else {
            view.translationY = target
            end()
        }
    }

    fun showPanel() {
        val view = panel ?: return
        view.visibility = View.VISIBLE
        view.translationY = view.height.toFloat()
        view.animate().translationY(0f).setDuration(ANIMATION_MILLIS).start()
    }

    fun hidePanel() {
        val view = panel ?: return panelCloseCallback?.invoke() ?: Unit
        view.animate().translationY(view.height.toFloat()).setDuration(ANIMATION_MILLIS).withEndAction {
            view.visibility = View.INVISIBLE
            panelCloseCallback?.invoke()
        }.start()
    }

    companion object {
        private const val ANIMATION_MILLIS = 250L
    }
}
