/*
 * Runs one WeChat Pay purchase. startPay submits a preorder to the server, and launchWxPayApi
 * hands the returned prepay data to WeChat. The outcome comes back either as a local broadcast or,
 * when the activity resumes without one, through server order verification with retries. Every
 * path ends in finishPayment, which delivers a BillingData once to the builder's callback and, on
 * success, to the shared payResultLiveData. A weak companion reference to the launching session
 * lets a new session release the previous one's receiver and observer.
 */
package com.video.ritmo.common.pay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.annotation.UiThread
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.request.PayOrderCheckRequest
import api.request.PayPreorderRequest
import app.billing.BillingData
import app.context.getApplication
import app.coupon.CouponManager
import app.device.DeviceHelper
import app.media.ThreadUtils
import app.media.logDebug
import app.media.logInfo
import app.net.model.PayPreorderResponse
import app.upload.enqueue
import app.wxpay.WeChatPayHelper
import com.tortetix.libpay.coupon.Coupon
import com.tortetix.libpay.product.PayProduct
import com.tencent.mm.opensdk.modelpay.PayResp
import com.video.ritmo.libhttp.http.HttpClient
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Observes the paying activity's lifecycle so that leaving for WeChat and coming back can be
 * detected even if no broadcast arrives.
 */
class BillingSession(private val builder: PayBuilder) : LifecycleEventObserver {
    companion object {
        /**
         * Ids count up from 10000; the id is sent to WeChat as extData and must come back
         * unchanged for a callback to be accepted.
         */
        private val sessionIdSeq = AtomicInteger(10000)
        /**
         * Shared by all sessions; only successful payments are published here.
         */
        private val mutablePayResult = MutableLiveData<BillingData>()
        val payResultLiveData: LiveData<BillingData> = mutablePayResult

        /**
         * Weak, so a session whose activity is gone can still be collected.
         */
        private var currentSession: WeakReference<BillingSession>? = null
    }

    private val sessionId = sessionIdSeq.andIncrement
    private val activity = builder.activity
    private val payProduct = builder.product

    // guarantees the result is delivered only once
    private val resultDelivered = AtomicBoolean(false)

    /**
     * Set on the first startPay and never reset, so repeated taps never submit a second preorder.
     */
    private var launching = false
    /**
     * Set by release; late network callbacks, lifecycle events and broadcasts then return early.
     */
    private var finished = false

    private var orderRequest: PayPreorderRequest? = null
    private var payInfo: PayPreorderResponse? = null

    private var wxCallbackReceiver: BroadcastReceiver? = null
    private var retryCount = 0

    //0 success; 1 cancel; 2 wx not installed; 3 preorder failed; 4 order check failed; 5 api error
    private var statusCode = 0

    /**
     * These flags keep the broadcast path and the resume path from both verifying the same order.
     */
    private var wxCallbackReceived = false
    private var paidToWx = false
    private var orderQueryStarted = false

    /**
     * The coupon-adjusted amount from CouponManager when a coupon is set, otherwise the list
     * price; it is recomputed on every read.
     */
    private val payAmount: Long
        get() = builder.coupon?.let {
            CouponManager.getProductDiscount(payProduct, it)
        } ?: payProduct.price
    /**
     * Picks the order body from productType and, for premium, the period; any other combination is
     * logged and gets a generic title.
     */
    private val productTitle: String
        get() {
            if (payProduct.productType == "single") {
                return "锐剪模板解锁"
            }
            if (payProduct.productType == "premium") {
                if (payProduct.period.isMonthly) {
                    return "锐剪月度会员"
                }
                if (payProduct.period.isYearly) {
                    return "锐剪年度会员"
                }
                if (payProduct.period.isForever) {
                    return "锐剪永久会员"
                }
            }
            logInfo(this, "BillingSession", "未知支付title:$payProduct")
            return "锐剪商品"
        }

    @UiThread
    fun release() {
        // A second call returns at once.
        if (finished) return
        finished = true

        wxCallbackReceiver?.let {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(it)
        }
        // Clears the shared slot only if it still points here, so releasing an old session never
        // drops a newer one.
        if (currentSession?.get() == this) currentSession?.clear()
        activity.lifecycle.removeObserver(this)
    }

