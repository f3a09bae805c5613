package app.ads.behavior

import abtest.AbTestPrefs
import android.os.Looper
import app.ad.AdHolder
import app.ad.AdRequest
import app.ads2.AdSdkManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.mirezo.ad.AdControlManager
import com.video.ritmo.base.component.BaseApp
import com.video.ritmo.base.utils.MmkvUtils
import com.video.ritmo.common.ad.Ads
import deviceid.IdManager
import executor.TaskExecutor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import resources.AdLoader

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class ClickLimitTest {

    /** Loads one info-flow ad as the template-detail pager does: the ad, or the load's error code. */
    private fun load(): Pair<AdHolder?, Int?> {
        var ad: AdHolder? = null
        var error: Int? = null
        AdControlManager.loadAd(RuntimeEnvironment.getApplication(), AdRequest(
            Ads.INFO_FLOW, enabled = false, onRender = { ad = it }, onIndexChanged = { error = it },
        ))
        return ad to error
    }

    @Test
    fun clicksUpToTheHourlyLimitFromTheAbAnswerStopFurtherLoads() {
        val app = RuntimeEnvironment.getApplication()
        // The ad SDK's A/B answer for the click limit (module 1142), stored by an earlier start.
        AbTestPrefs.getSwitchPreferences(app).edit()
            .putString("response_1142", """{"success":true,"status":200,
                "datas":{"infos":{"abtest_id":5,"filter_id":1,"cfgs":[{"click_times_perhour":2}]}}}""")
            .putLong("last_time_1142", System.currentTimeMillis())
            .commit()
        MmkvUtils.initialize(app)
        IdManager.getInstance().init(app)
        AdSdkManager.init(app)
        // The SDK reads its store on its own thread, then tells its listeners on the main thread.
        val storeRead = CountDownLatch(1)
        TaskExecutor.getInstance().execute { storeRead.countDown() }
        storeRead.await(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()

        TTAdNative.setFill(true)
        repeat(2) {
            val (ad, error) = load()
            assertNull(error)
            // The network's click callback, as a tap on the ad would fire it.
            ad!!.adRenderer.onAdClick()
        }
        val (ad, error) = load()
        assertNull(ad)
        assertEquals(AdLoader.ERROR_CLICK_LIMIT, error)
    }
}
