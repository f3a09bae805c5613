/*
 * Purchase tests against StandInServer, which is restarted before each test and stopped after it,
 * with WeChat played by WeChatHost. preorder posts orders through HttpClient in the same form the
 * app sends them, and markPaid on the server decides which of them count as paid.
 * PayOrderQueryManager.initialize is then run again to read the statuses back. The WeChat tests
 * install WeChat, open the pay screen, tap pay and answer with success. They show that only an
 * order the server holds as paid finishes the screen. idleUntil advances the looper 500 ms per
 * round for up to 20 s.
 */
package com.video.ritmo.pay

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import api.request.PayPreorderRequest
import app.billing.BillingData
import app.device.DeviceHelper
import app.product.PayProductFactory
import app.upload.enqueue
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tortetix.libpay.product.PayProduct
import com.video.ritmo.R
import com.video.ritmo.RitmoApp
import com.video.ritmo.common.pay.BillingSession
import com.video.ritmo.common.pay.PayOrderQueryManager
import com.video.ritmo.common.pay.product.LocalPayProducts
import com.video.ritmo.common.pay.product.ResourcePayTarget
import com.video.ritmo.libhttp.http.HttpClient
import com.video.ritmo.host.Host
import com.video.ritmo.host.WeChatHost
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.pay.FullScreenPayActivity
import com.video.ritmo.ui.pay.PayLaunchController
import com.video.ritmo.ui.pay.PayLaunchInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandInServer.start()
    }

    @After
    fun tearDown() = StandInServer.stop()

    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        assertTrue(done())
    }

    /** An order recorded on the pay server for this account, as the purchase sends it. */
    private fun preorder(product: PayProduct, payDate: Long = System.currentTimeMillis()): String {
        var tranId: String? = null
        // Price and productId come from the product; payDate defaults to now and can be set back
        // to make an old purchase.
        val request = PayPreorderRequest(0, product.price, "CNY", product.productId, 0, "order", null, null, payDate)
        // The success callback stores tranId and the failure callback rethrows; a missing body or
        // data fails on !! inside the callback.
        HttpClient.apiService.submitPayOrder(request, DeviceHelper.getUserId(app)).enqueue({ tranId = it.body()!!.data!!.tranId }, { throw it })
        idleUntil { tranId != null }
        return tranId!!
    }

    /**
     * A resource counts as unlocked when DeviceHelper.isActiveStatus accepts its paid status.
     */
    private fun isActive(resourceId: String) = DeviceHelper.isActiveStatus(PayOrderQueryManager.getPaidStatus(resourceId))

    @Test
    fun onlyServerPaidOrdersUnlockAndPeriodsExpireBySeverTime() {
        val detail = GeniusMenuDetailResp(function = "Face_Swap", resourceId = 7)
        val template = PayProductFactory.getProductForType(ResourcePayTarget("Face_Swap", null, detail))
        val templateOrder = preorder(template)
        // a yearly membership bought two years before the server's clock
        StandInServer.markPaid(preorder(LocalPayProducts.premiumYearly, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(730)))

        PayOrderQueryManager.initialize()
        // initialize answers asynchronously, so the test waits until both the template's resource
        // and "app" have entries in the map.
        idleUntil { PayOrderQueryManager.paidStatusMap.keys.containsAll(listOf(template.resourceId, "app")) }
        assertFalse(isActive(template.resourceId))
        // With only the yearly order paid 730 days ago, the template stays locked and premium
        // reads 1.
        assertEquals(1, PayOrderQueryManager.getPremiumPaidStatus())

        // Once the template order and a yearly order bought now are paid, a second initialize has
        // to report both of them as active.
        StandInServer.markPaid(templateOrder)
        StandInServer.markPaid(preorder(LocalPayProducts.premiumYearly))
        PayOrderQueryManager.initialize()
        idleUntil { isActive(template.resourceId) && DeviceHelper.isActiveStatus(PayOrderQueryManager.getPremiumPaidStatus()) }
    }

    @Test
    fun withoutWeChatThePurchaseEndsUnsupportedBeforeAnyOrder() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var result: Pair<Boolean, BillingData>? = null
        // With no WeChat installed, startPay reports false with error code 2, and no request
        // containing ISO1940001 reaches the server.
        BillingSession(BillingSession.PayBuilder(activity, LocalPayProducts.premiumMonthly, resultCallback = { ok, data -> result = ok to data })).startPay()
        idleUntil { result != null }
        assertEquals(false to 2, result!!.first to result!!.second.errorCode)
        assertTrue(StandInServer.received().none { it.contains("ISO1940001") })
    }

    /** A device with WeChat, the app started past the privacy consent, and the pay screen opened from a caller. */
    private fun openPayScreenWithWeChat(): ActivityController<FullScreenPayActivity> {
        WeChatHost.install()
        (app as RitmoApp).initSdksOnce()
        val caller = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PayLaunchController.startPayActivity(caller, PayLaunchInput.create(1, "setting"))
        return Robolectric.buildActivity(FullScreenPayActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
    }

    /** Taps pay at a user's pace (the screen ignores a tap within half a second of the last) and returns the request the app hands to WeChat. */
    private fun buy(pay: Activity): PayReq {
        // nextPayRequest returns null when the app hands WeChat nothing within 10, and the !! then
        // fails the test there.
        Host.idle(700)
        pay.findViewById<View>(R.id.tv_pay_button)!!.performClick()
        return WeChatHost.nextPayRequest(10)!!
    }

    @Test
    fun weChatPurchaseIsPaidOnlyWhenTheServerSaysSo() {
        val pay = openPayScreenWithWeChat().get()
        // WeChat reports success, but the pay server has no payment for the order
        WeChatHost.answer(buy(pay), 0)
        // WeChat's success alone is not enough: the server is asked about the order (a request
        // carrying ISO1940002), the failure toast follows, and the screen stays open for another
        // try.
        idleUntil { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertTrue(StandInServer.received().any { it.contains("ISO1940002") })
        assertFalse(pay.isFinishing)

        // A second tap makes a new order, and only this one is then marked paid.
        val paid = buy(pay)
        // the stand-in names the provider's order "wx" + its own order id
        StandInServer.markPaid(paid.prepayId.removePrefix("wx"))
        WeChatHost.answer(paid, 0)
        idleUntil { pay.isFinishing }
        // The recorded result names the second order's prepayId, not that of the first, unpaid
        // order.
        assertEquals(paid.prepayId, BillingSession.payResultLiveData.value!!.preorderResp!!.providerTranId)
        assertTrue(DeviceHelper.isActiveStatus(PayOrderQueryManager.getPremiumPaidStatus()))
    }

    @Test
    fun returningFromWeChatWithoutItsAnswerVerifiesTheOrder() {
        val screen = openPayScreenWithWeChat()
        val request = buy(screen.get())
        StandInServer.markPaid(request.prepayId.removePrefix("wx"))
        // Pausing and resuming models the user coming back from WeChat with no answer delivered;
        // the screen checks the order on resume and finishes because the server already has it
        // paid.
        screen.pause().resume()
        idleUntil { screen.get().isFinishing }
        assertEquals(request.prepayId, BillingSession.payResultLiveData.value!!.preorderResp!!.providerTranId)
    }
}