    @UiThread
    fun startPay() {
        if (launching) return
        launching = true

        // Without WeChat the session fails with code 2 before any preorder is sent or the session
        // is registered.
        val supported = WeChatPayHelper.isWeChatInstalled(getApplication())
        if (supported.not()) {
            statusCode = 2
            finishPayment(false)
            return
        }

        // Releasing the previous session unregisters its receiver, so a broadcast is never handled
        // by two sessions.
        currentSession?.get()?.let {
            it.release()
            currentSession?.clear()
        }
        currentSession = WeakReference(this)

        // Kept so finishPayment can report the exact request; an earlier failure reports
        // PayPreorderRequest.DEFAULT instead.
        orderRequest = PayPreorderRequest(
            tranType = 0,
            amount = payAmount,
            currencyCode = "CNY",
            productCode = payProduct.productId,
            payProvider = 0,
            body = productTitle,
            detail = null,
            attachInfo = null
        )

        logDebug(
            this, "BillingSession",
            "启动支付流程 => product:${payProduct.productId}"
        )
        // Only a successful response with non-null data moves on to WeChat; any other response or
        // a network failure ends with code 3.
        DeviceHelper.getUserId(activity).let {
            HttpClient.apiService
                .submitPayOrder(orderRequest!!, it)
                .enqueue(
                    onSuccess = { response ->
                        if (finished) return@enqueue
                        logDebug(
                            this, "BillingSession",
                            "预订单成功 => product:${payProduct.productId}"
                        )
                        if (response.isSuccessful) {
                            response.body()?.data?.let { preorderInfo ->
                                payInfo = preorderInfo
                                launchWxPayApi(preorderInfo)
                                return@enqueue
                            }
                        }

                        statusCode = 3
                        finishPayment(false)
                    },
                    onFailure = {
                        if (finished) return@enqueue
                        statusCode = 3
                        finishPayment(false)
                    }
                )
        }
    }

    private fun launchWxPayApi(preorder: PayPreorderResponse) {
        // A preorder without WeChat parameters ends as a failure without reaching WeChat.
        val provider = preorder.wechatProvider ?: run {
            finishPayment(false)
            return
        }

        logDebug(
            this, "BillingSession",
            "启动微信支付api => product:${payProduct.productId}"
        )

        // Registering before the request is sent means a fast broadcast, or the pause caused by
        // switching to WeChat, is not missed.
        registerWxCallback()
        // Runs once the preorder has succeeded, just before control leaves for WeChat.
        builder.cancelCallback?.invoke()
        WeChatPayHelper.sendPayRequest(
            activity,
            prepayId = preorder.providerTranId,
            nonceStr = provider.noncestr,
            timestamp = provider.timestamp,
            sign = provider.sign,
            extData = sessionId.toString()
        )
    }

