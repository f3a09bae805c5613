package com.video.ritmo.template

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.job.JobConfig
import app.job.JobGraph
import app.job.WorkflowObserver
import app.job.http.JobFactory
import app.obnetro.BeatingVideoConfig
import com.google.gson.Gson
import com.video.ritmo.R
import com.video.ritmo.base.utils.MmkvUtils
import com.video.ritmo.libhttp.http.HttpClient
import com.video.ritmo.libhttp.http.bean.body.GeniusResourceResp
import com.video.ritmo.template.contract.EffectsTaskGraphProvider
import com.video.ritmo.template.workflow.WorkflowFailedInfo
import com.video.ritmo.template.workflow.WorkflowGraphResolver
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import com.video.ritmo.ui.export.TemplateShareActivity
import com.video.ritmo.ui.template.entity.VideoExportInfo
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
@Config(application = Application::class)
class TemplateJobsTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val dir = File(context.cacheDir, "job_test_" + System.nanoTime()).apply { mkdirs() }

    @Before
    fun start() {
        MmkvUtils.initialize(context)
        HttpClient.setAppContext(context)
        StandInServer.start()
    }

    @After
    fun stop() = StandInServer.stop()

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private class Outcome(val success: Boolean, val data: Map<String, Any>, val failure: WorkflowFailedInfo?)

    private fun run(graph: JobGraph): Outcome {
        var outcome: Outcome? = null
        WorkflowGraphResolver(context, WorkflowCacheControl(), graph, JobFactory).start(object : WorkflowObserver {
            override fun onWorkflowComplete(success: Boolean, dataCenter: Map<String, Any>, failedInfo: WorkflowFailedInfo?) {
                outcome = Outcome(success, dataCenter, failedInfo)
            }

            override fun isAlive() = true
        })
        waitFor { outcome != null }
        return outcome!!
    }

    private fun provider(resDir: File, medias: List<Uri> = emptyList()) = EffectsTaskGraphProvider.Builder()
        .withResourceDir(resDir.path).withMedias(medias).withFaceInfo(emptyMap())
        .withFrameOutDir(dir.path).build()

    @Test
    fun graphRunsItsJobsInOrderAndStopsWithTheFailingJobsCode() {
        File(dir, "config.json").writeText("{\"duration\":3.0,\"fps\":25}")
        val order = mutableListOf<String>()
        val afterParse = JobConfig("DummyJob", beforeRun = { order += (it.findValue("ConfigParseJob_key_out_effect_config") is BeatingVideoConfig).toString() })
        val ok = run(provider(dir).configParseGraph().addJob(afterParse))
        assertTrue(ok.success)
        assertEquals(listOf("true"), order)

        val failed = run(provider(File(dir, "missing")).configParseGraph().addJob(JobConfig("DummyJob", beforeRun = { order += "ran" })))
        assertFalse(failed.success)
        assertEquals(-3, failed.failure!!.errorCode)
        assertEquals("ConfigParseJob", failed.failure!!.errorModel.type)
        assertEquals(listOf("true"), order)
    }

    @Test
    fun colourizeEffectUploadsCallsTheServerAndDownloadsTheResult() {
        val photo = File(dir, "photo.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        val config = Gson().fromJson("{\"specialEffects\":[{\"sourceIndex\":0,\"autoColor\":true}]}", BeatingVideoConfig::class.java)
        val graph = provider(dir, listOf(Uri.fromFile(photo))).calculateEffectWorkflowGraph(config, emptyList())
        val result = run(graph)
        assertTrue(result.success)
        assertTrue(StandInServer.received().any { it.startsWith("POST /api/v1/colourize") })
        val downloaded = File(result.data["effect_out_file_index_1"] as String)
        assertArrayEquals(photo.readBytes(), downloaded.readBytes())
    }

    @Test
    fun styleDownloadIsUnzippedIntoItsTemplateDirectory() {
        // On a device the system starts the library's provider, which hands okdownload its context.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java)
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000)
        val manager = DownloadManager()
        var completed: Boolean? = null
        manager.addObserver(object : DownloadManager.DownloadObserver {
            override fun onProgress(progress: Float, task: DownloadTask) {}
            override fun onComplete(task: DownloadTask) { completed = true }
            override fun onFailed(task: DownloadTask, cause: EndCause) { completed = false }
        })
        manager.download(StandInServer.url("illus") + "/files/style_1001.zip", "Comic", dir.path)
        waitFor { completed != null }
        assertEquals(true, completed)
        assertTrue(File(dir, "Comic/config.json").exists())
        assertFalse(File(dir, "Comic.zip").exists())
    }

    @Test
    fun shareSendsTheVideoWithReadPermissionAndHomeReturnsToHome() {
        val video = File(context.getExternalFilesDir("export"), "out.mp4").apply { writeBytes(ByteArray(16)) }
        val info = VideoExportInfo("FaceFake", GeniusResourceResp(id = 7), Uri.fromFile(video), video.path, 0.5f)
        val intent = Intent(context, TemplateShareActivity::class.java).putExtra("key_export_info", info)
        val activity = Robolectric.buildActivity(TemplateShareActivity::class.java, intent).setup().get()

        activity.requireViewById<android.view.View>(R.id.btn_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)

        activity.requireViewById<android.view.View>(R.id.btn_home).performClick()
        assertEquals(1000, shadowOf(activity).nextStartedActivity.getIntExtra("key_back_home_from", 0))
    }
}
