/*
 * Runs the clip-trimming screen. onCreate reads the video URI and template input from the extras
 * that startActivity writes and stores them in the shared view model. It then adds the progress,
 * preview and adjust fragments and observes the export result. The next button hands off to the
 * adjust fragment's applyClip, which starts the export. handleResult shows a processing dialog for
 * status 1. Status 2 swaps the exported file into the template and opens the template preview, and
 * status 3 shows a failure toast so the user can pick again.
 */
package com.video.ritmo.ui.videoclip

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import app.analytics.Analytics
import app.dialog.NoopDialogCallback
import app.dialog.ProcessingDialog
import app.media.ClickUtils
import app.result.StatusResult
import app.thumbnail.ResourceReleaser
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.base.mock.MockPage
import com.video.ritmo.databinding.ActivityVideoClipBinding
import com.video.ritmo.ui.template.dialog.SimpleDialogView
import com.video.ritmo.ui.template.entity.TemplateInput
import com.video.ritmo.ui.template.page.TemplatePreviewActivity
import com.video.ritmo.ui.template.page.VideoProgressFragment
import java.io.File

@MockPage(singleton = true, interceptor = NoopDialogCallback::class)
class VideoClipActivity : BaseActivity() {

    companion object {

        /**
         * The two extra keys must match the ones onCreate reads. Both values are passed as
         * Parcelable extras.
         */
        fun startActivity(context: Context, videoUri: Uri, templateInput: TemplateInput) {
            val intent = Intent(context, VideoClipActivity::class.java)
            intent.putExtra("key_clip_video_uri", videoUri)
            intent.putExtra("key_template_input", templateInput)
            context.startActivity(intent)
        }
    }

    /**
     * Lazy, so the dialog is only built when the first export status arrives.
     */
    private val loadingDialog: SimpleDialogView by lazy { ProcessingDialog(this) }
    /**
     * Shared with the fragments through activityViewModels, so all of them see the same URI,
     * template input and export result.
     */
    private val viewModel by viewModels<VideoClipViewModel>()
    lateinit var binding: ActivityVideoClipBinding

    /**
     * Rapid repeat taps return before tracking, so one tap sends at most one export request. If no
     * adjust fragment is found under its tag, the click does nothing.
     */
    private fun onNextClick(view: View) {
        if (ClickUtils.isRapidClick()) {
            return
        }
        Analytics.track("c000_album_cartonclip_click")
        val fragment = supportFragmentManager.findFragmentByTag(VideoClipAdjustFragment.TAG)
        (fragment as? VideoClipAdjustFragment)?.applyClip()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * react to the clip export state.
     */
    private fun handleResult(result: StatusResult<File>) {
        // Codes other than 1, 2 and 3 are ignored, and the dialog stays as it was.
        when (result.code) {
            1 -> loadingDialog.showInDecor()

            2 -> {
                loadingDialog.hide()
                // Clearing first leaves the exported file as the only media the template preview
                // uploads. The success result must carry a file, or the non-null assertion throws.
                viewModel.templateInput.imageUris.clear()
                viewModel.templateInput.imageUris.add(Uri.fromFile(result.data!!))
                TemplatePreviewActivity.startActivity(this, viewModel.templateInput)
                // Finishing after the launch means pressing back from the preview does not return
                // to this screen.
                finish()
            }
            3 -> {
                loadingDialog.hide()
                Toast.makeText(this, "视频裁剪失败, 请重新选择", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupViews() {
        //view initialize
        addFragment(R.id.fl_progress, VideoProgressFragment.newClipInstance())
        addFragment(R.id.fl_video_review, VideoClipPreviewFragment())
        addFragment(R.id.fl_video_clip, VideoClipAdjustFragment())
        //register button click listener
        binding.tvNext.setOnClickListener { onNextClick(it) }
        binding.viewBack.setOnClickListener { onBackClick(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVideoClipBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val videoUri: Uri? = intent.getParcelableExtra("key_clip_video_uri")
        val templateInput: TemplateInput? = intent.getParcelableExtra("key_template_input")
        // A missing video closes the screen with a toast, while a missing template input throws.
        // The return stops setup, so a finishing activity adds no fragments.
        if (videoUri == null) {
            Toast.makeText(this, "无效视频!", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        if (templateInput == null) {
            throw IllegalStateException("template is null!")
        }
        // Stored before setupViews, so the shared view model holds both values before any fragment
        // added there can read them.
        viewModel.videoUri = videoUri
        viewModel.templateInput = templateInput
        //setup view
        setupViews()
        //observe clip result
        observeResult()
        //page track
        Analytics.track("f000_album_cartonclip_show")
    }

    override fun onDestroy() {
        super.onDestroy()
        ResourceReleaser.release()
    }

    private fun observeResult() {
        // With the activity as owner, results are delivered only while the activity is at least
        // started.
        viewModel.exportLiveData.observe(this) { handleResult(it) }
    }
}
