/*
 * Drives the ad SDK end to end against StandInServer. It waits until the click limit from the A/B
 * answer is loaded, uses it up with three clicked loads, and checks that a fourth load is refused
 * with the click-limit error.
 */
package app.ads.behavior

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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import resources.AdLoader
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class ClickLimitTest {

    /** Loads one info-flow ad as the template-detail pager does: the ad, or the load's error code. */
    private fun load(): Pair<AdHolder?, Int?> {
        var ad: AdHolder? = null
        var error: Int? = null
        // ad and error are read right after loadAd returns, so they hold a result only if a
        // callback fired on this thread before then; otherwise both are null.
        AdControlManager.loadAd(RuntimeEnvironment.getApplication(), AdRequest(
            Ads.INFO_FLOW, enabled = false, onLoaded = { ad = it }, onLoadFailed = { error = it },
        ))
        return ad to error
    }

    @After
    fun tearDown() = StandInServer.stop()

    @Test
    fun clicksUpToTheHourlyLimitFromTheAbAnswerStopFurtherLoads() {
        val app = RuntimeEnvironment.getApplication()
        StandInServer.start()
        MmkvUtils.initialize(app)
        IdManager.getInstance().init(app)
        AdSdkManager.init(app)
        // The SDK asks the server for its click limit (module 1142) on its own threads, then tells
        // its listeners on the main thread; the stand-in's catalogue allows 3 clicks an hour.
        val deadline = System.currentTimeMillis() + 10_000
        // 0 means no limit has arrived yet. The loop drains main-thread messages until it changes
        // or 10 s pass, and the request assertion below runs even on timeout.
        while (ClickLimitConfig.getClickTimesPerHour() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(StandInServer.received().any { it.startsWith("POST /adsdk/abtest ") && it.contains("\"sid\":\"1142\"") })

        TTAdNative.setFill(true)
        // With a limit of 3, the third click here reaches it.
        repeat(3) {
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
