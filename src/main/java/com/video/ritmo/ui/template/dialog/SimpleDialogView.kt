/*
 * Overlays a layout on a dimmed, touch-absorbing FrameLayout added to a given container or the
 * window's decor view. The layout is inflated only on the first show, when onContentInflated lets
 * subclasses bind it, and later shows reuse it. show fades in over 300 ms and hide fades out over
 * 200 ms before detaching. isShowing turns false as soon as hiding starts.
 */
package com.video.ritmo.ui.template.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.UiThread

open class SimpleDialogView(val activity: Activity, private val layoutRes: Int) {
    private val rootView by lazy {
        FrameLayout(activity).apply {
            setBackgroundColor(Color.parseColor("#AA000000"))
            isClickable = true
        }
    }

    private var shown = false
    protected var contentView : View? = null
        private set

    val isShowing get() = shown

    @UiThread
    fun showInDecor(){
        show(activity.window.decorView as FrameLayout)
    }

    @UiThread
    fun show(container: FrameLayout){
        shown = true

        if(contentView == null){
            // With a non-null root, View.inflate attaches the layout to rootView and returns
            // rootView itself, so contentView is the overlay frame.
            contentView = View.inflate(activity, layoutRes, rootView)
            onContentInflated(contentView!!)
        }

        detachRootView()

        rootView.alpha = 0f
        container.addView(rootView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        rootView.animate().alpha(1f).setDuration(300).start()
    }

    @UiThread
    fun hide(){
        if(contentView == null) return
        if(rootView.parent != null && shown){
            shown = false
            rootView.animate().alpha(0f).setDuration(200).withEndAction{ detachRootView() }.start()
        }
    }

    private fun detachRootView() {
        if(rootView.parent != null){
            (rootView.parent as ViewGroup).removeView(rootView)
        }
    }

    open fun onContentInflated(view: View){

    }
}
