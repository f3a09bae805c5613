/*
 * Caches one inflated view so every caller shares it; release detaches and forgets it, while
 * clearView only forgets it and leaves it in any parent.
 */
package app.view

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.video.ritmo.base.component.BaseApp

/**
 * Inflates one layout on first use and hands out that same view until it is released.
 */
class SingleViewProvider(@LayoutRes private val layoutRes: Int) {
    private var view: View? = null

    /**
     * Inflated with the application context and no parent, so the layout params set on the root in
     * XML are not applied.
     */
    fun createView(): View = view ?: View.inflate(BaseApp.app, layoutRes, null).also { view = it }

    /** Detaches the view from its parent and drops it, so the next createView inflates anew. */
    fun release() {
        (view?.parent as? ViewGroup)?.removeView(view)
        clearView()
    }

    fun clearView() {
        view = null
    }
}
