/*
 * Builds a rounded card that stacks a full-size FrameRenderView, exposed as a PlaybackListener,
 * under a caption text view. The caption sits on a semi-transparent gradient. It is measured to
 * the card's width and at most the card's height, then pinned to the bottom edge during layout,
 * overriding where the CardView placed it. Holders reach both children through the getters,
 * driving playback through one and setting the caption text through the other.
 */
package com.video.ritmo.ui.home.category

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.video.media.frame.FrameRenderView
import com.video.ritmo.R
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.getMeasureSize
import com.video.ritmo.base.utils.makeAtMostSpec
import com.video.ritmo.base.utils.makeExactSpec
import com.video.ritmo.widgets.ThemeTextView
import app.frame.PlaybackListener

class HomeCategorySubVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    //渲染播放器
    private val videoView: PlaybackListener
    private val title: ThemeTextView

    init {
        videoView = FrameRenderView(context).also {
            it.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            addView(it)
        }
        //底部文字提示
        title = ThemeTextView(context)
        title.setTextSize(11.0f)
        title.setTextColor(Color.WHITE)
        title.setPadding(
            8f.dpToPx().toInt(),
            3f.dpToPx().toInt(),
            0,
            7f.dpToPx().toInt()
        )
        // The gradient drawable gets an alpha of 0.4 * 255 = 102. If the resource lookup returns
        // null, the caption has no background.
        title.background =
            ResourcesCompat.getDrawable(title.resources, R.drawable.bg_gradient_transparent_black, null)?.apply {
                alpha = (0.4f * 255).toInt()
            }
        addView(title)

        //设置外观
        radius = 8f.dpToPx()
        // With zero elevation and a dark fill, the card looks flat; only the 8dp corner radius
        // sets it apart.
        setCardElevation(0f)
        setCardBackgroundColor(ContextCompat.getColor(context, R.color.activity_background_black))
    }

    fun getCoverVideoView(): PlaybackListener = videoView

    fun getTitle(): ThemeTextView = title

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The superclass places the caption at the top. Here it is laid out again so that its
        // bottom meets the card's bottom: with a height of 300 and a caption of 40, it spans 260
        // to 300.
        super.onLayout(changed, left, top, right, bottom)
        //把字幕固定放在底部
        title.layout(0, height - title.measuredHeight, width, height)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The caption is measured a second time after the superclass: exact width from the
        // incoming width spec, and at most the incoming height. That size is what onLayout uses to
        // place it.
        title.measure(
            widthMeasureSpec.getMeasureSize().makeExactSpec(),
            heightMeasureSpec.getMeasureSize().makeAtMostSpec()
        )
    }

}
