/*
 * Drives the ad layer under Robolectric, with TTAdNative switched between fill and no fill and
 * between verified and unverified rewards. setUp prepares MmkvUtils storage, the device id and
 * AdSdkManager, then builds a plain activity that each test loads ads into through
 * AdControlManager. Ad switches come from AbConfigManager JSON whose configName entries turn slots
 * on. The idle helper advances the paused main looper by five seconds so timed splash dismissals
 * and load callbacks run before results are read.
 */
package com.mirezo.ad

import abtest.AbConfigManager
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.ad.AdHolder
import app.ad.AdRequest
import app.ads2.AdSdkManager
import app.ads2.AdShowCounter
import app.ads2.ResourceRewardManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.video.ritmo.base.component.BaseApp
import com.video.ritmo.base.utils.MmkvUtils
import com.video.ritmo.common.ad.Ads
import com.video.ritmo.common.ad.ColdSplashAdScheduler
import com.video.ritmo.common.ad.HotSplashAdScheduler
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.pay.PayLaunchInput
import com.video.ritmo.ui.splash.HotSplashActivity
import deviceid.IdManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import resources.AdLoader

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class AdLayerTest {
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        MmkvUtils.initialize(RuntimeEnvironment.getApplication())
        IdManager.getInstance().init(RuntimeEnvironment.getApplication())
        AdSdkManager.init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /** Runs the main loop through the five seconds a splash ad stays up. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    /** What the style-4 pay page does: render the loaded reward ad, unlock the template on reward. */
    private fun playRewardAd(input: PayLaunchInput): Int? {
        var loadError: Int? = null
        // onLoaded renders the ad at once with no container, onRewarded unlocks only when a reward
        // fires, and a failed load records its error code for the caller.
        AdControlManager.loadAd(activity, AdRequest(
            adDescriptor = Ads.COMMON_REWARD,
            onLoaded = { it.adRenderer.render(activity, null) },
            onLoadFailed = { loadError = it },
            onRewarded = { ResourceRewardManager.unlock(input) },
        ))
        idle()
        return loadError
    }

    @Test
    fun rewardAdUnlocksTheTemplateOnlyWhenFilledAndVerified() {
        val input = PayLaunchInput("detail", 4, GeniusMenuDetailResp(resourceId = 7L))

        TTAdNative.setFill(false)
        // With no fill the load fails with ERROR_NO_FILL, nothing renders, and resource 7 stays
        // locked.
        assertEquals(AdLoader.ERROR_NO_FILL, playRewardAd(input))
        assertFalse(ResourceRewardManager.isUnlocked(7L))

        TTAdNative.setFill(true)
        // Filled but unverified: the load succeeds (null error), yet no unlock happens.
        TTAdNative.setRewardVerify(false)
        assertNull(playRewardAd(input))
        assertFalse(ResourceRewardManager.isUnlocked(7L))

        TTAdNative.setRewardVerify(true)
        assertNull(playRewardAd(input))
        assertTrue(ResourceRewardManager.isUnlocked(7L))
        // A verified reward unlocks resource 7 and publishes the same PayLaunchInput on
        // payLaunchLiveData.
        assertEquals(input, ResourceRewardManager.payLaunchLiveData.value)
    }

    /** Runs the cold-start scheduler with both splash switches on; returns whether home waited for an ad. */
    private fun splashWaitsForAd(): Boolean {
        val scheduler = ColdSplashAdScheduler()
        // The scheduler reads its config first; both kaiping switches are then turned on, and idle
        // lets that settle before the splash is shown.
        scheduler.loadColdSplashConfig(activity)
        AbConfigManager.apply(
            """{"success":true,"datas":{"ad_config":{"cfgs":[
               {"configName":"ad_switch_kaiping1","enabledFlag":"1"},
               {"configName":"ad_switch_kaiping2","enabledFlag":"1"}]}}}"""
        )
        idle()
        var homeOpened = false
        scheduler.showSplashAd(activity) { homeOpened = true }
        // If the callback ran inside showSplashAd, home opened without waiting; otherwise home
        // must open during the next five-second idle.
        val waited = !homeOpened
        idle()
        assertTrue(homeOpened)
        return waited
    }

    @Test
    fun splashAdIsSkippedOnNoFillAndShownOnFill() {
        TTAdNative.setFill(false)
        assertFalse(splashWaitsForAd())
        TTAdNative.setFill(true)
        assertTrue(splashWaitsForAd())
    }

    /** Back from the background with the hot-splash switch on: returns the hot-splash screen started, if any. */
    private fun hotSplashAfterBackground(): HotSplashActivity? {
        val scheduler = HotSplashAdScheduler()
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AbConfigManager.apply(
            """{"success":true,"datas":{"ad_config":{"cfgs":[{"configName":"ad_switch_kaiping3","enabledFlag":"1"}]}}}"""
        )
        idle()
        // Resume, stop, resume is a trip to the background and back; the hot splash is looked for
        // only after the second resume.
        scheduler.onStateChanged(home, Lifecycle.Event.ON_RESUME)
        scheduler.onStateChanged(home, Lifecycle.Event.ON_STOP)
        scheduler.onStateChanged(home, Lifecycle.Event.ON_RESUME)
        // No started intent means the scheduler showed nothing, which is the expected result with
        // no fill.
        val intent = shadowOf(home).nextStartedActivity ?: return null
        return Robolectric.buildActivity(HotSplashActivity::class.java, intent).setup().get()
    }

    @Test
    fun hotSplashShowsOverTheLastScreenOnlyWhenFilled() {
        TTAdNative.setFill(false)
        assertNull(hotSplashAfterBackground())
        TTAdNative.setFill(true)
        val hotSplash = hotSplashAfterBackground()!!
        assertFalse(hotSplash.isFinishing)
        idle()
        // The hot splash stays up until five seconds of looper time pass, then finishes itself,
        // uncovering the screen beneath.
        assertTrue(hotSplash.isFinishing)
    }

    @Test
    fun showCountersFollowTheirRules() {
        // computeShowLimit maps 0, 1, 2, 3 to 0, 3, 6, 12: 0 gives no shows, and each later step
        // doubles the limit.
        assertEquals(listOf(0, 3, 6, 12), listOf(0, 1, 2, 3).map(AdShowCounter::computeShowLimit))
        val configs = AbConfigManager.parse(
            """{"success":true,"datas":{"ad_config":{"cfgs":[
               {"configName":"ad_switch_jili","enabledFlag":"1"},
               {"configName":"ad_switch_chaping1","enabledFlag":"true"}]}}}"""
        )!!.datas!!["ad_config"]!!.cfgs!!
        with(AdShowCounter) {
            // enabledFlag "1" turns a slot on, the string "true" does not, and a slot missing from
            // cfgs, such as HOT_SPLASH, is off.
            assertTrue(configs.isConfigEnabled(Ads.COMMON_REWARD))
            assertFalse(configs.isConfigEnabled(Ads.PAY_CLOSE_INTERSTITIAL))
            assertFalse(configs.isConfigEnabled(Ads.HOT_SPLASH))
        }
        // Each shown interstitial (pay close, save to home) counts toward the day's cap, then closes.
        AdShowCounter.resetInShowCount()
        TTAdNative.setFill(true)
        for (slot in listOf(Ads.PAY_CLOSE_INTERSTITIAL, Ads.SAVE_HOME_INTERSTITIAL)) {
            // Each load caches one ad that acquireAd hands out once, so after showing, a second
            // acquire gives null.
            AdControlManager.loadAd(activity, AdRequest(slot))
            var closed = false
            AdControlManager.acquireAd(slot)!!.adRenderer.render(activity, null, onClose = { closed = true })
            assertTrue(closed)
            assertNull(AdControlManager.acquireAd(slot))
        }
        // The two interstitials shown above raise the count from the reset value 0 to 2.
        assertEquals(2, AdShowCounter.getInShowCount())
    }

    @Test
    fun infoFlowAdIsDrawnIntoItsPageWhenFilled() {
        // As the template-detail pager does: pool uncached ads, draw one into an ad page.
        val pool = ArrayList<AdHolder>()
        val page = FrameLayout(activity)
        activity.setContentView(page)
        TTAdNative.setFill(false)
        // With enabled = false the loaded ad goes to onLoaded instead of the cache; with no fill
        // onLoaded never runs.
        AdControlManager.loadAd(activity, AdRequest(Ads.INFO_FLOW, enabled = false, onLoaded = { pool.add(it) }))
        assertTrue(pool.isEmpty())
        TTAdNative.setFill(true)
        AdControlManager.loadAd(activity, AdRequest(Ads.INFO_FLOW, enabled = false, onLoaded = { pool.add(it) }))
        // single() proves exactly one ad arrived, and rendering it into page adds one child view.
        pool.single().adRenderer.render(activity, page)
        assertEquals(1, page.childCount)
    }
}
