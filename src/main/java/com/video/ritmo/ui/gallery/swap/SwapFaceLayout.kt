/*
 * Stacks a content view above a fixed-height bottom panel with two face slots, and collects one
 * chosen face per slot. attachContent adds both views and wires the panel through bindViews, so it
 * must run before addFace or applyMaterial touch the lateinit views. Picks land in whichever slot
 * is checked and are stored in faceData at index 0 or 1, which the swap button exchanges.
 */
package com.video.ritmo.ui.gallery.swap

import app.analytics.Analytics
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.video.ritmo.R
import com.video.ritmo.base.utils.layoutAt
import com.video.ritmo.base.utils.measureExactly
import com.video.ritmo.base.widgets.CustomViewGroup
import com.video.ritmo.model.repository.MultiFaceRepository
import com.video.ritmo.tensor.face.bean.FaceData
import com.video.ritmo.widgets.SwapFaceView
import com.video.ritmo.widgets.ThemeButton
import kotlin.LazyThreadSafetyMode
import app.face2.FaceInfoList
import events.AnalyticsEvent

class SwapFaceLayout(context: Context, attr: AttributeSet?, defStyle: Int) :
    CustomViewGroup(context, attr, defStyle) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    /**
     * Index 0 backs firstSwapFace and index 1 backs secondSwapFace, matching setFace and the swap
     * listener.
     */
    val faceData: FaceInfoList = FaceInfoList()

    /**
     * Read once, on the first measure. NONE skips locking, so it must only be read on the UI
     * thread.
     */
    private val bottomLayoutHeight by lazy(mode = LazyThreadSafetyMode.NONE) {
        context.resources.getDimension(R.dimen.change_702px).toInt()
    }

    /**
     * Reading any of these before bindViews has run throws UninitializedPropertyAccessException.
     */
    lateinit var firstSwapFace: SwapFaceView
    lateinit var secondSwapFace: SwapFaceView
    lateinit var nextButton: ThemeButton
    lateinit var swapButton: ImageView

    /**
     * Sent as the content id with slot-tap analytics events and stays empty unless a caller sets
     * it.
     */
    var resourceId: String = ""

    /**
     * With a 2000 px tall layout and a 700 px panel, the content gets 1300 px and the panel starts
     * at 1300. Each call adds another pair of views and listeners.
     */
    fun attachContent(recyclerView: View) {
        addView(recyclerView)
        measureListeners.add { _, _ ->
            recyclerView.measureExactly(
                measuredWidth,
                measuredHeight - bottomLayoutHeight
            )
        }
        layoutListeners.add { _, _, _, _, _ ->
            recyclerView.layoutAt(0, 0)
        }

        // With a null parent, the panel's root layout params are not applied, so its size comes
        // only from the listeners below.
        val bottomLayout = LayoutInflater.from(context).inflate(R.layout.layout_swap_face, null, false)
        bindViews(bottomLayout)

        addView(bottomLayout)
        measureListeners.add { _, _ ->
            bottomLayout.measureExactly(measuredWidth, bottomLayoutHeight)
        }
        layoutListeners.add { _, _, _, _, _ ->
            bottomLayout.layoutAt(0, recyclerView.bottom)
        }
    }

    fun bindViews(view: View) {
        firstSwapFace = view.requireViewById<SwapFaceView>(R.id.swap_face_first)
        secondSwapFace = view.requireViewById<SwapFaceView>(R.id.swap_face_second)
        nextButton = view.requireViewById<ThemeButton>(R.id.btn_next)
        swapButton = view.requireViewById<ImageView>(R.id.iv_swap)

        // defaultSelected
        firstSwapFace.setCheck(true)

        // A tap makes this slot the only target of the next addFace.
        firstSwapFace.setOnClickListener {
            firstSwapFace.setCheck(true)
            secondSwapFace.setCheck(false)

            AnalyticsEvent().apply {
                setEventName("c000_album_character")
                setAction("1")
                setContentId(resourceId)
            }.let { Analytics.track(it) }
        }

        secondSwapFace.setOnClickListener {
            firstSwapFace.setCheck(false)
            secondSwapFace.setCheck(true)
            AnalyticsEvent().apply {
                setEventName("c000_album_character")
                setAction("1")
                setContentId(resourceId)
            }.let { Analytics.track(it) }
        }

        swapButton.setOnClickListener {
            // The listener returns only when both slots are empty. With one face, the swap moves
            // it to the other slot.
            if (faceData.lastFace() == null && faceData.secondFace() == null) {
                return@setOnClickListener
            }
            faceData.swapFaces(0, 1)

            firstSwapFace.setSelectedImage(faceData.lastFace())
            secondSwapFace.setSelectedImage(faceData.secondFace())

            // A slot left empty by the swap is checked so the next pick fills it. The other slot's
            // check is left unchanged.
            if (faceData.lastFace() == null) {
                firstSwapFace.setCheck(true)
            }

            if (faceData.secondFace() == null) {
                secondSwapFace.setCheck(true)
            }

            AnalyticsEvent().apply {
                setEventName("c000_album_character")
                setAction("2")
            }.let { Analytics.track(it) }
        }
    }

    /**
     * Only the first two images are used. A third item returns from the whole function.
     */
    fun applyMaterial(material: MultiFaceRepository.MultiSwapFaceMaterialData) {
        material.imageList.forEachIndexed { index, imageItem: MultiFaceRepository.MultiSwapFaceImageData ->
            when(index) {
                0 ->
                    firstSwapFace.setSwitcherImage(imageItem.localImagePath)
                1 ->
                    secondSwapFace.setSwitcherImage(imageItem.localImagePath)
                else -> return
            }
        }
    }

    fun addFace(image: Uri, face: FaceData) {
        // An alpha below 1 means no face has been added yet, so both buttons fade in once.
        if (nextButton.alpha < 1f) {
            nextButton.animate().alpha(1f).start()
            swapButton.animate().alpha(1f).start()
        }

        // The first slot wins if both are checked. When slot 1 is still empty, the check moves
        // there, so the second pick fills it.
        if (firstSwapFace.isChecked) {
            val info = FaceInfoList.FaceInfo(image, face)
            faceData.setFace(0, info)
            firstSwapFace.setSelectedImage(info)

            if (!secondSwapFace.hasImage) {
                firstSwapFace.setCheck(false)
                secondSwapFace.setCheck(true)
            }

        } else if (secondSwapFace.isChecked) {
            val info = FaceInfoList.FaceInfo(image, face)
            faceData.setFace(1, info)
            secondSwapFace.setSelectedImage(info)

            // Clearing both checks makes later addFace calls do nothing until the user taps a
            // slot.
            firstSwapFace.setCheck(false)
            secondSwapFace.setCheck(false)
        }
    }
}
