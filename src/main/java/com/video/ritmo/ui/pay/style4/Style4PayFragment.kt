/*
 * Runs a three-page purchase panel. A ViewPager2 filled by Style4PayAdapter is kept in step with a
 * tab strip: page 0 buys the default product, page 1 buys the selected subscription product and
 * page 2 plays a rewarded ad. Each page change relabels the buy button and restarts a coupon
 * countdown, whose visibility moves the panel by the tab strip's top offset. Closing without
 * paying may first offer a reward dialog through ResourceRewardManager; otherwise it records the
 * skipped products and finishes the host activity.
 */
package com.video.ritmo.ui.pay.style4

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.ad.AdRequest
import app.ads2.ResourceRewardManager
import app.analytics.Analytics
import events.AnalyticsEvent
import app.billing.BillingData
import app.context.getApplication
import app.support.PayTracker
import com.mirezo.ad.AdControlManager
import com.video.ritmo.R
import com.video.ritmo.base.utils.dpToPx
import com.video.ritmo.base.utils.setInvisible
import com.video.ritmo.base.utils.setVisible
import com.video.ritmo.common.ad.Ads
import com.video.ritmo.common.pay.product.LocalPayProducts
import com.video.ritmo.databinding.FragmentTemplatePayBinding
import com.video.ritmo.ui.ad.reward.RewardDialog
import com.video.ritmo.ui.pay.BasePayFragment
import com.video.ritmo.ui.pay.PayLaunchController
import com.video.ritmo.utils.CountDownUtils
import com.video.ritmo.widgets.TabItemLayout
import com.video.ritmo.widgets.TabItemView
import kotlinx.coroutines.Job
import java.util.Date

class Style4PayFragment : BasePayFragment() {

    private lateinit var binding: FragmentTemplatePayBinding
    private lateinit var adapter: Style4PayAdapter

    /**
     * Holds the running countdown so that each restart cancels the previous one; otherwise two
     * tickers would write to the same stopwatch view.
     */
    private var countDownJob: Job? = null


    /**
     * Scoped to the activity, so coupons and product choices are shared at activity level; it is
     * separate from the base class viewModel, which supplies input.
     */
    private val viewModel2 by activityViewModels<Style4ViewModel>()
    private val rewardDialog by lazy(LazyThreadSafetyMode.NONE) { RewardDialog() }

    private fun onSetupComplete() {}

    /**
     * Pages 0 and 1 clear the button icon; any other position shows the ad icon, padded 2dp from
     * the top and scaled to 0.35.
     */
    private fun updatePayButton(position: Int) {
        val text: String
        when (position) {
            0 -> {
                binding.btnBuy.scheduleIconClear()
                text = getString(R.string.pay_experence_now)
            }

            1 -> {
                binding.btnBuy.scheduleIconClear()
                text = getString(R.string.pay_subscribe_now)
            }

            else -> {
                binding.btnBuy.setIconPadding(top = dpToPx(2f).toInt())
                binding.btnBuy.setIconScaled(R.drawable.ic_watch_ad, 0.35f)
                text = getString(R.string.watch_ad_video_for_free)
            }
        }
        binding.btnBuy.setText(text)
    }

    private fun finishHostActivity() {
        activity?.finish()
        // Passing 0, 0 right after finish suppresses the exit animation.
        activity?.overridePendingTransition(0, 0)
    }

    /**
     * On an unpaid close where a reward ad is allowed, the dialog appears only if materialResp is
     * non-null, but the reward count is incremented and the method returns either way, so the
     * activity stays open.
     */
    private fun handleClose(paySuccess: Boolean) {
        if (!paySuccess && ResourceRewardManager.shouldShowRewardAd()) {
            viewModel.input.materialResp?.let {
                rewardDialog.showReward(
                    childFragmentManager,
                    it,
                    { showRewardAd() },
                    { finishHostActivity() },
                )
            }
            ResourceRewardManager.incrementRewardCount()
            return
        }
        // Reached after a payment, or when no reward ad is offered; an unpaid close records the
        // skipped products before finishing.
        if (paySuccess.not()) {
            purchaseSelected()
        }
        finishHostActivity()
    }


