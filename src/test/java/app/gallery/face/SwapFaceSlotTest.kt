/*
 * Walks the two-face swap flow through real screens with Host. A template is opened on its detail
 * page, "use" leads to the gallery, and two picks fill both face slots. Next must then start the
 * preview with those faces and the material url.
 */
package app.gallery.face

import android.Manifest
import android.content.Intent
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.liulishuo.okdownload.OkDownloadProvider
import com.video.ritmo.R
import com.video.ritmo.host.Host
import com.video.ritmo.host.StartApp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.gallery.fragment.SwapFaceGalleryFragment
import com.video.ritmo.ui.gallery.swap.SwapFaceLayout
import com.video.ritmo.ui.home.detail.TemplateDetailActivity
import com.video.ritmo.ui.template.entity.TemplateInput
import com.video.ritmo.ui.template.repo.TemplateDataRepo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class SwapFaceSlotTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        StandInServer.start()
        // a device's downloader and media store, with room on its storage
        Robolectric.setupContentProvider(OkDownloadProvider::class.java)
        // The root filesystem gets 1,000,000 blocks with 500,000 free and available, so storage
        // checks pass.
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000)
        Robolectric.setupContentProvider(StartApp.DeviceMediaStore::class.java, "media")
        // Read access lets the gallery query the media store.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun stop() = StandInServer.stop()

    /** "Use" downloads the material, the two-face gallery shows its faces, each pick fills the checked slot, next hands both on. */
    @Test
    fun eachPickFillsTheCheckedSlotOfTheMaterialAndNextOpensThePreviewWithBoth() {
        val material = StandInServer.url("illus") + "/files/style_1005.zip"
        // The description JSON carries facenum 2, matching the two slots the test fills.
        val template = GeniusMenuDetailResp(id = 202, function = "FaceVideo2", material = material, resourceId = 1005,
            description = "{\"minCount\":1,\"maxCount\":2,\"facenum\":2}")
        // the materials tell a free template from a paid one
        TemplateDataRepo.refresh()
        // Waits up to 100 idle rounds of 100 for the resource data, and moves on if it never
        // arrives.
        repeat(100) { if (TemplateDataRepo.resourceLiveData.value == null) Host.idle(100) }
        val detail = Host.start(Intent(context, TemplateDetailActivity::class.java)
            .putParcelableArrayListExtra("key_data_list", arrayListOf(template)).putExtra("key_data", template))
        Host.idle(1500)
        Host.click(detail, R.id.btn_use)
        val gallery = Host.follow(detail, 10) as FragmentActivity
        Host.idle(500)
        // The root view of the single SwapFaceGalleryFragment is the slot layout.
        val slots = gallery.supportFragmentManager.fragments.single { it is SwapFaceGalleryFragment }.view as SwapFaceLayout
        // the slot's picture of the face it replaces, from the material
        assertNotNull((slots.secondSwapFace.getChildAt(0) as ImageView).drawable)

        // Picks at positions 1 and 2; the assertion below needs two different images in the slots.
        Host.clickItem(gallery, R.id.gallery_container, 1)
        Host.clickItem(gallery, R.id.gallery_container, 2)
        val faces = listOf(slots.faceData.lastFace()?.image, slots.faceData.secondFace()?.image)
        // filterNotNull plus distinct means a missing face and the same image twice both fail.
        assertEquals(2, faces.filterNotNull().distinct().size)
        Host.click(gallery, R.id.btn_next)

        val input = Host.nextStarted(5)!!.getParcelableExtra<TemplateInput>("key_template_input")!!
        // Order matters here: videoUris must list the last face, then the second face.
        assertEquals(faces, input.videoUris)
        // The map's keys are compared as a set, so only membership counts.
        assertEquals(faces.toSet(), input.faceDataMap.keys)
        assertEquals(material, input.title)
    }
}
