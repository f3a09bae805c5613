/*
 * Plays the exported video in the share screen's preview pane and hands its player core to the
 * progress fragment, so that fragment can follow playback. It reads the video path from the
 * activity-scoped view model, which the activity fills before adding fragments. It casts its host
 * to the share activity in onAttach, so it can only live inside that activity.
 */
package com.video.ritmo.ui.export

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.databinding.FragmentTemplateExportPreviewBinding
import com.video.ritmo.ui.template.page.VideoProgressFragment
import java.io.File

/**
 * * 导出之后的，视频预览页面
 */
class TemplateExportPreviewFragment : BaseFragment() {
    lateinit var parentActivity: TemplateShareActivity
    lateinit var binding: FragmentTemplateExportPreviewBinding
    private val viewModel by activityViewModels<TemplateShareViewModel>()


    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentActivity = context as TemplateShareActivity

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTemplateExportPreviewBinding.inflate(inflater, container, false)
        val exportInfo = viewModel.exportInfo
        // The export path is a plain local file path, so a file Uri is built from it directly.
        val videoUri = Uri.fromFile(File(exportInfo.exportVideoPath))
        binding.videoView.setVideoSource(videoUri)
        binding.videoView.play()
        attachPlayerToProgress()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released in onDestroy rather than onDestroyView, so it lives until the
        // fragment itself is destroyed.
        binding.videoView.release()
    }

    override fun onPause() {
        super.onPause()
        binding.videoView.pause()
    }

    /**
     * * 将当前预览的player 同步到进度条中， 进度条可以监听到播放器播放进度
     */
    private fun attachPlayerToProgress() {
        val manager = parentActivity.supportFragmentManager
        var progressFragment: VideoProgressFragment? = null
        // If more than one progress fragment is listed, the last one wins. If none is found, the
        // exception below is thrown.
        manager.fragments.forEach {
            if (it is VideoProgressFragment) {
                progressFragment = it
            }
        }
        progressFragment?.apply {
            attachPlayer(binding.videoView.playerCore)
        } ?: throw RuntimeException("ProgressFragment is not found!")

    }


}
