/*
 * Shows a non-cancelable full-screen export screen driven by the compose-state LiveData of a
 * TemplateStateViewModel scoped to the host activity. The host must be a TemplatePreviewActivity:
 * onAttach casts the context, and the lazy view model reads that field, so it is only usable after
 * attach. COMPOSING updates a percentage and FAILURE dismisses with a toast. SUCCESS cross-fades
 * to a success layer, then dismisses and calls openShare.
 */
package com.video.ritmo.ui.template.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.video.media.compose.ComposeState
import com.video.ritmo.base.component.FullScreenTransparentDialog
import com.video.ritmo.databinding.FragmentTemplateExportSessionBinding
import com.video.ritmo.ui.template.model.TemplateStateViewModel
import com.video.ritmo.ui.template.page.TemplatePreviewActivity

class TemplateExportProgressDialog : FullScreenTransparentDialog(), DialogInterface.OnKeyListener {
    companion object {

        fun show(activity: AppCompatActivity) {
            activity.supportFragmentManager.beginTransaction()
                .add(TemplateExportProgressDialog(), "TemplateExportDialog")
                .commitAllowingStateLoss()
        }
    }

    private lateinit var parentActivity: TemplatePreviewActivity
    private lateinit var binding: FragmentTemplateExportSessionBinding
    private val stateViewModel by lazy { ViewModelProvider(parentActivity).get(TemplateStateViewModel::class.java) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosting the dialog in any other activity throws ClassCastException here.
        parentActivity = context as TemplatePreviewActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentTemplateExportSessionBinding.inflate(inflater, container, false)
        // With isCancelable false, outside taps and back presses do not close the dialog.
        isCancelable = false
        dialog?.setOnKeyListener(this)
        return binding.root
    }

    // Consumes the back key so the export cannot be interrupted
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only the ACTION_DOWN of back returns true; the matching ACTION_UP and every other key
        // pass through.
        return keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData replays its latest value on observe, so a state set before the dialog opened is
        // handled at once.
        stateViewModel.composeStateLiveData.observe(this, ::onComposeStateChanged)
    }

    private fun onComposeStateChanged(state: ComposeState) {
        if (state.phase == ComposeState.Phase.FAILURE) {
            dismissAllowingStateLoss()
            Toast.makeText(context, "合成失败!", Toast.LENGTH_SHORT).show()
        } else if (state.phase == ComposeState.Phase.SUCCESS) {
            binding.clProgressLayer.animate().alpha(0f).setDuration(150).start()
            binding.flSuccessLayer.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(200).setStartDelay(150).start()
            // Both animations end by 350 ms (150 ms delay plus 200 ms). The 800 ms wait outlasts
            // them, leaving the success layer on screen before closing.
            binding.root.postDelayed({ onExportFinished() }, 800)
        } else if (state.phase == ComposeState.Phase.COMPOSING) {
            // Progress is taken as a fraction and truncated, e.g. 0.456 becomes 45.6 and then
            // "45%".
            binding.tvProgress.text = "${(state.progress * 100).toInt()}%"
        }
    }

    private fun onExportFinished() {
        dismissAllowingStateLoss()
        parentActivity.openShare()
    }
}
