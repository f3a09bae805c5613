/*
 * Pull-to-refresh container that acts as a nested-scrolling parent for vertical touch scrolls.
 * When the child overscrolls at its top, the layout shifts that child down through translationY.
 * On release, settle either springs the child back to zero or brings it to rest at the indicator's
 * height, plays the Lottie loading animation and calls refreshCallback once the snap ends. The
 * caller then calls finishRefresh, which moves the remembered target back to zero after a delay
 * and clears refreshing. While refreshing is true or either animator is running, isBusy stops any
 * further dragging.
 */
package com.video.ritmo.widgets

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.NestedScrollingParent3
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.measureExactly
import com.video.ritmo.base.utils.setInvisible
import com.video.ritmo.base.utils.setVisible

class RefreshLayout : FrameLayout, NestedScrollingParent3 {
    /**
     * The indicator is a square of this side, centred horizontally at the top.
     */
    private val indicatorSize = 50f.dpToPx.toInt()

    private val loadingView: LottieAnimationView
    private val parentHelper = NestedScrollingParentHelper(this)

    private val snapAnimator = ValueAnimator.ofFloat()
    private val hideAnimator = ValueAnimator.ofFloat()

    private var refreshing = false

    private var target: View? = null
    var refreshCallback: RefreshCallback? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The indicator stays invisible until a snap animation starts.
        loadingView = LottieAnimationView(getContext()).also { it.setInvisible() }.also {
            it.setCacheComposition(true)
            it.setImageAssetsFolder("lottie/loading/images")
            it.repeatMode = LottieDrawable.RESTART
            it.repeatCount = ValueAnimator.INFINITE
            it.setAnimation("lottie/loading/data.json")

            addView(it, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        (width - loadingView.measuredWidth).div(2).let {
            loadingView.layout(it, 0, it + indicatorSize, indicatorSize)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // This runs after super so the fixed square size overrides the MATCH_PARENT and
        // WRAP_CONTENT params the indicator was added with.
        loadingView.measureExactly(indicatorSize, indicatorSize)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Only vertical touch scrolls are accepted, so flings never pull the child.
        return axes == View.SCROLL_AXIS_VERTICAL && type == ViewCompat.TYPE_TOUCH
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type)
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        parentHelper.onStopNestedScroll(target, type)
        // The target is kept so that finishRefresh can move it back later.
        settle(target, type)
        this.target = target
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        /* do nothing */
    }

    /**
     * While the child is pulled down, an upward drag first reduces the pull. For example, with
     * translationY 30 and dy 50, the pull drops to 0, 30 is consumed, and the child scrolls the
     * remaining 20.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (isBusy()) return

        if (dy > 0) {
            /* TARGET 被推至顶部 */
            if (target.translationY > 0f) {
                val actualDy = if (target.translationY - dy < 0f) {
                    target.translationY
                } else {
                    dy
                }

                target.translationY -= actualDy.toFloat()

                consumed[1] = actualDy.toInt()
            }
        }
    }

    /**
     * Downward overscroll from a touch, when the child cannot scroll further up, moves the child
     * down 1:1. For example, dyUnconsumed -12 adds 12 to translationY.
     */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray) {
        /* 处理 UI 滚动事件 */
        if (dyUnconsumed < 0 && !isBusy() && !target.canScrollVertically(dyUnconsumed) && type == ViewCompat.TYPE_TOUCH) {
            target.translationY -= dyUnconsumed

            consumed[1] = dyUnconsumed
        }
    }

    /**
     * A pull past the indicator height settles at that height and triggers a refresh. A smaller
     * pull springs back to zero, unless a refresh is already running.
     */
    fun settle(target: View, type: Int) {
        if (snapAnimator.isRunning) return

        when (type) {
            ViewCompat.TYPE_TOUCH -> {
                if (target.translationY > loadingView.height) {
                    val startTranslationY = target.translationY

                    // The animator runs from 0 to the excess, and the update step subtracts that
                    // value from the starting offset. For example, a start of 200 with an
                    // indicator height of 150 animates 0 to 50, moving the child from 200 to 150
                    // while the indicator scales from 0 to 1.
                    snapAnimator.setFloatValues(0f, target.translationY - loadingView.height)
                    // The animator is reused, so listeners from the previous run are removed
                    // first.
                    snapAnimator.removeAllUpdateListeners()
                    snapAnimator.removeAllListeners()
                    snapAnimator.duration = 600L
                    snapAnimator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            // refreshing is set only at the end, and in the meantime the running
                            // animator keeps isBusy true.
                            refreshing = true
                            refreshCallback?.onRefresh()
                        }
                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationStart(animation: Animator) {
                            loadingView.scaleX = 0f
                            loadingView.scaleY = 0f
                            loadingView.setVisible()
                            loadingView.playAnimation()
                        }
                    })
                    snapAnimator.addUpdateListener {
                        target.translationY = startTranslationY - it.animatedValue as Float

                        val fraction = it.animatedFraction

                        loadingView.scaleX = fraction
                        loadingView.scaleY = fraction
                    }
                    snapAnimator.start()
                } else if (target.translationY != 0f && !refreshing) {
                    snapAnimator.setFloatValues(target.translationY, 0f)
                    snapAnimator.removeAllUpdateListeners()
                    snapAnimator.removeAllListeners()
                    snapAnimator.duration = 300L
                    snapAnimator.addUpdateListener { target.translationY = it.animatedValue as Float }
                    snapAnimator.start()
                }
            }
        }
    }

    fun finishRefresh() {
        // Does nothing until at least one nested scroll has stopped and stored a target.
        val target = target ?: return

        // A repeated call while the hide animation is running is ignored.
        if (hideAnimator.isRunning) return
        hideAnimator.setFloatValues(target.translationY, 0f)
        hideAnimator.removeAllUpdateListeners()
        hideAnimator.removeAllListeners()
        hideAnimator.duration = 300L
        // The child returns to zero over 300 ms after a 600 ms delay.
        hideAnimator.startDelay = 600L
        hideAnimator.addUpdateListener { target.translationY = it.animatedValue as Float }
        hideAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Clearing this at the end lets the next pull start.
                refreshing = false
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                loadingView.setInvisible()
                loadingView.cancelAnimation()
            }
        })
        hideAnimator.start()
    }

    /**
     * onNestedPreScroll and onNestedScroll check this to ignore drags during a refresh or an
     * animation.
     */
    fun isBusy(): Boolean {
        return refreshing || snapAnimator.isRunning || hideAnimator.isRunning
    }

    fun interface RefreshCallback {
        fun onRefresh()
    }
}
