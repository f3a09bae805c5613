/*
 * Draws an image view's content clipped to a circle or to a rectangle with selected rounded
 * corners, and can stroke a circular border over it. Each public property stores its value and
 * invalidates, so onDraw rebuilds the clip shape from current state on every frame. onDraw fills
 * clipPath, and contentRect in the drawable-attached cases. It then renders the image into an
 * offscreen layer and masks it with an xfermode whose mode and mask path depend on the API level.
 * With type -1 or no drawable it draws as a plain image view.
 */
package com.video.ritmo.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import com.video.ritmo.R

class RoundImageView : AppCompatImageView {

    companion object{
        /**
         * Values accepted by type besides -1, which turns clipping off; the setter rejects
         * anything outside -1..TYPE_ROUND_RECT and keeps the old value.
         */
        const val TYPE_CIRCLE = 0
        const val TYPE_ROUND_RECT = 1
        private const val TAG = "RoundImageView"

        /**
         * Each corner flag sits in its own 4-bit group (1, 16, 256, 4096), so ALL_CORNERS is 4369
         * and flags can be combined with or.
         */
        const val CORNER_TOP_LEFT = 1 shl 0
        const val CORNER_TOP_RIGHT = 1 shl 4
        const val CORNER_BOTTOM_LEFT = 1 shl 8
        const val CORNER_BOTTOM_RIGHT = 1 shl 12
        const val ALL_CORNERS = CORNER_TOP_LEFT or CORNER_TOP_RIGHT or CORNER_BOTTOM_LEFT or CORNER_BOTTOM_RIGHT

        /**
         * Returns the view's cornerSize only when every bit of flag is set in cornerPos, else 0,
         * so an unselected corner stays square.
         */
        private fun cornerSizeFor(view: RoundImageView, flag: Int): Float{
            return if ((view.cornerPos and flag) == flag){
                view.cornerSize
            } else{
                0.0f
            }
        }
    }

    var cornerSize: Float = 0f
        set(value) {
            // Negative values are logged and ignored, keeping the previous size; zero is accepted.
            if (value < 0) {
                Log.e(TAG, "corner size must > 0")
                return
            }
            field = value
            invalidate()
        }
    var borderWidth: Float = 0f
        set(value) {
            field = value
            invalidate()
        }
    var type: Int = -1
        set(value) {
            if (value < -1 || value > TYPE_ROUND_RECT) {
                Log.e(TAG, "type not found!")
                return
            }
            field = value
            invalidate()
        }

    /**
     * When true the shape follows the drawable's bounds as placed by imageMatrix; when false it
     * follows the view's own width and height.
     */
    var attachToDrawable = true
        set(value) {
            field = value
            invalidate()
        }

    var cornerPos = ALL_CORNERS
        set(value) {
            field = value
            invalidate()
        }

    var borderColor = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    /**
     * Holds an x and a y radius for each of the four corners, refilled by updateRadii before every
     * round-rect draw.
     */
    private val cornerRadii = FloatArray(8){0f}

