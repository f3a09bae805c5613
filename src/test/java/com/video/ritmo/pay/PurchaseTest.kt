package com.video.ritmo.pay

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import api.request.PayPreorderRequest
import app.billing.BillingData
import app.device.DeviceHelper
import app.product.PayProductFactory
import app.upload.enqueue
import com.tortetix.libpay.product.PayProduct
import com.video.ritmo.common.pay.BillingSession
import com.video.ritmo.common.pay.PayOrderQueryManager
import com.video.ritmo.common.pay.product.LocalPayProducts
import com.video.ritmo.common.pay.product.ResourcePayTarget
import com.video.ritmo.libhttp.http.HttpClient
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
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
        val request = PayPreorderRequest(0, product.price, "CNY", product.productId, 0, "order", null, null, payDate)
        HttpClient.apiService.submitPayOrder(request, DeviceHelper.getUserId(app)).enqueue({ tranId = it.body()!!.data!!.tranId }, { throw it })
        idleUntil { tranId != null }
        return tranId!!
    }

    private fun isActive(resourceId: String) = DeviceHelper.isActiveStatus(PayOrderQueryManager.getPaidStatus(resourceId))

    @Test
    fun onlyServerPaidOrdersUnlockAndPeriodsExpireBySeverTime() {
        val detail = GeniusMenuDetailResp(function = "Face_Swap", resourceId = 7)
        val template = PayProductFactory.getProductForType(ResourcePayTarget("Face_Swap", null, detail))
        val templateOrder = preorder(template)
        // a yearly membership bought two years before the server's clock
        StandInServer.markPaid(preorder(LocalPayProducts.premiumYearly, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(730)))

        PayOrderQueryManager.initialize()
        idleUntil { PayOrderQueryManager.paidStatusMap.keys.containsAll(listOf(template.resourceId, "app")) }
        assertFalse(isActive(template.resourceId))
        assertEquals(1, PayOrderQueryManager.getPremiumPaidStatus())

        StandInServer.markPaid(templateOrder)
        StandInServer.markPaid(preorder(LocalPayProducts.premiumYearly))
        PayOrderQueryManager.initialize()
        idleUntil { isActive(template.resourceId) && DeviceHelper.isActiveStatus(PayOrderQueryManager.getPremiumPaidStatus()) }
    }

    @Test
    fun withoutWeChatThePurchaseEndsUnsupportedBeforeAnyOrder() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var result: Pair<Boolean, BillingData>? = null
        BillingSession(BillingSession.PayBuilder(activity, LocalPayProducts.premiumMonthly, resultCallback = { ok, data -> result = ok to data })).startPay()
        idleUntil { result != null }
        assertEquals(false to 2, result!!.first to result!!.second.errorCode)
        assertTrue(StandInServer.received().none { it.contains("ISO1940001") })
    }
}
