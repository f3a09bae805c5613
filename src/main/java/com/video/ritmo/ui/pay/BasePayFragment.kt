/*
 * Base class for pay screens. It starts a billing session for a product using the first coupon
 * stored for it, and shows a waiting dialog until the result arrives. On success it deletes the
 * used coupon and shows a toast; on failure it picks a message from the error code, and both
 * outcomes are tracked. When the view is created for the "king" entrance, it may preload an
 * interstitial ad; adShown records this, and runAfterAd shows that ad before the back-press action
 * runs.
 */
package com.video.ritmo.ui.pay

import app.ad.AdRequest
import app.ads2.AdShowCounter
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.context.getApplication
import app.billing.BillingData
import com.tortetix.libpay.coupon.Coupon
import com.tortetix.libpay.product.PayProduct
import com.mirezo.ad.AdControlManager
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.common.pay.BillingSession
import com.video.ritmo.ui.template.dialog.SimpleDialogView
import app.coupon.CouponManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import payment.WxUnSupportDialog
import resources.AdLogger
import app.support.PayTracker

open class BasePayFragment: BaseFragment() {

    /**
     * Shared with the host activity, which fills input from its intent before adding this
     * fragment, so input is ready by onViewCreated.
     */
    protected val viewModel:PayViewModel by activityViewModels()

    /**
     * Coupon of the current payment, read by onPayComplete to delete it after a success.
     */
    var coupon: Coupon? = null
    /**
     * Holds the session from the latest launchBilling call; onDestroy releases it.
     */
    private var billingSession: BillingSession? = null

    protected val payAwaitDialog:SimpleDialogView by lazy {
        SimpleDialogView(requireActivity(), R.layout.dialog_pay_await)
    }

    private val wxUnSupportDialog:SimpleDialogView by lazy {
        WxUnSupportDialog(requireActivity())
    }

    override fun onDestroy() {
        super.onDestroy()
        billingSession?.release()
    }

    /**
     * True only when an ad load was requested, telling runAfterAd whether to look for an ad.
     */
    private var adShown = false
    override fun onViewCreated(view: View,bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val input = viewModel.input
        // Style 4 returns before any ad setup, so adShown stays false and back press finishes the
        // activity at once.
        if(input.style == 4){
            return
        }
        if(input.payEntrance == "king"){
            // A daily count of 1 goes on to the config check; a count of 2 or more logs and skips
            // the ad.
            if(AdShowCounter.getInShowCount() >= 2){
                AdLogger.log(com.video.ritmo.common.ad.Ads.PAY_CLOSE_INTERSTITIAL, "插屏类广告当天展示次数 >= 2")
                return
            }
            val config = AdShowCounter.findConfigFromAb(com.video.ritmo.common.ad.Ads.PAY_CLOSE_INTERSTITIAL)
            if (config != null && config.isEnabled) {
                adShown = true
                AdControlManager.loadAd(requireContext(), AdRequest(com.video.ritmo.common.ad.Ads.PAY_CLOSE_INTERSTITIAL))
            }else{
                AdLogger.log(com.video.ritmo.common.ad.Ads.PAY_CLOSE_INTERSTITIAL, "AB配置关闭")
            }
        }
    }

    /**
     * Always consumes the back press; when an ad was loaded, finishing waits until that ad is
     * closed.
     */
    override fun handleBackPressed(): Boolean {
        runAfterAd {
            activity?.finish()
        }
        return true
    }

    protected fun launchBilling(product: PayProduct) {
        // Cleared so onPayComplete cannot see a coupon from an earlier launch before the new one
        // is set.
        coupon = null

        // The callback hides the waiting dialog and then hands off to onPayComplete, which
        // subclasses may override.
        val payBuilder = BillingSession.PayBuilder(requireActivity(),product,
            viewModel.getInputBundle(), resultCallback = { isSuccess, billingData ->
            payAwaitDialog.hide()
            onPayComplete(isSuccess, billingData)
        })
        // Shown before the coupon lookup so the user sees waiting during the IO work.
        payAwaitDialog.showInDecor()
        CouponManager.observeCouponsForProduct(product)
            .flowOn(Dispatchers.IO)
            .map {
                // Only the first coupon is used; an empty list gives null, and the payment starts
                // without a coupon.
                it.firstOrNull()
            }
            // Only the coupons at the tap count: disposing the used coupon after a success makes
            // the flow emit again, and that must not start a second payment.
            .take(1)
            .onEach {
                // The session is built only after the coupon is known, because the builder carries
                // it; collection runs in lifecycleScope and ends with the fragment's lifecycle.
                coupon = it
                payBuilder.coupon = it
                billingSession = BillingSession(payBuilder)
                billingSession?.startPay()
                PayTracker.trackClick(product,it,viewModel.input)
            }
            .launchIn(lifecycleScope)
            .start()
    }

    /**
     * On success the coupon is deleted off the main thread, since it was used by this payment.
     */
    open fun onPayComplete(isSuccess: Boolean, data: BillingData) {
        if (isSuccess) {
            coupon?.let {
                lifecycleScope.launch(Dispatchers.IO) {
                    CouponManager.deleteCoupon(it)
                }
            }
            PayTracker.trackSubscribeSuccess(data,viewModel.input)

            Toast.makeText(this.getApplication(),"支付成功", Toast.LENGTH_SHORT).show()
        } else {
            // Error code 2 shows the dialog from wxUnSupportDialog, 3 asks for a retry, and any
            // other code gives a generic failure toast.
            if(data.errorCode == 2){
                wxUnSupportDialog.showInDecor()
            }else if(data.errorCode == 3){
                Toast.makeText(this.getApplication(),"支付失败, 请重试一次", Toast.LENGTH_SHORT).show()
            }else{
                Toast.makeText(this.getApplication(),"支付失败", Toast.LENGTH_SHORT).show()
            }
            PayTracker.trackSubscribeFailure(data,viewModel.input)
        }
    }

    /**
     * Runs the block right away when no ad was requested or acquireAd returns null, so the action
     * never waits on a missing ad.
     */
    protected fun runAfterAd(block: ()->Unit){
        if(!adShown){
            block.invoke()
            return
        }
        val ad = AdControlManager.acquireAd(com.video.ritmo.common.ad.Ads.PAY_CLOSE_INTERSTITIAL)
        if(ad == null){
            block.invoke()
            return
        }
        // the ad runs the block once it is closed
        ad.adRenderer.render(requireActivity(), null, onClose = block)
    }

}