    private fun showSubRewardTab() {
        // The reward tab is only ever revealed here; when the manager declines, it keeps whatever
        // visibility the layout gives it.
        if (ResourceRewardManager.shouldShowRewardAdWhenLimited()) {
            binding.tabSubReward.setVisible()
        }
    }

    private fun showRewardAd() {
        // The waiting dialog stays up until the ad either loads or fails; both callbacks hide it.
        payAwaitDialog.showInDecor()

        AdControlManager.loadAd(
            requireContext(),
            AdRequest(
                adDescriptor = Ads.COMMON_REWARD,
                onLoaded = { holder ->
                    runWhenViewResumed {
                        payAwaitDialog.hide()
                        holder.adRenderer.render(requireActivity(), null)
                    }
                },
                onLoadFailed = {
                    payAwaitDialog.hide()
                    rewardDialog.dismissPayAwait()
                    Toast.makeText(getApplication(), "广告加载失败, 请重试一遍", Toast.LENGTH_SHORT)
                        .show()
                },
                onClosed = {
                    runWhenViewResumed {
                        // When the ad was started from the reward dialog, closing it dismisses
                        // that dialog and leaves the panel open; when it was started from the page
                        // 2 button, the host activity finishes.
                        if (rewardDialog.isAdded) {
                            rewardDialog.dismiss()
                        } else {
                            finishHostActivity()
                        }
                    }
                },
                onRewarded = {
                    ResourceRewardManager.unlock(viewModel.input)
                    PayLaunchController.setResult(requireActivity(), true)
                },
                lifecycleOwner = viewLifecycleOwner,
            )
        )
    }

    private fun startCountDown(show: Boolean, tickCount: Int) {
        countDownJob?.cancel()
        // tickCount is passed in seconds and the tick interval is 1000 ms, so each tick is one
        // second.
        countDownJob = CountDownUtils.countDownMinute(
            lifecycleScope,
            tickCount,
            1000L,
            onTick = {
                binding.stopWatchView.setTime(it)
            },
            onFinish = {

            }
        )
        // View.post runs the layout change on a later main-thread message instead of inside this
        // call.
        binding.root.post {
            handleCountDownLayout(show)
        }

    }

    private fun refreshCouponCountDown(position: Int) {
        // Pages 0 and 2 share the ticket coupon; page 1 uses the subscription coupon.
        val source = when (position) {
            0, 2 -> viewModel2.ticketCoupon
            else -> viewModel2.subCoupon
        }
        if (source == null) {
            startCountDown(false, 0)
        } else {
            // Example: an end date 90,500 ms ahead gives a diff of 90500, which integer division
            // turns into 90 ticks.
            val diff = source.endDate - Date().time
            startCountDown(true, (diff / 1000).toInt())
        }
    }

    private fun updateCountDownVisible(show: Boolean) {
        // Returns when the views already match the requested state, so the panel offset is never
        // applied twice in a row.
        if ((binding.stopWatchView.visibility == View.VISIBLE) == show) return
        // Showing shifts the panel by minus this value and hiding shifts it back by the same
        // value, so a show followed by a hide cancels out.
        val movePx = binding.tabLayout.top
        Log.i("Style4PayFragment", "updateCountDownVisible: $movePx")
        if (show) {
            // On show, the views are revealed inside the callback given to offsetPanel; on hide,
            // they are made invisible before the offset starts.
            binding.root.offsetPanel(-movePx, true) {
                binding.stopWatchView.setVisible()
                binding.ivDiscount.setVisible()
                binding.discountDivLine.setVisible()
                binding.tvDiscountCountdown.setVisible()
                binding.tvStopTips.setVisible()
            }
        } else {
            binding.stopWatchView.setInvisible()
            binding.ivDiscount.setInvisible()
            binding.discountDivLine.setInvisible()
            binding.tvDiscountCountdown.setInvisible()
            binding.tvStopTips.setInvisible()
            binding.root.offsetPanel(movePx, true) {

            }
        }
    }

