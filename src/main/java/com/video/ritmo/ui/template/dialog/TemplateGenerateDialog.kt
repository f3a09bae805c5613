/*
 * Shows a non-cancelable, full-screen loading dialog while a template is generated. Its view comes
 * from the activity-scoped TemplateStateViewModel's generateDialog, and its Lottie animation plays
 * while the view exists. Pressing back finishes the whole host activity instead of just closing
 * the dialog.
 */
package com.video.ritmo.ui.template.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.video.ritmo.R
import com.video.ritmo.base.component.FullScreenTransparentDialog
import com.video.ritmo.ui.template.model.TemplateStateViewModel

class TemplateGenerateDialog : FullScreenTransparentDialog(), DialogInterface.OnKeyListener {

    private lateinit var lottieView: LottieAnimationView
    /**
     * Scoped to the activity rather than the fragment, so the dialog shares generateDialog with
     * the activity and its other fragments.
     */
    private val stateViewModel: TemplateStateViewModel by lazy {
        requireActivity().run { ViewModelProvider(this)[TemplateStateViewModel::class.java] }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        dialog?.setOnKeyListener(this)
        return stateViewModel.generateDialog.createView().apply {
            lottieView = requireViewById(R.id.view_animation)
            lottieView.playAnimation()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The animation is cancelled before generateDialog.release(), so playback has stopped by
        // the time the shared view holder is released.
        lottieView.cancelAnimation()
        stateViewModel.generateDialog.release()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only ACTION_DOWN is handled, so one back press finishes the activity once; the matching
        // ACTION_UP falls through and returns false.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            closeActivity()
        } else {
            false
        }
    }

    private fun closeActivity(): Boolean {
        requireActivity().finish()
        return true
    }

    companion object
}
