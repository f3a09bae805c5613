/*
 * Runs the gallery for face-swap templates, wrapping the base gallery view in a SwapFaceLayout
 * that collects one face per picked image. The template's multi-face material loads off the main
 * thread and is applied to the layout on the main thread. Picked images go first through a
 * SwapFaceInterceptor bound to the layout, and each error-free response adds faces to it. The next
 * button reports analytics and, when a face is set, opens the template preview with the chosen
 * images. swapFaceLayout is assigned in onCreateView, so any code that reads it before that point
 * fails as an uninitialized lateinit.
 */
package com.video.ritmo.ui.gallery.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.video.ritmo.model.repository.MultiFaceRepository
import com.video.ritmo.ui.gallery.GalleryIntentDataWrapper
import com.video.ritmo.ui.gallery.swap.SwapFaceLayout
import com.video.ritmo.ui.template.entity.TemplateInput
import com.video.ritmo.ui.template.page.TemplatePreviewActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.LazyThreadSafetyMode
import app.analytics.Analytics
import events.AnalyticsEvent
import app.gallery.face.GalleryInterceptor
import app.gallery.face.GalleryResponse
import app.gallery.face.SwapFaceInterceptor
import result.ApiResult

class SwapFaceGalleryFragment: GalleryFragment() {

    private lateinit var swapFaceLayout: SwapFaceLayout

    /**
     * Created on first use without locking; requireContext means that first use must come after
     * the fragment is attached.
     */
    private val multiFaceRepository by lazy(LazyThreadSafetyMode.NONE) {
        MultiFaceRepository(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base gallery view becomes a child of the swap layout, and the swap layout is
        // returned as the fragment's root.
        val content = super.onCreateView(inflater, container, savedInstanceState)
        swapFaceLayout = SwapFaceLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            attachContent(content)
        }
        return swapFaceLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without intent data, neither the material load nor the next-button listener is set up.
        val dataWrapper = viewModel.intentData ?: return
        lifecycleScope.launch(Dispatchers.Default) {
            // Only Success results update the layout; any other result is ignored.
            multiFaceRepository.getMultiFaceMaterial(dataWrapper.detailResp.material).collect { result ->
                if (result is ApiResult.Success) {
                    withContext(Dispatchers.Main) {
                        swapFaceLayout.applyMaterial(result.data)
                        swapFaceLayout.resourceId = dataWrapper.detailResp.id.toString()
                    }
                }
            }
        }
        swapFaceLayout.nextButton.setOnClickListener {
            // An alpha other than 1 marks the button as disabled, so the tap is dropped before any
            // analytics are sent.
            if (it.alpha != 1f) {
                return@setOnClickListener
            }
            val event = AnalyticsEvent()
            event.setEventId("c000_album_character")
            event.setAction("3")
            event.setResourceId(dataWrapper.detailResp.id.toString())
            Analytics.report(event)

            // With no face chosen, the tap only reports the two analytics events.
            if (swapFaceLayout.faceData.hasFace()) {
                val input = TemplateInput()
                input.sourceId = dataWrapper.detailResp.function
                input.title = dataWrapper.detailResp.material
                input.mode = dataWrapper.detailDesResp.facenum
                // videoUris gets one entry per callback, null when content is null, which keeps
                // positions aligned; faceDataMap only gets non-null entries.
                swapFaceLayout.faceData.forEachFace { _, content ->
                    input.videoUris.add(content?.image)
                    if (content != null) {
                        input.faceDataMap[content.image] = content.faceData
                    }
                }
                previewLauncher.launch(TemplatePreviewActivity.createIntent(requireContext(), input))
            }

            val event1 = AnalyticsEvent()
            event1.setEventId("c000_album_character")
            event1.setAction("1")
            Analytics.report(event1)
        }
    }

    /**
     * Forces the front camera for this gallery.
     */
    override fun isFrontCamera(): Boolean = true

    override fun createInterceptors(data: GalleryIntentDataWrapper): List<GalleryInterceptor> {
        val interceptors = ArrayList(super.createInterceptors(data))
        // Index 0 makes the swap interceptor run before the interceptors from the base class.
        interceptors.add(0, SwapFaceInterceptor(swapFaceLayout))
        return interceptors
    }

    override fun onInterceptorResponse(response: GalleryResponse) {
        super.onInterceptorResponse(response)
        // A failed response adds nothing; in an error-free one, each URI contributes at most its
        // first face, and a null mapper is skipped.
        if (response.errorMsg == null) {
            response.request.faceMapper?.forEach { (uri, faces) ->
                faces.firstOrNull()?.let { swapFaceLayout.addFace(uri, it) }
            }
        }
    }

    // The preview result needs no further handling here.
    private val previewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.resultCode
    }
}
