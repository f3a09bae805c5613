/*
 * Drives the lower pane of the share screen: it shows a hint with the share tag highlighted,
 * copies that tag to the clipboard once the view exists, and pulses the share button. It also lets
 * the user go home or send the exported video to another app. Both buttons report c000_save_click
 * through the shared view model, with 1 for share and 2 for home, while the activity reports 3 for
 * back. The pulse animator is built in onViewCreated, started on the next animation frame and
 * cancelled in onDestroy.
 */
package com.video.ritmo.ui.export

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.media.ScreenUtils
import app.media.logDebug
import app.support.FileUris
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.base.utils.setTopMarginRes
import com.video.ritmo.databinding.FragmentTemplateExportShareBinding
import com.video.ritmo.ui.home.HomeActivity
import java.util.Locale

/**
 * 模板属性分享页.
 */
class TemplateExportShareFragment : BaseFragment() {
    lateinit var binding: FragmentTemplateExportShareBinding
    private val viewModel by activityViewModels<TemplateShareViewModel>()
    /**
     * Kept as a field so onDestroy can cancel the endless animation. It stays null until
     * onViewCreated runs.
     */
    var animator: Animator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentTemplateExportShareBinding.inflate(inflater, container, false)
        binding.btnHome.setOnClickListener(::onHomeClick)
        binding.btnShare.setOnClickListener(::onSaveClick)
        if (ScreenUtils.isTallScreen(requireContext())) {
            binding.btnHome.setTopMarginRes(R.dimen.change_36px)
        }
        setShareText()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        animator?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        copyToClipboard()
        // 分享按钮，动画
        val animator = ValueAnimator.ofFloat(1f, 0.85f)
        animator.duration = 1000
        animator.repeatMode = ValueAnimator.REVERSE
        animator.repeatCount = ValueAnimator.INFINITE
        animator.addUpdateListener(::onAnimationUpdate)
        this.animator = animator
        // Starting waits for the next animation frame of the attached view instead of starting at
        // once.
        view.postOnAnimation { startAnimator() }
    }


    private fun setShareText() {
        val myTag = getString(R.string.video_share_mid_str)
        val preHint = getString(R.string.video_share_pre_str)
        val shareHint = preHint + getString(R.string.video_share_sub_str)
        // The prefix and suffix strings joined together act as the format pattern, filled in with
        // the tag using the US locale.
        val exportHint = String.format(Locale.US, shareHint, myTag)
        // The tag's first occurrence in the formatted text gives the start of the pink span, and
        // the tag's length gives its end.
        val preIndex = exportHint.indexOf(myTag)
        val spanText = SpannableString(exportHint)
        spanText.setSpan(
            ForegroundColorSpan(Color.parseColor(("#FF86D9"))),
            preIndex,
            preIndex + myTag.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.tvExportHint.setText(spanText)
    }

    private fun onAnimationUpdate(animator: ValueAnimator) {
        val scale = animator.animatedValue as Float
        binding.btnShare.scaleX = scale
        binding.btnShare.scaleY = scale
    }

    private fun startAnimator() {
        animator?.start()
    }

    /**
     * * 回到首页
     */
    private fun onHomeClick(view: View) {
        val intent = Intent(requireContext(), HomeActivity::class.java)
        // Clear-top brings an existing home activity forward and closes the activities above it.
        // This screen is then finished as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("key_back_home_from", 1000)
        startActivity(intent)
        requireActivity().finish()
        viewModel.track("c000_save_click", "2")

    }

    /**
     * * 保存按钮点击
     */
    private fun onSaveClick(view: View) {

        shareVideo()
        viewModel.track("c000_save_click", "1")
    }

    /**
     * * 分享视频
     */
    private fun shareVideo() {
        val exportPath = viewModel.exportInfo.exportVideoPath
        val fileUri = FileUris.getFileUri(requireContext(), exportPath)
        val intent = Intent(Intent.ACTION_SEND)
        // The chosen app gets read and write access to the shared Uri. The new-task flag lets it
        // start in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(Intent.EXTRA_STREAM, fileUri)
        intent.setType("video/*")
        startActivity(Intent.createChooser(intent, "分享视频至..."))
        logDebug(this, "ShareInfo", "share uri:$fileUri")
    }

    private fun copyToClipboard() {
        val myTag = getString(R.string.video_share_mid_str)
        val myClipboard: ClipboardManager = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The tag serves as both the clip label and its plain-text content, and it replaces the
        // current primary clip.
        val clip = ClipData.newPlainText(myTag, myTag)
        myClipboard.setPrimaryClip(clip)
    }
}