    private fun registerWxCallback() {
        activity.lifecycle.addObserver(this)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Set before any early return, so the resume path never starts its own
                // verification after a broadcast.
                wxCallbackReceived = true
                if (finished) return
                // Unregisters this receiver, so it handles at most one broadcast; if the resume
                // path already began verification, that path delivers the result.
                release()
                if (orderQueryStarted) return

                if (intent?.extras == null) {
                    statusCode = 5
                    finishPayment(false)
                    return
                }

                val response = PayResp(intent.extras)
                // A different extData means the broadcast answers another session's request.
                if (response.extData != sessionId.toString()) {
                    logInfo(
                        this, "BillingSession",
                        "session is not applicable"
                    )
                    finishPayment(false)
                    return
                }

                when (response.errCode) {
                    // Code 0 is not trusted alone; the server must confirm the order.
                    0 -> checkOrderToServer(response)
                    // user cancelled
                    -2 -> {
                        statusCode = 1
                        finishPayment(false, response)
                    }

                    else -> {
                        statusCode = 5
                        finishPayment(false, response)
                    }
                }
            }
        }
        wxCallbackReceiver = receiver
        // LocalBroadcastManager keeps this broadcast inside the app; the sender must use the same
        // action string.
        IntentFilter("action_wx_pay_complete").let {
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, it)
        }
    }

    /**
     * ON_PAUSE after the request marks that WeChat took the foreground. A later ON_RESUME with no
     * broadcast and no verification yet starts verification.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (finished) return
        if (event == Lifecycle.Event.ON_PAUSE) {
            paidToWx = true
            logDebug(this, "BillingSession", "监听 => 跳转到微信支付页")
        } else if (event == Lifecycle.Event.ON_RESUME && paidToWx && !wxCallbackReceived && !orderQueryStarted) {
            orderQueryStarted = true
            // Removing the observer makes the resume check run only once.
            activity.lifecycle.removeObserver(this)
            logDebug(this, "BillingSession", "曾跳转微信支付页, 且没有拿到微信回调, 进行主动验单...")
            // Verification starts one second later with a null PayResp, so the delivered
            // BillingData carries no WeChat response.
            ThreadUtils.postToMainDelayed({ checkOrderToServer(null) }, 1000L)
        }
    }

    private fun checkOrderToServer(resp: PayResp?) {
        // payInfo is set before WeChat is launched, and both callers run after that, so null is
        // treated as a broken invariant.
        val info = payInfo ?: throw AssertionError("response should not be null here")

        logDebug(this, "BillingSession", "开始请求验单...")
        // Verification uses the server transaction id from the preorder, not any field of the
        // WeChat response.
        HttpClient.apiService.verifyPayment(PayOrderCheckRequest(info.tranId), DeviceHelper.getUserId(activity))
            .enqueue(
                onSuccess = { response ->
                    val data = response.body()?.data
                    if (data == null) {
                        // A response without data is retried like a network failure.
                        retryCheckOrder(resp)
                    } else {
                        // A definite answer ends the flow, and an unpaid order gets code 4.
                        if (data.paySuccess.not()) {
                            statusCode = 4
                        }
                        logDebug(this, "BillingSession", "验单结果 => ${data.paySuccess}")
                        finishPayment(success = data.paySuccess, response = resp)
                    }
                },
                onFailure = { t -> t.printStackTrace(); retryCheckOrder(resp) }
            )
    }

    private fun retryCheckOrder(resp: PayResp?) {
        // retryCount goes from 0 to 5: five retries two seconds apart, at most six verification
        // requests in all, before giving up.
        if (retryCount > 4) {
            logInfo(this, "BillingSession", "验单重试次数过多, 支付失败")
            finishPayment(success = false, response = resp)
            return
        }
        logDebug(this, "BillingSession", "验单接口准备重试")
        retryCount++
        ThreadUtils.postToMainDelayed({ checkOrderToServer(resp) }, 2_000L)
    }

    private fun finishPayment(success: Boolean, response: PayResp? = null) {
        // Only the first caller gets through, so the broadcast, resume and retry paths never
        // deliver twice.
        if (!resultDelivered.compareAndSet(false, true)) return
        val order = orderRequest ?: PayPreorderRequest.DEFAULT
        val data = BillingData(
            payProduct, order, payInfo, response, builder.extras, statusCode
        )
        // Setting value directly, rather than posting it, requires this to run on the main thread.
        if (success) {
            mutablePayResult.value = data
        }
        // Every outcome reaches resultCallback, along with the statusCode set on the way.
        builder.resultCallback?.invoke(success, data)
        logDebug(
            this, "BillingSession",
            "支付流程结束 => product:${payProduct.productId}," +
                    " success:$success, code:${response?.errCode}"
        )
    }

    /**
     * Settings for one session. coupon is mutable; payAmount reads it when startPay builds the
     * order.
     */
    class PayBuilder(
        val activity: FragmentActivity,
        val product: PayProduct,
        val extras: Bundle? = null,
        @UiThread val cancelCallback: (() -> Unit)? = null,
        @UiThread val resultCallback: ((Boolean, BillingData) -> Unit)? = null,
        var coupon: Coupon? = null
    )
}
