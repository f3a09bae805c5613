/*
 * Shows a face slot: a small round switcher image at the top-left, a larger circle offset from it,
 * and a reselect icon in the bottom-right corner that is visible once a face is set. The circle
 * shows a cropped face from a loaded bitmap or, when empty, an add icon with a caption.
 * setSelectedImage loads the bitmap through Glide into selectedBitmap and faceRect, onLayout sizes
 * circleBounds and clipPath, and onDraw combines them. The outline colours of the circle and
 * switcher depend on both the checked flag and whether an image is present, and setCheck
 * recomputes them.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.video.ritmo.R
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.layoutAt
import com.video.ritmo.base.utils.measureExactly
import com.video.ritmo.base.utils.setInvisible
import com.video.ritmo.base.utils.setVisible
import com.video.ritmo.base.widgets.CustomViewGroup
import app.face2.FaceInfoList

class SwapFaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomViewGroup(context, attrs, defStyleAttr) {

    private var selectedBitmap: Bitmap? = null
    private var checked = false
    /**
     * One stroke width is shared by the circle outline and the switcher's round border.
     */
    private val borderWidth = dpToPx(2.5f)
    private val defaultBorderColor = Color.parseColor("#FF565656")
    private val checkedBorderColor = Color.parseColor("#FFF7F800")
    private val imageBorderColor = Color.WHITE
    private val circlePadding = dpToPx(11.0f).toInt()
    /**
     * Face region in bitmap pixels, filled when a load finishes and squared in place while
     * drawing.
     */
    private val faceRect = Rect()
    /**
     * Destination of the face crop, set in onLayout; clipPath is the circle inscribed in it.
     */
    private val circleBounds = Rect()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
        color = defaultBorderColor
    }
    private val clipPath = Path()
    private val addDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_add)
    private val addWord = context.getString(R.string.gallery_add)
    private val addWordPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = dpToPx(12f)
    }
    private val switcherView = RoundImageView(this.context).apply {
        type = 0
        borderWidth = this@SwapFaceView.borderWidth
        borderColor = defaultBorderColor
    }.also { view ->
        addView(view)
        // The switcher is a fixed 48dp square whatever the parent's specs, placed at the top-left
        // corner.
        measureListeners.add(CustomViewGroup.OnMeasureListener { _, _ ->
            val size = dpToPx(48.0f).toInt()
            view.measureExactly(size, size)
        })
        layoutListeners.add(CustomViewGroup.OnLayoutListener { _, _, _, _, _ ->
            view.layoutAt(0, 0)
        })
    }

    private val reselectView = WordImageView(this.context).apply {
        setImageResource(R.drawable.ic_reselect)
        word = context.getString(R.string.gallery_reselect)
        setInvisible()
    }.also { view ->
        addView(view)
        measureListeners.add(CustomViewGroup.OnMeasureListener { _, _ ->
            val size = dpToPx(29.0f).toInt()
            view.measureExactly(size, size)
        })
        layoutListeners.add(CustomViewGroup.OnLayoutListener { _, _, _, _, _ ->
            view.layoutAt(width - view.measuredWidth, height - view.measuredHeight)
        })
    }
    val isChecked: Boolean
        get() {
            return checked
        }

    val hasImage: Boolean
        get() {
            return selectedBitmap != null
        }

    override fun onDraw(canvas: Canvas) {
        (selectedBitmap)?.apply {
            // Grow the face rect along its shorter side so it becomes square
            if (faceRect.width() > faceRect.height()) {
                // A 120x80 rect gives padding 20, so it becomes 120x120 around the same centre;
                // because the rect is changed in place, later draws find a padding of 0 and leave
                // it as is.
                val padding = (faceRect.width() - faceRect.height()) / 2
                faceRect.top -= padding
                faceRect.bottom += padding
            } else {
                val padding = (faceRect.height() - faceRect.width()) / 2
                faceRect.left -= padding
                faceRect.right += padding
            }
            canvas?.save()
            // Clipping to the circle turns the square crop round; save and restore keep the clip
            // off the outline and children drawn afterwards.
            canvas?.clipPath(clipPath)
            canvas?.drawBitmap(this, faceRect, circleBounds, null)
            canvas?.restore()
        }
        // The add icon, with its word under it, only shows while no face image is set.
        if (selectedBitmap == null) {
            addDrawable?.apply {
                canvas?.apply {
                    draw(this)
                }
                // The caption's baseline sits 1.2 text sizes below the icon's bottom, centred
                // under the icon.
                canvas.drawText(addWord, bounds.exactCenterX(), bounds.bottom + addWordPaint.textSize * 1.2f, addWordPaint)
            }
        }
        // The outline is stroked on the same circle path after the image, so it covers the clipped
        // edge.
        canvas?.drawPath(clipPath, borderPaint)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // circleBounds starts at circlePadding minus this width on the left and top and ends this
        // width short of the right and bottom. A 100px square view with a 5px border and 22px
        // padding gives (17, 17, 95, 95), a 78px circle centred at (56, 56).
        val halfBorderWidth = borderWidth.toInt()
        circleBounds.set(circlePadding - halfBorderWidth, circlePadding - halfBorderWidth, width - halfBorderWidth, height - halfBorderWidth)
        clipPath.apply {
            reset()
            addCircle(circleBounds.exactCenterX(), circleBounds.exactCenterY(), circleBounds.width() * 0.5f, Path.Direction.CW)
        }
        addDrawable?.apply {
            bounds?.apply {
                // The add icon is a centred square: for a 78px circle, padding is 17 and scale is
                // (78 - 17) / 2 = 30, so the icon bounds become (47, 47, 65, 65), 18px wide.
                val padding = (circleBounds.width() * 0.22f).toInt()
                val scale = (circleBounds.width() - padding) / 2
                set(circleBounds.left + scale, circleBounds.top + scale, circleBounds.right - scale, circleBounds.bottom - scale)
            }
        }
    }

    /**
     * When checked with an image, both outlines use the checked colour; when checked without one,
     * only the switcher does and the circle keeps the default colour. When unchecked, both are
     * white if an image is set and the default colour otherwise.
     */
    fun setCheck(check: Boolean) {
        checked = check
        if (check) {
            switcherView.borderColor = checkedBorderColor
            if (hasImage) {
                borderPaint.color = checkedBorderColor
            } else {
                borderPaint.color = defaultBorderColor
            }
        } else if (!hasImage) {
            switcherView.borderColor = defaultBorderColor
            borderPaint.color = defaultBorderColor
        } else {
            switcherView.borderColor = imageBorderColor
            borderPaint.color = imageBorderColor
        }
        postInvalidate()
    }

    fun setSelectedImage(faceInfo: FaceInfoList.FaceInfo?) {
        if (faceInfo == null) {
            selectedBitmap = null
            // Clearing with this view cancels a pending load aimed at it; setCheck is reapplied so
            // the outlines take the no-image colours for the current checked state.
            Glide.with(context).clear(this)
            reselectView.setInvisible()
            setCheck(checked)
            postInvalidate()
            return
        }
        // The target is tied to this view, so a later load or clear for it replaces this request.
        Glide.with(context).asBitmap().load(faceInfo.image).into(object : CustomViewTarget<SwapFaceView, Bitmap>(this) {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                selectedBitmap = null
                reselectView.setInvisible()
                postInvalidate()
            }

            override fun onResourceCleared(placeholder: Drawable?) {
                selectedBitmap = null
                postInvalidate()
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                selectedBitmap = resource
                // The face data's rect is scaled using the loaded bitmap's width and height before
                // being copied into faceRect.
                val rect = faceInfo.faceData.rect.scale(resource.width, resource.height)
                faceRect.set(rect.left, rect.top, rect.right, rect.bottom)
                reselectView.setVisible()
                // A new face always starts unchecked, which, with an image now present, makes both
                // outlines white.
                setCheck(false)
                postInvalidate()
            }
        })
    }

    fun setSwitcherImage(path: String) {
        // The switcher image loads separately from the face bitmap and has no effect on hasImage.
        Glide.with(context).load(path).into(switcherView)
    }
}
