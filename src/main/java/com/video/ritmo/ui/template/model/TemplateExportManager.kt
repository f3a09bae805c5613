/*
 * Exports the selected template result as a video. It picks the resource and may divert to a
 * payment screen instead. Otherwise TemplateEffectGenerator runs, VideoComposer writes the
 * generated video to a cache file, and a background pool saves that file to the gallery and stores
 * the outcome for one-time pickup. Progress goes through
 * TemplateStateViewModel.composeStateLiveData: COMPOSING is set first, composer phases other than
 * SUCCESS are forwarded, and SUCCESS is posted only after exportInfo is filled. Both view models
 * come from the host activity's ViewModelProvider, so fragments of that activity share the same
 * state.
 */
package com.video.ritmo.ui.template.model

import android.net.Uri
import android.os.AsyncTask
import androidx.lifecycle.ViewModelProvider
import app.context.getApplication
import app.billing.PayChecker
import com.video.media.compose.ComposeState
import com.video.media.compose.VideoComposer
import com.video.ritmo.libhttp.http.bean.body.GeniusResourceResp
import com.video.ritmo.ui.pay.PayLaunchController
import com.video.ritmo.ui.template.TemplateEffectGenerator
import com.video.ritmo.ui.template.dialog.ErrorHandleDialog
import com.video.ritmo.ui.template.dialog.TemplateExportProgressDialog
import com.video.ritmo.ui.template.entity.VideoExportInfo
import com.video.ritmo.ui.template.page.TemplatePreviewActivity
import app.template.ComposeTask
import app.template.TemplateResource
import app.media.MediaUtils
import app.media.logDebug
import app.ads2.ResourceRewardManager
import app.support.CacheDirs
import java.io.File

class TemplateExportManager(private val activity: TemplatePreviewActivity) {
    private val dataViewModel by lazy { ViewModelProvider(activity).get(TemplateDataViewModel::class.java) }
    private val stateViewModel by lazy { ViewModelProvider(activity).get(TemplateStateViewModel::class.java) }

    /**
     * Assigned only on the pool thread in exportAsync and handed out through takeExportInfo.
     */
    var exportInfo: VideoExportInfo? = null
        private set

    /**
     * Returns true only when the payment screen was started. It returns false when the resource
     * needs no payment, is unlocked by reward, or no save input can be built, so the caller goes
     * on exporting.
     */
    fun launchPayIfNeeded(templateResource: TemplateResource): Boolean {
        val type = dataViewModel.templateInput.sourceId
        val res = templateResource.resource

        if (!PayChecker.checkResourcePayment(type, res)) {
            return false
        }

        if (ResourceRewardManager.isUnlocked(res.id)) {
            return false
        }

        val saveInput = dataViewModel.buildSaveLaunchInput(templateResource) ?: return false

        dataViewModel.isLoading = true
        PayLaunchController.startPayActivity(activity, saveInput)
        return true
    }

    /**
     * Consumes the result: a second call returns null until another export completes.
     */
    fun takeExportInfo(): VideoExportInfo? {
        val info = exportInfo
        exportInfo = null
        return info
    }

    fun startVideoCompose() {
        // The generate task's current selection wins over the last resource passed to select().
        // With neither, the error dialog is shown and nothing starts.
        val templateResource = (stateViewModel.generateTask.selection.selected)
            ?: stateViewModel.selectedResource
        if (templateResource == null) {
            ErrorHandleDialog.show(activity, 5)
            return
        }
        if (launchPayIfNeeded(templateResource)) {
            return
        }
        TemplateExportProgressDialog.show(activity)

        // Set with value= on the calling thread, so observers see COMPOSING at 0 before the
        // generator begins.
        stateViewModel.composeStateLiveData.value = ComposeState(ComposeState.Phase.COMPOSING, 0f)
        TemplateEffectGenerator(
            activity, templateResource, dataViewModel, stateViewModel.generateTask, activity, true
        ).also {
            // Error message, failure and cancel all end in the same FAILURE post. Only the result
            // callback goes on to composition.
            it.setErrorMessageCallback {
                stateViewModel.postFailure()
            }.setFailedCallback {
                stateViewModel.postFailure()
            }.setCancelCallback {
                stateViewModel.postFailure()
            }.setResultCallback {
                composeVideo(it)
            }
        }.composeStart()
    }

    /**
     * The nanoTime suffix keeps repeated exports of one resource apart, e.g. "name_123456789.mp4".
     */
    private fun createExportFile(res: TemplateResource): File {
        return File(
            CacheDirs.getExportDir(getApplication()),
            "${res.name}_${System.nanoTime()}.mp4"
        )
    }

    private fun composeVideo(d: ComposeTask) {
        val width = d.video.width
        val height = d.video.height
        val file = createExportFile(d.resource)
        val configuration = VideoComposer.Configuration(
            width, height, d.video.path, file.path, d.filter
        )
        // Start time used only for the duration log below.
        val start = System.currentTimeMillis()
        // compose video
        VideoComposer(configuration).composeAsync(object : VideoComposer.ComposeCallback {
            override fun onComposeStateChange(state: ComposeState) {
                // The composer's own SUCCESS is held back here. Success is announced by
                // exportAsync once the gallery save has produced exportInfo.
                if (state.phase != ComposeState.Phase.SUCCESS) {
                    stateViewModel.composeStateLiveData.value = state
                } else {
                    logDebug(
                        this, "TemplateExport",
                        "合成耗时:${System.currentTimeMillis() - start}ms"
                    )
                    // Float ratio, e.g. 720 by 1280 gives 0.5625. A zero height yields Infinity,
                    // or NaN if both are zero.
                    exportAsync(file, d.resource.resource, width.toFloat() / height)
                }
            }
        })
    }

    private fun exportAsync(exportFile: File, resourceBean: GeniusResourceResp, videoRatio: Float) {
        // The gallery save runs off the main thread, which is why the result is sent with
        // postValue.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            // save to gallery
            val videoUri = MediaUtils.saveVideoToGallery(
                getApplication(), exportFile.absolutePath, exportFile.name
            )
            val templateType = dataViewModel.templateInput.sourceId

            // When the gallery save returns null, a file Uri of the cache file is used, so
            // exportInfo is still produced. The path is the cache file in both branches.
            exportInfo = if (videoUri == null) {
                val uri = Uri.fromFile(exportFile)
                val path = exportFile.absolutePath
                VideoExportInfo(templateType, resourceBean, uri, path, videoRatio)
            } else {
                val path = exportFile.absolutePath
                VideoExportInfo(templateType, resourceBean, videoUri, path, videoRatio)
            }
            // exportInfo is assigned before this post, so an observer reacting to SUCCESS can call
            // takeExportInfo and find it.
            stateViewModel.composeStateLiveData.postValue(ComposeState(ComposeState.Phase.SUCCESS, 1f))
        }
    }
}