    /**
     * Page 0 reports only the default product and does nothing when it is null; pages 1 and 2
     * report the three local premium products.
     */
    private fun purchaseSelected() {
        if (binding.layoutTabContainer.currentItem == 0) {
            val product = viewModel2.defaultProduct ?: return
            PayTracker.trackCloseSubscription(viewModel.input, arrayOf(product))
        } else {
            PayTracker.trackCloseSubscription(
                viewModel.input,
                arrayOf(
                    LocalPayProducts.premiumMonthly,
                    LocalPayProducts.premiumYearly,
                    LocalPayProducts.premiumForever,
                )
            )
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentTemplatePayBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        payAwaitDialog.hide()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Coupons are requested before the pager exists, so the view model can start loading
        // before the first page selection reads them.
        viewModel2.requestCoupons()

        adapter = Style4PayAdapter(childFragmentManager, lifecycle)

        binding.layoutTabContainer.apply {
            adapter = this@Style4PayFragment.adapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Swipes update the tab strip here, while the tab listener below moves the
                    // pager only for clicks, so each change is driven from one side.
                    binding.tabLayout.setCheckedItem(position)
                    updatePayButton(position)
                    refreshCouponCountDown(position)
                }
            })
        }
        binding.tabLayout.listener = (object : TabItemLayout.OnTabItemSelectedListener {
            override fun onItemSelected(itemView: TabItemView, position: Int, byClick: Boolean) {
                if (byClick) {
                    binding.layoutTabContainer.currentItem = position
                }
            }
        })


        // Page 2 logs the reward unlock event and plays the ad. Pages 0 and 1 launch billing with
        // their product, and a null product makes the tap do nothing.
        binding.btnBuy.setOnClickListener {
            if (binding.layoutTabContainer.currentItem == 2) {
                Analytics.track(AnalyticsEvent().also { event ->
                    event.setEventName("c000_ads_jili_unlock")
                    event.setEventValue("2")
                })
                showRewardAd()
            } else {
                launchBilling(
                    when (binding.layoutTabContainer.currentItem) {
                        0 -> viewModel2.defaultProduct
                        1 -> viewModel2.selectedProduct
                        else -> null
                    } ?: return@setOnClickListener
                )
            }
        }

        binding.root.setPanelCloseCallback {
            purchaseSelected()
            handleClose(false)
        }
        binding.root.setDimClickedCallback {
            // Tapping the dim area hides the panel instead of closing directly.
            binding.root.hidePanel()
        }

        showSubRewardTab()

        onSetupComplete()

    }

    private fun resetPanel() {
        binding.root.showPanel()
    }

    private fun handleCountDownLayout(couponShow: Boolean) {
        updateCountDownVisible(couponShow)
        // If the panel content is still hidden after the countdown change, showing the panel is
        // posted to a later message.
        if (binding.panelChild.visibility != View.VISIBLE) {
            binding.root.post {
                resetPanel()
            }
        }
    }

    /**
     * Back is always consumed. While the waiting dialog is showing it does nothing else; otherwise
     * it hides the panel.
     */
    override fun handleBackPressed(): Boolean {
        if (payAwaitDialog.isShowing) {
            return true
        }
        payAwaitDialog.hide()
        binding.root.hidePanel()
        return true
    }

    override fun onPayComplete(success: Boolean, data: BillingData) {
        super.onPayComplete(success, data)
        // Only a successful payment is handled here: the result is set and handleClose(true) skips
        // the reward offer and close tracking, then finishes. Nothing happens when the fragment
        // has no activity.
        if (success) {
            activity?.let {
                PayLaunchController.setResult(it, success)
                handleClose(success)
            }
        }
    }
}
