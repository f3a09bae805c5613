/*
 * Base dialog fragment that shows no title and stretches its window over the whole screen with a
 * see-through background.
 */
package com.video.ritmo.base.component

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * Dialog fragment whose window fills the screen over a transparent background.
 */
open class FullScreenTransparentDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate, before the dialog exists; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, when the window exists; a null dialog or window skips it.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /** Dismisses unless the state is already saved or the dialog is not attached. */
    fun dismissSafely() {
        if (isAdded && !isStateSaved) dismissAllowingStateLoss()
    }
}
