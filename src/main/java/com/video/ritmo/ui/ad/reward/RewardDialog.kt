/*
 * Shows a full-screen reward prompt whose panel scales in and whose watch-ad button then pulses
 * without end. It should be opened through showReward, which stores the reward and dismiss
 * callbacks before calling show; otherwise both stay no-ops. A button tap reports an analytics
 * event, invokes the reward callback and shows a loading overlay inside containerLoading, which
 * the caller hides through dismissPayAwait. Dismissal hides that overlay and runs the dismiss
 * callback.
 */
package com.video.ritmo.ui.ad.reward

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.analytics.Analytics
import events.AnalyticsEvent
import com.video.ritmo.R
import com.video.ritmo.base.component.FullScreenTransparentDialog
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.setOnSafeClickListener
import com.video.ritmo.databinding.DialogRewardBinding
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.template.dialog.SimpleDialogView

class RewardDialog : FullScreenTransparentDialog() {

    private lateinit var binding: DialogRewardBinding

    private var requireRewardCallback: () -> Unit = {}
    private var dismissCallback: () -> Unit = {}

    /**
     * Kept so onDestroyView can cancel the infinite pulse; the entrance animator is not stored
     * because it runs once and ends on its own.
     */
    private var pulseAnimator: ValueAnimator? = null


    fun showReward(
        manager: FragmentManager,
        detailResp: GeniusMenuDetailResp,
        requireRewardCallback: () -> Unit,
        dismissCallback: () -> Unit
    ) {
        this.requireRewardCallback = requireRewardCallback
        this.dismissCallback = dismissCallback
        show(manager, "RewardDialog")
    }

    /**
     * Scale runs from 1 to 1.1 and back in REVERSE mode, so one full grow-and-shrink takes 600 ms,
     * after a 300 ms start delay.
     */
    fun startPulse() {
        pulseAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
            repeatMode = ValueAnimator.REVERSE // 来回缩放
            repeatCount = ValueAnimator.INFINITE // 无限循环
            duration = 300 // 每半周期时长 300ms
            startDelay = 300
            addUpdateListener { animator ->
                val scale = animator.animatedValue as Float
                binding.btnShowReward.scaleX = scale
                binding.btnShowReward.scaleY = scale
            }
            start()
        }
    }

    /**
     * The panel grows from zero scale over the default duration, and the pulse starts only when
     * this animation ends, so the two never overlap.
     */
    fun playEntranceAnimation() {
        // 初始状态：缩小到中心点
        binding.view.scaleX = 0f
        binding.view.scaleY = 0f

        ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { animator ->
                val scale = animator.animatedValue as Float
                binding.view.scaleX = scale
                binding.view.scaleY = scale
            }
            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) {}
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // 动画结束后启动缩放动画
                    startPulse()
                }
                override fun onAnimationCancel(animation: android.animation.Animator) {}
                override fun onAnimationRepeat(animation: android.animation.Animator) {}
            })
            start()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogRewardBinding.inflate(inflater, container, false)
        // Back presses and outside taps do not close the dialog; within this class only the back
        // label calls dismiss.
        setCancelable(false)
        return binding.root
    }

    /**
     * Cancelling here stops the infinite animator from writing scale values to the binding after
     * the view is gone.
     */
    override fun onDestroyView() {
        pulseAnimator?.cancel()
        pulseAnimator = null
        super.onDestroyView()
    }

    /**
     * The overlay is hidden first so it does not outlive the dialog, and then the caller's dismiss
     * callback runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        payAwaitDialog.hide()
        dismissCallback()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.report(
            AnalyticsEvent().apply {
                name = "f000_ads_jili_show"
                value = "1"
            },
        )
        playEntranceAnimation()

        binding.btnShowReward.setIconPadding(top = dpToPx(2f).toInt())
        // 设置缩放图标
        val iconScale = 0.37f  // 缩放因子
        binding.btnShowReward.setIconScaled(R.drawable.ic_watch_ad, iconScale)
        // Height is known only after layout, so the radius is set in a posted task; half the
        // height gives the button rounded ends.
        binding.btnShowReward.post {
            binding.btnShowReward.radius = binding.btnShowReward.height / 2f  // 像素值
        }
        binding.btnShowReward.setOnSafeClickListener {
            Analytics.report(
                AnalyticsEvent().apply {
                    name = "c000_ads_jili_unlock"
                    value = "1"
                },
            )
            // The callback runs before the overlay shows, and the overlay stays until
            // dismissPayAwait or dismissal hides it.
            requireRewardCallback()
            payAwaitDialog.show(binding.containerLoading)
        }
        binding.tvBack.setOnSafeClickListener {
            dismiss()
        }
    }

    /**
     * Built on first access with the host activity, so it must only be touched while the fragment
     * is attached.
     */
    private val payAwaitDialog by lazy { SimpleDialogView(requireActivity(), R.layout.dialog_pay_await) }

    fun dismissPayAwait() {
        // Returning when the fragment is not added avoids creating the overlay through
        // requireActivity, which throws when there is no activity.
        if (!isAdded) return
        if (payAwaitDialog.isShowing) {
            payAwaitDialog.hide()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }
}