    private var clipPath: Path = Path()
    private var contentRect: RectF = RectF()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Values go through the property setters, so the same range checks apply to XML input; the
        // TypedArray is recycled once read.
        context.obtainStyledAttributes(attrs, R.styleable.RoundImageView).also {
            type = it.getInt(R.styleable.RoundImageView_type, -1)
            attachToDrawable = it.getBoolean(R.styleable.RoundImageView_attachToDrawable, true)
            cornerPos = it.getInt(R.styleable.RoundImageView_corner, ALL_CORNERS)
            cornerSize = it.getDimension(R.styleable.RoundImageView_corner_size, 8f)
        }.recycle()
    }

    /**
     * Fills the eight radius values addRoundRect expects, writing the same value for the x and y
     * radius of each flagged corner.
     */
    private fun updateRadii() {
        cornerRadii[0] = cornerSizeFor(this, CORNER_TOP_LEFT)
        cornerRadii[1] = cornerSizeFor(this, CORNER_TOP_LEFT)

        cornerRadii[2] = cornerSizeFor(this, CORNER_TOP_RIGHT)
        cornerRadii[3] = cornerSizeFor(this, CORNER_TOP_RIGHT)

        cornerRadii[4] = cornerSizeFor(this, CORNER_BOTTOM_LEFT)
        cornerRadii[5] = cornerSizeFor(this, CORNER_BOTTOM_LEFT)

        cornerRadii[6] = cornerSizeFor(this, CORNER_BOTTOM_RIGHT)
        cornerRadii[7] = cornerSizeFor(this, CORNER_BOTTOM_RIGHT)
    }

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)


    /**
     * Up to API 27 the clip shape itself is drawn with DST_IN, keeping image pixels only under it;
     * later levels draw the area outside the shape with DST_OUT, erasing those pixels instead.
     */
    private val xfermode = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1)
                PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        else
            PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

    private val maskPath = Path()
    override fun onDraw(canvas: Canvas) {
        if (type == -1 || drawable == null){
            super.onDraw(canvas)
            return
        }
        // Both paths are reset because addCircle, addRoundRect and addRect append to whatever a
        // path already holds.
        clipPath.reset()
        maskPath.reset()
        var cx = 0f
        var cy = 0f
        var r = 0f
        when(type){
            TYPE_CIRCLE -> {
                if (attachToDrawable){
                    // Drawable bounds are in drawable space; mapping them through imageMatrix
                    // gives where the image actually sits in the view, e.g. a mapped 200x100 rect
                    // yields r = 50 at its centre.
                    val maskRect = drawable.bounds
                    contentRect.set(maskRect)
                    imageMatrix.mapRect(contentRect)

                    r = contentRect.width().coerceAtMost(contentRect.height()) * 0.5f
                    cx = contentRect.centerX()
                    cy = contentRect.centerY()
                    clipPath.addCircle(cx, cy, r, Path.Direction.CW)
                }
                else{
                    // The radius here is a quarter of the shorter side: a 200x100 view gives w =
                    // 100, h = 50 and r = 25, centred in the view.
                    val w = (width shr 1)
                    val h = (height shr 1)
                    r = w.coerceAtMost(h) * 0.5f
                    cx = width * 0.5f
                    cy = height * 0.5f
                    clipPath.addCircle(cx, cy, r, Path.Direction.CCW)
                }
            }
            TYPE_ROUND_RECT -> {
                if (attachToDrawable) {
                    val maskRect = drawable.bounds
                    contentRect.set(maskRect)
                    imageMatrix.mapRect(contentRect)
                }
                else {
                    contentRect.set(0f, 0f, width.toFloat(), height.toFloat())
                }
                updateRadii()
                clipPath.addRoundRect(contentRect, cornerRadii, Path.Direction.CCW)
            }
        }
        // The layer isolates the image so the xfermode below only alters pixels drawn by
        // super.onDraw, not what lies under the view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas?.saveLayer(contentRect, null)
            canvas?.save()
        } else {
            canvas?.saveLayer(contentRect, null, Canvas.ALL_SAVE_FLAG)
        }
        super.onDraw(canvas)
        maskPaint.xfermode = xfermode
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            // The mask is contentRect minus the clip shape, so only pixels outside the shape are
            // removed.
            maskPath.addRect(contentRect, Path.Direction.CCW)
            maskPath.op(clipPath, Path.Op.DIFFERENCE)

            canvas?.drawPath(maskPath, maskPaint)
        } else {
            canvas?.drawPath(clipPath, maskPaint)
        }
        // Cleared so the shared paint does not carry the mode into later draws; restore then
        // composites the masked layer onto the canvas.
        maskPaint.xfermode = null
        canvas?.restore()

        // The stroke is centred on its path, so drawing at r - borderWidth/2 keeps it inside the
        // circle: r = 50 and width 4 give a ring from 46 to 50.
        if (borderWidth > 0) {
            borderPaint.color = borderColor
            borderPaint.strokeWidth = borderWidth
            canvas?.drawCircle(cx, cy, r - borderWidth / 2, borderPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Gives contentRect the full view bounds, which the layer and mask use when the shape is
        // not tied to the drawable.
        contentRect.set(0f, 0f, width.toFloat(), height.toFloat())
    }

}
