/*
 * Shows a coupon popup built on BasePayFragment. initData observes coupons and binds the first one
 * to the ticket view, which also starts a countdown that closes the activity when it ends. The
 * latest coupon is kept in coupon2 for the Use button, which stores it and closes the screen. For
 * style 2, the Use button also opens the pay activity. Close and back both go through runAfterAd
 * into a shrink animation that sets the result and finishes the activity.
 */
package com.video.ritmo.ui.pay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.tortetix.libpay.coupon.Coupon
import com.tortetix.libpay.product.PayProduct
import com.video.ritmo.R
import com.video.ritmo.base.utils.setInvisible
import com.video.ritmo.base.utils.setOnSafeClickListener
import com.video.ritmo.databinding.DialogCouponBinding
import com.video.ritmo.utils.CountDownUtils
import app.ticket.TicketFactory
import app.coupon.CouponManager
import app.coupon.CouponRequest
import app.support.PayTracker
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class Style3Fragment : BasePayFragment() {

    private lateinit var binding: DialogCouponBinding
    /**
     * Latest coupon from the observed flow; it stays null until the first emission, so the Use
     * button does nothing before then.
     */
    private var coupon2: Coupon? = null
    /**
     * Kept so that a newly bound coupon cancels the previous countdown instead of running two
     * timers.
     */
    private var countDownJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogCouponBinding.inflate(inflater, container, false)
        binding.ivTicket.setTicketDrawable(R.drawable.img_coupon_subscribe_fat)
        PayTracker.trackPopShow(viewModel.input, emptyArray(), "1")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ivClose.setOnSafeClickListener {
            runAfterAd {
                animateDismiss()
            }
        }
        initData()

        binding.btmUse.setOnSafeClickListener {
            val coupon = coupon2 ?: return@setOnSafeClickListener

            lifecycleScope.launch(Dispatchers.IO) {
                CouponManager.insertCoupon(coupon)
                finishActivity()
                PayTracker.trackClick(PayProduct.CREATOR.empty, coupon, viewModel.input, true)
                // Only style 2 goes on to open the pay activity after storing the coupon; other
                // styles just close.
                if (viewModel.input.style == 2) {
                    PayLaunchController.startPayActivity(
                        requireContext(),
                        PayLaunchInput.create(1, viewModel.input.payEntrance)
                    )
                }
            }
        }
    }

    override fun handleBackPressed(): Boolean {
        runAfterAd {
            animateDismiss()
        }
        // Returns true so the back press counts as handled, and closing is left to runAfterAd and
        // animateDismiss.
        return true
    }


    private fun animateDismiss() {
        // Hides every control except the ticket so that only the ticket is seen shrinking.
        binding.ivClose.setInvisible()
        binding.btmUse.setInvisible()
        binding.tvTimeLimit.setInvisible()
        binding.stopWatchView.setInvisible()

        // Shrink the ticket towards the upper right part of the screen before closing
        val finalTranslationX = (view?.width ?: 0) * 0.65f
        // For example, a view 1000 px wide gives a target of 650, and a ticket 400 px wide gives a
        // shift of 650 - 200 = 450 px to the right; translationY lifts the ticket by its own top
        // offset.
        val translationX = (finalTranslationX - binding.ivTicket.width / 2f)
        val translationY = -binding.ivTicket.top.toFloat()

        binding.ivTicket.animate()
            .scaleX(0f)
            .scaleY(0f)
            .translationX(translationX)
            .translationY(translationY)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The result is set and the activity finished only if the fragment is still
                    // attached when the animation ends.
                    activity?.let {
                        PayLaunchController.setResult(it, false, 1)
                        finishActivity()
                    }
                }
            }).start()

        PayTracker.trackCloseSubscription(viewModel.input, emptyArray())
    }


    private fun finishActivity() {
        activity?.let {
            it.finish()
            // Passing 0, 0 suppresses the activity's exit transition.
            it.overridePendingTransition(0, 0)
        }
    }

    private fun bindCouponInfo(input: PayLaunchInput, coupon: Coupon) {
        binding.ivTicket.setInfo(
            TicketFactory.createTicket(requireContext(), input.style, coupon)
        )
        startCountDown(coupon)
    }

    private fun initData() {
        lifecycleScope.launch {
            val input = viewModel.input ?: return@launch
            // Style 2 requests a page of 1 coupon and other styles 16, but only the first coupon
            // of each list is used.
            val size = if (input.style == 2) 1 else 16
            CouponManager.observeCoupons(
                CouponRequest.Builder()
                    .withPageSize(size)
                    .build()
            ).map { it.first() }
                .distinctUntilChanged()
                .flowOn(Dispatchers.Main).collect {
                    coupon2 = it
                    bindCouponInfo(input, it)
                }
        }
    }

    private fun startCountDown(coupon: Coupon) {
        // Milliseconds left until the coupon ends; for example, 90,500 ms becomes a 90-second
        // timer after integer division by 1000.
        val countTime = coupon.endDate - Date().time
        countDownJob?.cancel()
        countDownJob = CountDownUtils.countDownMinute(
            scope = lifecycleScope,
            timer = (countTime / 1000).toInt(),
            repeatMillis = 1000,
            onTick = { time ->
                binding.stopWatchView.setTime(time)
            },
            onFinish = {
                finishActivity()
            }
        )
    }
}
