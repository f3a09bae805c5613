/*
 * Tests the job graph runner and the template screens around it, with BaseApp as the application.
 * run starts a WorkflowGraphResolver over a JobGraph, and waitFor pumps the main looper until the
 * observer's onWorkflowComplete stores an Outcome. Graphs come from EffectsTaskGraphProvider,
 * configured with a resource dir, media, face info and a frame output dir. Effects call
 * StandInServer, whose received log shows which endpoints were hit, and results are read back from
 * the data map by their output keys. Each test gets MMKV, HttpClient and a fresh server, and its
 * files go in its own cache directory.
 */
package com.video.ritmo.template

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import app.job.JobConfig
import app.job.JobGraph
import app.job.jobParams
import app.job.WorkflowObserver
import app.config.AppInfo
import app.job.http.JobFactory
import app.obnetro.BeatingVideoConfig
import app.result.StatusResult
import androidx.lifecycle.ViewModelProvider
import app.obnetro.EffectTrack
import com.google.gson.Gson
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseApp
import com.video.ritmo.base.utils.MmkvUtils
import com.video.ritmo.host.DeviceMedia
import com.video.ritmo.libhttp.http.HttpClient
import com.video.ritmo.libhttp.http.bean.body.GeniusResourceResp
import com.video.ritmo.template.contract.EffectsTaskGraphProvider
import com.video.ritmo.template.workflow.WorkflowFailedInfo
import com.video.ritmo.tensor.face.bean.FaceData
import com.video.ritmo.tensor.face.bean.FaceRect
import com.video.ritmo.template.workflow.WorkflowGraphResolver
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import com.video.ritmo.ui.export.TemplateShareActivity
import com.video.ritmo.ui.template.entity.TemplateInput
import com.video.ritmo.ui.template.entity.VideoExportInfo
import com.video.ritmo.ui.videoclip.VideoClipActivity
import com.video.ritmo.ui.videoclip.VideoClipViewModel
import com.video.ritmo.widgets.WordImageView
import com.video.ritmo.ui.template.repo.DownloadManager
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownloadProvider
import com.liulishuo.okdownload.core.cause.EndCause
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class TemplateJobsTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, and the nanoTime suffix gives each instance its
     * own directory, so files such as photo.png or clip.mp4 never carry over between tests.
     */
    private val dir = File(context.cacheDir, "job_test_" + System.nanoTime()).apply { mkdirs() }

    @Before
    fun start() {
        // Run before every test, since Robolectric gives each test a new application.
        MmkvUtils.initialize(context)
        HttpClient.setAppContext(context)
        StandInServer.start()
    }

    @After
    fun stop() = StandInServer.stop()

    private fun waitFor(done: () -> Boolean) {
        // waitFor does not fail on timeout; after 20 s it just returns, and run's outcome!! or the
        // test's own assertions fail instead.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            // idle() runs only the tasks already due and does not advance the clock, unlike the
            // idleFor loops in the other tests.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private class Outcome(val success: Boolean, val data: Map<String, Any>, val failure: WorkflowFailedInfo?)

    private fun run(graph: JobGraph): Outcome {
        var outcome: Outcome? = null
        WorkflowGraphResolver(context, WorkflowCacheControl(), graph, JobFactory).start(object : WorkflowObserver {
            override fun onWorkflowComplete(success: Boolean, dataCenter: Map<String, Any>, failedInfo: WorkflowFailedInfo?) {
                // The observer's callback sets outcome, and waitFor polls it on this same thread
                // between looper runs.
                outcome = Outcome(success, dataCenter, failedInfo)
            }

            override fun isAlive() = true
        })
        waitFor { outcome != null }
        return outcome!!
    }

    /**
     * No media and no faces: enough for the config parse graph, which only reads config.json from
     * the resource dir.
     */
    private fun provider(resDir: File) = EffectsTaskGraphProvider.Builder()
        .withResourceDir(resDir.path).withMedias(emptyList()).withFaceInfo(emptyMap())
        .withFrameOutDir(dir.path).build()

    @Test
    fun graphRunsItsJobsInOrderAndStopsWithTheFailingJobsCode() {
        File(dir, "config.json").writeText("{\"duration\":3.0,\"fps\":25}")
        val order = mutableListOf<String>()
        // The dummy job records whether ConfigParseJob left a BeatingVideoConfig under its output
        // key; ["true"] shows it ran after the parse and saw the parse's result.
        val afterParse = JobConfig("DummyJob", beforeRun = { order += (it.findValue("ConfigParseJob_key_out_effect_config") is BeatingVideoConfig).toString() })
        val ok = run(provider(dir).configParseGraph().addJob(afterParse))
        assertTrue(ok.success)
        assertEquals(listOf("true"), order)

        // A resource dir that does not exist makes ConfigParseJob fail with -3; "ran" is never
        // added, so a failing job stops the jobs after it.
        val failed = run(provider(File(dir, "missing")).configParseGraph().addJob(JobConfig("DummyJob", beforeRun = { order += "ran" })))
        assertFalse(failed.success)
        assertEquals(-3, failed.failure!!.errorCode)
        assertEquals("ConfigParseJob", failed.failure!!.errorModel.type)
        assertEquals(listOf("true"), order)
    }

    /**
     * The face box spans 30 to 70 in a 100 x 100 frame, 40 pixels wide; the crop's expected 80 is
     * twice that width.
     */
    private val face = FaceData(FaceRect(100, 100).apply { left = 30; top = 30; right = 70; bottom = 70 }, "female", "asian", 20)

    private fun photo() = File(dir, "photo.png").apply {
        // A blank 100 x 100 PNG, which is why most effects expect a width of 100.
        outputStream().use { Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** One effect's graph as the preview builds it, over one photo that is also the swap face; a template with a size makes frames of a video result. */
    private fun effectGraph(effect: String, photo: Uri, size: String = ""): JobGraph {
        // size is put in front of configNumber: "\"width\":720,\"height\":1280," gives
        // {"width":720,"height":1280,"configNumber":1,...}, while the default empty text leaves
        // the config without a size.
        val config = Gson().fromJson("{$size\"configNumber\":1,\"specialEffects\":[$effect]}", BeatingVideoConfig::class.java)
        return EffectsTaskGraphProvider.Builder().withResourceDir(dir.path).withMedias(listOf(photo))
            .withFaceInfo(mapOf(photo to face)).withFaceCount(1).withSwapFace(listOf(photo, null))
            .withFrameOutDir(dir.path).build().calculateEffectWorkflowGraph(config, listOf(EffectTrack()))
    }

    @Test
    fun eachEffectRunsThroughItsServerCallAndDownloadsTheResult() {
        val photo = photo()
        val graphics = "/api/public/v1/graphics/"
        // effect, the call it makes, the width of its result: the stand-in renderer answers its
        // input, the photo or, for the crops, the 80 x 80 square around the face; a face swap (0)
        // answers the video its code names
        val effects = listOf(
            Triple("{\"autoColor\":true}", "/api/v1/colourize", 100),
            Triple("{\"artId\":3}", "/api/v1/cartoon/report/generate", 100),
            Triple("{\"cutFace\":{\"faceRatio\":1.0,\"faceScale\":2.0}}", "", 80),
            Triple("{\"maYiYaHei\":{\"videoCode\":\"v1\"}}", graphics + "face_fake", 100),
            Triple("{\"swapFaceVideoCode\":\"duo\"}", graphics + "face_swap_v2", 0),
            Triple("{\"faceEditData\":{\"type\":1}}", graphics + "style_gan_face_edit", 100),
            Triple("{\"videoCartoonData\":{\"style\":1,\"cartoonType\":0,\"concatResult\":0}}", graphics + "cartoon_video", 100),
            Triple("{\"multiSwapFaceData\":{\"swapFaceVideoCode\":\"duo\"}}", graphics + "face_swap_v2", 0))
        for ((effect, endpoint, width) in effects) {
            // Only requests received after this point are checked, so a call from an earlier
            // effect cannot satisfy a later one.
            val before = StandInServer.received().size
            val result = run(effectGraph(effect, Uri.fromFile(photo)))
            assertTrue(effect, result.success)
            // An empty endpoint skips the call check; the trailing space in "POST $endpoint "
            // keeps a longer path that shares the prefix from matching.
            assertTrue(effect, endpoint.isEmpty() || StandInServer.received().drop(before).any { it.startsWith("POST $endpoint ") })
            val out = File(result.data["effect_out_file_index_1"] as String)
            // Width 0 marks a video result, which is compared byte for byte with the file the
            // server returns for the code "duo".
            if (width == 0) assertArrayEquals(effect, File("stubs/server/catalogue/files/swap_duo.mp4").readBytes(), out.readBytes())
            else assertEquals(effect, width, BitmapFactory.decodeFile(out.path).width)
        }
    }

    @Test
    @Config(shadows = [DeviceMedia.Retriever::class])
    fun aVideoTemplatesFramesJobWritesEachFrameOfItsResult() {
        val clip = File(dir, "clip.mp4").apply { writeBytes(File("stubs/server/catalogue/files/preview_201.mp4").readBytes()) }
        val result = run(effectGraph("{\"videoCartoonData\":{\"style\":1,\"cartoonType\":0,\"concatResult\":0}}", Uri.fromFile(clip), "\"width\":720,\"height\":1280,"))
        assertTrue(result.success)
        // The 720 x 1280 config makes the graph write frames, and the clip gives 15 of them under
        // effect_out_frames_index_1.
        assertEquals(15, File(result.data["effect_out_frames_index_1"] as String).list()!!.size)
    }

    @Test
    fun serverErrorAndAuthCodeStopTheGraphAtTheEffectWithTheirCodes() {
        // A lambda, so each run gets a fresh graph over a newly written photo.
        val graph = { effectGraph("{\"swapFaceVideoCode\":\"v2\"}", Uri.fromFile(photo())) }
        StandInServer.failRenderer()
        val error = run(graph())
        assertEquals("HttpFaceSwapJob" to -2, error.failure!!.errorModel.type to error.failure!!.errorCode)
        // -6 is the code the preview turns into its own failure dialog in place of a retry
        StandInServer.revokeKey(AppInfo.graphicApiKey())
        val auth = run(graph())
        assertEquals("HttpFaceSwapJob" to -6, auth.failure!!.errorModel.type to auth.failure!!.errorCode)
        assertFalse(auth.data.containsKey("effect_out_file_index_1"))
    }

    @Test
    fun aResultTheServerDoesNotHaveFailsItsDownload() {
        // jobParams(2) holds the job's two entries: the URL of a file the server does not have,
        // and the target directory.
        val download = JobConfig("FileDownload", jobParams(2).apply {
            put("FileDownload_key_download_url", StandInServer.url("graphics") + "/files/missing.mp4")
            put("FileDownload_key_download_dir", dir.path)
        })
        val result = run(JobGraph().addJob(download))
        assertEquals("FileDownload" to -2, result.failure!!.errorModel.type to result.failure!!.errorCode)
        // The failed download leaves no file behind in the directory.
        assertFalse(File(dir, "missing.mp4").exists())
    }

    @Test
    fun trimmedClipIsTheMediaThePreviewUploads() {
        // source.mp4 is never written; only its Uri is passed in, and the export result takes its
        // place.
        val source = Uri.fromFile(File(dir, "source.mp4"))
        val input = TemplateInput().apply { imageUris += source }
        val intent = Intent(context, VideoClipActivity::class.java).putExtra("key_clip_video_uri", source).putExtra("key_template_input", input)
        val activity = Robolectric.buildActivity(VideoClipActivity::class.java, intent).setup().get()
        val clip = File(dir, "clip.mp4")
        // Posting a successful export makes the screen start the preview, whose TemplateInput
        // lists the trimmed clip instead of the source.
        ViewModelProvider(activity)[VideoClipViewModel::class.java].exportLiveData.value = StatusResult.success(clip)
        val preview = shadowOf(activity).nextStartedActivity.getParcelableExtra<TemplateInput>("key_template_input")!!
        assertEquals(listOf(Uri.fromFile(clip)), preview.imageUris)
    }

    @Test
    fun styleDownloadIsUnzippedIntoItsTemplateDirectory() {
        // On a device the system starts the library's provider, which hands okdownload its context.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java)
        // Gives the root path 500,000 free and available blocks out of 1,000,000, so free-space
        // queries there see room.
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000)
        val manager = DownloadManager()
        var completed: Boolean? = null
        manager.addObserver(object : DownloadManager.DownloadObserver {
            override fun onProgress(progress: Float, task: DownloadTask) {}
            override fun onComplete(task: DownloadTask) { completed = true }
            override fun onFailed(task: DownloadTask, cause: EndCause) { completed = false }
        })
        // On success the archive is unpacked into dir/Comic and Comic.zip is deleted, which the
        // checks below confirm.
        manager.download(StandInServer.url("illus") + "/files/style_1001.zip", "Comic", dir.path)
        waitFor { completed != null }
        assertEquals(true, completed)
        assertTrue(File(dir, "Comic/config.json").exists())
        assertFalse(File(dir, "Comic.zip").exists())
    }

    @Test
    @Config(shadows = [DeviceMedia.Codec::class])
    fun sharePlaysTheVideoSendsItWithReadPermissionAndHomeReturnsToHome() {
        DeviceMedia.install()
        // The video sits under the app's external "export" files directory, copied from
        // preview_101.mp4.
        val video = File(context.getExternalFilesDir("export"), "out.mp4").apply { writeBytes(File("stubs/server/catalogue/files/preview_101.mp4").readBytes()) }
        val info = VideoExportInfo("FaceFake", GeniusResourceResp(id = 7), Uri.fromFile(video), video.path, 0.5f)
        val intent = Intent(context, TemplateShareActivity::class.java).putExtra("key_export_info", info)
        val activity = Robolectric.buildActivity(TemplateShareActivity::class.java, intent).setup().get()
        // while the player plays, its button's word names a tap's pause
        val playState = activity.requireViewById<WordImageView>(R.id.view_play_state)
        // The loop advances the looper 20 ms at a time for up to 20 s until the button's word
        // reads pause.
        val deadline = System.currentTimeMillis() + 20_000
        while (playState.word != context.getString(R.string.template_pause) && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
        assertEquals(context.getString(R.string.template_pause), playState.word)

        activity.requireViewById<android.view.View>(R.id.btn_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        // Share opens a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The stream is a content Uri with a read grant, not the file Uri in the export info.
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)

        activity.requireViewById<android.view.View>(R.id.btn_home).performClick()
        // The home button's intent carries 1000 under key_back_home_from.
        assertEquals(1000, shadowOf(activity).nextStartedActivity.getIntExtra("key_back_home_from", 0))
    }
}
