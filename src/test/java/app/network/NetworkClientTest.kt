/*
 * Exercises the app's HTTP layer end to end against StandInServer, which is started before and
 * stopped after every test. Suspend endpoints are run with runBlocking inside safeApiCall, and
 * Call-based endpoints go through await, which enqueues the call and idles Robolectric's main
 * looper until a callback fills in the result. The pay test relies on server state kept within one
 * test: an order stays unpaid until markPaid changes it. The last test builds its own OkHttpClient
 * around BaseUrlInterceptor and records the rewritten request instead of sending it.
 */
package app.network

import android.os.Looper
import api.request.CloudColorizeRequest
import api.request.GraphicMaYiYaHeiRequest
import api.request.PayOrderCheckRequest
import api.request.PayOrderQueryRequest
import api.request.PayPreorderRequest
import app.config.AppInfo
import app.job.JobConfig
import app.job.JobData
import app.job.http.MaYiYaHeiJob
import app.net.model.BaseResp2
import app.obnetro.FaceVideoData
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import app.upload.enqueue
import baseurl.BaseUrlInterceptor
import com.video.ritmo.libhttp.http.HttpClient
import com.video.ritmo.libhttp.wrapper.safeApiCall
import http.calls.Call
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import result.ApiResult
import retrofit2.Response
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class NetworkClientTest {

    @Before
    fun startServer() {
        StandInServer.start()
    }

    @After
    fun stopServer() = StandInServer.stop()

    /** Runs the call and idles the main looper until its callback arrives there. */
    private fun <T> Call<T>.await(): Response<T> {
        // Set by either callback and read by the polling loop; null means no answer has arrived
        // yet.
        var result: Result<Response<T>>? = null
        // Both callbacks fill result, so the loop ends on success or failure, and getOrThrow below
        // rethrows a failure's throwable.
        enqueue({ result = Result.success(it) }, { result = Result.failure(it) })
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            // The main looper runs queued callbacks only when idled, and the 5 ms sleep gives the
            // call's thread time to queue one.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // If ten seconds pass with no callback, result is still null and the !! throws, failing
        // the test.
        return result!!.getOrThrow()
    }

    @Test
    fun homeMenusLoadFromTheServerThroughTheAppClient() {
        val menus = runBlocking { safeApiCall { HttpClient.apiService.fetchGeniusMenus() } }
        assertEquals(listOf("Hot", "Cartoon"), (menus as ApiResult.Success).data.map { it.name })
        val detail = runBlocking { safeApiCall { HttpClient.apiService.fetchGeniusMenuDetail(1, 1, Int.MAX_VALUE) } }
        val first = (detail as ApiResult.Success).data.content
        assertEquals(listOf(101L, 102L), first.map { it.id })
        assertEquals(StandInServer.url("illus") + "/files/preview_101.mp4", first[0].videoUrl)
        val missing = runBlocking { safeApiCall { HttpClient.apiService.fetchGeniusMenuDetail(9, 1, 10) } }
        // An unknown first argument (9) answers HTTP 404, which safeApiCall turns into
        // ApiResult.Error carrying that code rather than throwing.
        assertEquals(404, (missing as ApiResult.Error).code)
    }

    @Test
    fun payOrdersRoundTripEncryptedAndSignedAndStayUnpaidUntilMarked() {
        val api = HttpClient.apiService
        val request = PayPreorderRequest(0, 1200L, "CNY", "monthly", 0, "Monthly", null, null)
        val preorder = api.submitPayOrder(request, "user-1").await().body()!!.data!!
        // received() lists the bodies the server got; the preorder must carry product_code
        // "monthly" and a "device" field.
        assertTrue(StandInServer.received().any { it.contains("\"product_code\":\"monthly\"") && it.contains("\"device\"") })
        val check = PayOrderCheckRequest(preorder.tranId)
        assertFalse(api.verifyPayment(check, "user-1").await().body()!!.data!!.paySuccess)

        // After markPaid the same check request, unchanged, reports paySuccess.
        StandInServer.markPaid(preorder.tranId)
        assertTrue(api.verifyPayment(check, "user-1").await().body()!!.data!!.paySuccess)
        // Records are per user: user-1 sees its one order with tranState 1, and user-2 sees none
        // (totalElements 0).
        val records = api.submitPaymentRecord(PayOrderQueryRequest(1, 30), "user-1").await().body()!!.data!!.data!!
        assertEquals(listOf(1), records.content!!.map { it.tranState })
        assertEquals(0, api.submitPaymentRecord(PayOrderQueryRequest(1, 30), "user-2").await().body()!!.data!!.data!!.totalElements)
    }

    @Test
    fun encryptedCloudAndTimeAnswersAreDecrypted() {
        val api = HttpClient.apiService
        val colourized = api.colourizeImage(CloudColorizeRequest("http://img/1.png", false, 1, true)).await().body()!!
        assertEquals("http://img/1.png", colourized.imageUrl)
        val time = api.getServerTime(AppInfo.getAppId(), "CN").await().body()!!
        // Server time must lie within a minute of the local clock; a 30 s skew passes, a 90 s skew
        // fails.
        assertTrue(Math.abs(time.currentTime - System.currentTimeMillis()) < 60_000)
    }

    /** Runs the fake-face effect job on an image and gives its failure code, or its result url. */
    private fun runFaceFake(imageUrl: String): Any? {
        val data = JobData(JobConfig("MaYiYaHeiJob"), mutableMapOf(
            "HttpMaYiYaHeiJob_key_in_image_url" to imageUrl, "HttpMaYiYaHeiJob_key_in_config_bean" to FaceVideoData()))
        var result: Any? = null
        // Success reads the out key and failure stores the int code, so the helper returns a
        // String or an Int; polling works as in await.
        MaYiYaHeiJob().run(RuntimeEnvironment.getApplication(), data, WorkflowCacheControl(),
            { result = data.getOutput("HttpMaYiYaHeiJob_key_out_video_url") }, { code, _ -> result = code })
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result
    }

    @Test
    fun errorBodyAndAuthCodeReachTheCaller() {
        val missingInput = HttpClient.apiService.generateFakeFace(GraphicMaYiYaHeiRequest(0, "", "v1")).await()
        assertEquals(400, missingInput.code())
        // An empty image argument is refused with HTTP 400, and that error body must not count as
        // an auth failure.
        assertFalse(BaseResp2.isAuthFailureMessage(missingInput.errorBody()!!.string()))

        assertEquals("http://img/1.png", runFaceFake("http://img/1.png"))
        // With the graphic key revoked, the next job reports code -6 instead of a url.
        StandInServer.revokeKey(AppInfo.graphicApiKey())
        assertEquals(-6, runFaceFake("http://img/2.png"))
    }

    @Test
    fun baseUrlFollowsTheGroupSettingAndNeedsAHostHeader() {
        var sent: Request? = null
        // The second interceptor sees the request after BaseUrlInterceptor rewrote it and answers
        // 200 itself, so nothing leaves the process.
        val client = OkHttpClient.Builder().addInterceptor(BaseUrlInterceptor()).addInterceptor { chain ->
            sent = chain.request()
            okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("".toResponseBody()).build()
        }.build()
        System.setProperty(AppInfo.URL_PROPERTY_PREFIX + "pay", "http://127.0.0.1:4321")
        // The "host" header names the group: the group's url replaces scheme, host and port while
        // path and query are kept, and the header is dropped.
        client.newCall(Request.Builder().url("http://unused.invalid/ISO1940002?a=1").header("host", "pay").build()).execute()
        assertEquals("http://127.0.0.1:4321/ISO1940002?a=1", sent!!.url.toString())
        assertEquals(null, sent!!.header("host"))

        val noGroup = runCatching {
            client.newCall(Request.Builder().url("http://unused.invalid/x").build()).execute()
        }
        // Without a host header there is no group to look up, and execute surfaces the
        // interceptor's IllegalArgumentException.
        assertTrue(noGroup.exceptionOrNull() is IllegalArgumentException)
    }
}
