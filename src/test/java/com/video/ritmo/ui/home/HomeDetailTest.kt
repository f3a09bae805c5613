/*
 * Robolectric tests of Home and template detail against the server that StandInServer runs for the
 * whole class. tapCard is the shared route: it opens HomeActivity, waits for the Hot and Cartoon
 * rows and for two cards in the first row, taps one card and returns the intent that tap starts.
 * The tests then inspect, edit or launch that intent. Waits go through Host.idle, which advances
 * both the main looper and background work.
 */
package com.video.ritmo.ui.home

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.home.HomeCategoryWrapped
import com.liulishuo.okdownload.OkDownloadProvider
import com.video.ritmo.R
import com.video.ritmo.host.Host
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenusResp
import com.video.ritmo.ui.gallery.GalleryActivity
import com.video.ritmo.ui.gallery.GalleryIntentDataWrapper
import com.video.ritmo.ui.home.category.HomeCategoryAdapter
import com.video.ritmo.ui.home.category.HomeCategoryItemView
import com.video.ritmo.ui.home.category.HomeCategoryViewHolder
import com.video.ritmo.ui.home.detail.TemplateDetailActivity
import com.video.ritmo.ui.pay.FullScreenPayActivity
import com.video.ritmo.ui.template.repo.TemplateDataRepo
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

/** Home lists the stand-in server's menus; detail's "use" sends a payable template to pay. */
@RunWith(RobolectricTestRunner::class)
class HomeDetailTest {

    companion object {
        /**
         * Started once before the first test and stopped after the last, so every test uses the
         * same server.
         */
        @BeforeClass
        @JvmStatic
        fun server() {
            StandInServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = StandInServer.stop()
    }

    @Before
    fun downloads() {
        // The library's manifest provider hands okdownload its context on a device.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java)
    }

    /**
     * Checks up to 100 times with at least 100 ms of idling between checks, about 10 s in all. A
     * condition that already holds costs no wait.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            Host.idle(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Opens Home and taps the card at [index] of the first category row. */
    private fun tapCard(index: Int): Intent {
        val home = Host.start(Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java))
        val list = home.findViewById<RecyclerView>(R.id.rv_home)!!
        val adapter = list.adapter as HomeCategoryAdapter
        // The rows must arrive in exactly this order, Hot first, before the holder at position 0
        // is read.
        waitFor("the menus") { adapter.dataList.map { it.category.name } == listOf("Hot", "Cartoon") }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView as HomeCategoryItemView
        waitFor("the cards") { row.videoList.childCount == 2 }
        Host.idle(600)
        row.videoList.getChildAt(index).performClick()
        // Waits up to 5 s; the !! fails the test when the tap started nothing.
        return Host.nextStarted(5)!!
    }

    @Test
    fun homeListsTheMenusAndATapOpensDetailAtThatTemplate() {
        val detail = tapCard(1)
        assertEquals(TemplateDetailActivity::class.java.name, detail.component!!.className)
        val templates = detail.getParcelableArrayListExtra<GeniusMenuDetailResp>("key_data_list")!!
        // Detail gets the four templates of both rows in order, and key_pos 1 matches the tapped
        // card's index.
        assertEquals(listOf(101L, 102L, 201L, 202L), templates.map { it.id })
        assertEquals(1, detail.getIntExtra("key_pos", -1))
    }

    @Test
    fun aRowWhoseColourDoesNotParseStillShowsItsName() {
        val home = Host.start(Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java))
        val list = home.findViewById<RecyclerView>(R.id.rv_home)!!
        waitFor("the rows") { list.findViewHolderForAdapterPosition(0) != null }
        val holder = list.findViewHolderForAdapterPosition(0) as HomeCategoryViewHolder
        // Binding a colour string that does not parse must not throw, and the title still shows
        // the name.
        holder.bind(HomeCategoryWrapped(GeniusMenusResp(id = 3, name = "New", color = "none"), emptyList()))
        assertEquals("New", (holder.itemView as HomeCategoryItemView).title.text.toString())
    }

    @Test
    fun aRecreatedDetailStaysOnItsPageAndLeavesNoPlayerThreads() {
        // The baseline is taken before detail exists, so the final wait checks that destroying
        // detail ends every player thread it started.
        fun playerThreads() = Thread.getAllStackTraces().keys.count { it.name == "CoverVideoView" && it.isAlive }
        val intent = tapCard(0)
        val before = playerThreads()
        val detail = Robolectric.buildActivity(TemplateDetailActivity::class.java, intent).setup()
        Host.idle(600)
        detail.get().findViewById<ViewPager2>(R.id.vp_details)!!.setCurrentItem(2, false)
        Host.idle(600)
        detail.recreate()
        Host.idle(600)
        assertEquals(2, detail.get().findViewById<ViewPager2>(R.id.vp_details)!!.currentItem)
        detail.pause().stop().destroy()
        waitFor("the player threads to end") { playerThreads() == before }
    }

    @Test
    fun aFaceTemplateWhoseMaterialFailsShowsTheNetworkError() {
        val intent = tapCard(0)
        // single throws unless exactly one template is FaceVideo2. Its material has style_1005
        // replaced and the list is cut to it at position 0, so use fetches a material that fails.
        val face = intent.getParcelableArrayListExtra<GeniusMenuDetailResp>("key_data_list")!!.single { it.function == "FaceVideo2" }
        intent.putParcelableArrayListExtra("key_data_list", arrayListOf(face.copy(material = face.material.replace("style_1005", "missing"))))
        intent.putExtra("key_pos", 0)
        val detail = Host.start(intent) as FragmentActivity
        Host.idle(1500)
        // A false return when btn_use is not shown is ignored here, so that case surfaces as the
        // dialog wait timing out.
        Host.click(detail, R.id.btn_use)
        waitFor("the error dialog") { detail.supportFragmentManager.findFragmentByTag("ErrorHandleDialog") != null }
    }

    private fun use(detailIntent: Intent): Intent? {
        val detail: Activity = Host.start(detailIntent)
        Host.idle(1500)
        Host.click(detail, R.id.btn_use)
        return Host.nextStarted(5)
    }

    @Test
    fun useOpensPayForAPayableTemplateAndTheGalleryForAFreeOne() {
        // Resource 1002 is payable in the stand-in's materials, 1001 is free.
        TemplateDataRepo.refresh()
        // Resources are awaited first, so the use tap can tell payable from free. Card 1 then goes
        // to pay, and card 0 goes to the gallery carrying template 101.
        waitFor("the materials") { TemplateDataRepo.resourceLiveData.value != null }
        val payable = use(tapCard(1))
        assertEquals(FullScreenPayActivity::class.java.name, payable?.component?.className)
        val free = use(tapCard(0))
        assertEquals(GalleryActivity::class.java.name, free?.component?.className)
        val wrapper = free!!.getParcelableExtra<GalleryIntentDataWrapper>("key_data")!!
        assertEquals(101L, wrapper.detailResp.id)
    }
}
