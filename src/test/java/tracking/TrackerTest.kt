/*
 * Runs the tracker, event upload and AB config code inside BaseApp, against StandInServer or a JDK
 * HttpServer. posts reads the request lines the server received. setUp clears BuyTrackerImpl's
 * context and, by reflection, the DatabaseManager singleton, so each test builds these afresh
 * before IdManager is initialised. The ritmo.url.stats property is set before the calls whose
 * server address the test controls.
 */
package tracking

import android.os.Looper
import abtest.AbConfigManager
import abtest.AbConfigType
import adconfig.AdConfig
import api.RequestHelper
import app.activation.BuyTrackerImpl
import app.activation.InitParam
import app.activation.TrackerApi
import app.analytics.Analytics
import app.db.DatabaseManager
import app.statistics.EventStatisticsUploader
import com.sun.net.httpserver.HttpServer
import com.video.ritmo.base.component.BaseApp
import com.video.ritmo.model.repository.PayRepository
import deviceid.IdManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class TrackerTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        BuyTrackerImpl.getInstance().appContext = null
        // Sets the private static instance to null, so the next getInstance builds a new database
        // manager for this test.
        DatabaseManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        IdManager.getInstance().init(app)
    }

    @After
    fun tearDown() = StandInServer.stop()

    private fun startTracker() =
        TrackerApi.instance.init(app, InitParam.InitParamBuilder(1, app.packageName) {}.build())

    /**
     * The trailing space after the path keeps longer paths that share the same prefix from
     * matching.
     */
    private fun posts(path: String) = StandInServer.received().filter { it.startsWith("POST $path ") }

    /**
     * 500 rounds of idle, check and a 10 ms sleep, about 5 s before fail.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    @Test
    fun activationIsReportedOnceAndUserInfoCached() {
        StandInServer.start()
        startTracker()
        TrackerApi.instance.activate()
        // Activation counts as done once TrackerPrefs holds the flag and userInfo has been filled
        // in.
        waitFor { storage.TrackerPrefs.get().getBoolean("user_has_been_activated", false) }
        waitFor { TrackerApi.instance.userInfo != null }

        // A second activate and startTracking follow, and the 300 ms sleep gives any repeated
        // request time to arrive; still only one activate POST may exist.
        TrackerApi.instance.activate()
        BuyTrackerImpl.getInstance().startTracking()
        Thread.sleep(300)
        assertEquals(1, posts("/buytracker/activate").size)
        // The cached user info is shared: BuyTrackerImpl's userStore holds the same userId.
        assertEquals(TrackerApi.instance.userInfo.userId, BuyTrackerImpl.getInstance().userStore.userInfo.userId)
    }

    @Test
    fun eventQueuedOfflineIsUploadedOnceServerAnswersThenRemoved() {
        // No server answers at this address in the test, so the tracked event ends up in the event
        // table.
        System.setProperty("ritmo.url.stats", "http://127.0.0.1:9")
        startTracker()
        Analytics.track("c000_setting_click", "1")
        val dao = DatabaseManager.getInstance(app).daoSession.eventInfoDao
        waitFor { dao.loadAll().size == 1 }

        StandInServer.start()
        // The uploader is built only after the server is up; success is the queued row being
        // deleted and the event name appearing in an events POST.
        EventStatisticsUploader.EventInfoUploader(RequestHelper(BuyTrackerImpl.getInstance().userStore))
        waitFor { dao.loadAll().isEmpty() }
        assertTrue(posts("/buytracker/events").any { it.contains("c000_setting_click") })
    }

    @Test
    fun abConfigFromTheServerDrivesThePayAndAdConfigs() {
        // The answer's pay_config holds only scene "1", and its ad_config holds one enabled entry.
        val answer = """{"success":true,"status":200,"datas":{
            "pay_config":{"cfgs":[{"cfg_id":1,"scene":"1","type":2}]},
            "ad_config":{"cfgs":[{"cfg_id":2,"configName":"ad_switch_kaiping3","enabledFlag":"1"}]}}}"""
        // Port 0 lets the system choose a free port, which is read back from server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/abtest/config") { exchange ->
                exchange.sendResponseHeaders(200, answer.toByteArray().size.toLong())
                exchange.responseBody.use { it.write(answer.toByteArray()) }
            }
            start()
        }
        System.setProperty("ritmo.url.stats", "http://127.0.0.1:${server.address.port}")
        try {
            AbConfigManager.loader.refresh(true)
            waitFor { AbConfigManager.getOverride() != null }
        } finally {
            server.stop(0)
        }

        val repository = PayRepository()
        // Scene "1" takes type 2 from the answer.
        assertEquals(2, repository.getSceneConfig("1")?.type)
        // The server's pay block replaces the local defaults: a scene it leaves out has no pay screen.
        assertNull(repository.getSceneConfig("2"))
        // single() requires exactly one ad config, the one from the answer, with enabledFlag "1".
        val adConfig = AbConfigManager.getConfigs(AbConfigType.adConfigType())!!.single() as AdConfig
        assertTrue(adConfig.isEnabled)
    }
}
