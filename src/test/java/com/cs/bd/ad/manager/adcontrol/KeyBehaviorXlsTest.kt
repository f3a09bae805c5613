/*
 * Checks that KeyBehavior downloads an ad-id list kept as an .xls sheet and allows only the site
 * ids listed in it. The first test builds a workbook with jxl, uploads it to StandInServer with a
 * PUT, then passes a behavior pointing at it to KeyBehaviorManager and polls until parsing
 * finishes. The second points at a file that was never uploaded and expects no id allowed.
 */
package com.cs.bd.ad.manager.adcontrol

import android.os.Looper
import app.ads.behavior.KeyBehavior
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import jxl.Workbook
import jxl.write.Label
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class KeyBehaviorXlsTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = StandInServer.stop()

    /**
     * Idles the main looper and sleeps 50 ms between checks, returning silently after tries rounds
     * (about 5 s by default), so callers assert the outcome themselves.
     */
    private fun awaitParsed(behavior: KeyBehavior, tries: Int = 100) {
        repeat(tries) {
            shadowOf(Looper.getMainLooper()).idle()
            if (behavior.parseSuccess) return
            Thread.sleep(50)
        }
    }

    @Test
    fun adIdListIsDownloadedAndOnlyListedSitesCount() {
        StandInServer.start()
        val bytes = ByteArrayOutputStream()
        Workbook.createWorkbook(bytes).apply {
            createSheet("ids", 0).apply {
                addCell(Label(0, 0, "name"))
                addCell(Label(1, 0, "site_id"))
                // Ids sit in column 1 under a site_id header; 10085 and 10087 are the ids expected
                // to be allowed.
                addCell(Label(1, 1, "10085"))
                addCell(Label(1, 2, "10087"))
            }
            write()
            close()
        }
        val url = StandInServer.url("stats") + "/oss/adid_list.xls"
        (URL(url).openConnection() as HttpURLConnection).run {
            requestMethod = "PUT"
            doOutput = true
            outputStream.use { it.write(bytes.toByteArray()) }
            // Reading responseCode sends the PUT and waits for the answer, so the file exists
            // before the behavior asks for it.
            responseCode
        }

        val behavior = KeyBehavior("0", "0", 2, "acc1", url, 0, 0)
        KeyBehaviorManager.ensureBehavior(context, behavior, true)
        awaitParsed(behavior)

        assertTrue(behavior.isAdIdAllowed("10085") && behavior.isAdIdAllowed("10087"))
        assertFalse(behavior.isAdIdAllowed("10099"))
    }

    @Test
    fun failedDownloadAllowsNoListedSite() {
        StandInServer.start()
        val behavior = KeyBehavior("0", "1", 1, "acc2", StandInServer.url("stats") + "/oss/missing.xls", 0, 0)
        KeyBehaviorManager.ensureBehavior(context, behavior, true)
        // About one second of polling is enough here because parseSuccess is expected to stay
        // false.
        awaitParsed(behavior, tries = 20)

        assertFalse(behavior.parseSuccess)
        assertFalse(behavior.isAdIdAllowed("10085"))
    }
}
