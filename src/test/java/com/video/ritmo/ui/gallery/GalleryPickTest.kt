/*
 * Robolectric tests of picking media in a GalleryActivity opened with a FaceFake template. Most
 * picks go through the gallery fragment's onItemClick, and pick waits until they end in either a
 * started activity or the ErrorHandleDialog. check instead runs the fragment's interceptor chain
 * directly and returns its GalleryResponse. Media are real files that file writes to the cache
 * dir. The camera tests swap in the DeviceDisplay and DeviceCamera shadows to take a photo through
 * PhotoCaptureActivity and confirm it.
 */
package com.video.ritmo.ui.gallery

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import album.model.AlbumData
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import app.album.toAlbumItemData
import app.gallery.face.GalleryRequest
import app.gallery.face.GalleryResponse
import app.gallery.face.InterceptorFactory
import com.tortetix.gallery.lib.data.AlbumItemData
import com.video.ritmo.R
import com.video.ritmo.host.DeviceCamera
import com.video.ritmo.host.DeviceDisplay
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailDesResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.camera.PhotoCaptureActivity
import com.video.ritmo.ui.gallery.adapter.AlbumAdapter
import com.video.ritmo.ui.gallery.fragment.AlbumFragment
import com.video.ritmo.ui.gallery.fragment.GalleryFragment
import com.video.ritmo.ui.gallery.interceptor.GalleryRealInterceptorChain
import com.video.ritmo.ui.template.dialog.ErrorHandleDialog
import com.video.ritmo.ui.template.entity.TemplateInput
import com.video.ritmo.ui.template.page.TemplatePreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Native graphics mode makes Bitmap encode and decode real pixels, so the PNGs that file writes
 * decode with their true sizes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryPickTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun openGallery(function: String) = galleryController(function).get()

    /**
     * The read permission is granted before setup, so the activity is created with it held. The
     * function string goes into the GeniusMenuDetailResp, which check later passes to
     * InterceptorFactory.buildInterceptors.
     */
    private fun galleryController(function: String): ActivityController<GalleryActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val data = GalleryIntentDataWrapper(
            GeniusMenuDetailResp(function = function, material = "https://example.invalid/m.zip"),
            GeniusMenuDetailDesResp(null, 1, 1, null, null, 1)
        )
        val intent = Intent(app, GalleryActivity::class.java).putExtra("key_data", data)
        return Robolectric.buildActivity(GalleryActivity::class.java, intent).setup()
    }

    /**
     * Throws NoSuchElementException when the activity holds no GalleryFragment, so a test fails
     * there instead of tapping nothing.
     */
    private fun GalleryActivity.galleryFragment() =
        supportFragmentManager.fragments.first { it is GalleryFragment } as GalleryFragment

    /** Taps one item and waits until the pick opened a screen (returned) or the error dialog. */
    private fun GalleryActivity.pick(item: AlbumItemData): Intent? {
        galleryFragment().onItemClick(0, item)
        // Each of the 300 rounds drains the main looper, then checks for a started activity before
        // the dialog, then sleeps 10 ms. The sleeps give the pick's background work time to
        // finish, and the wait lasts about 3 s plus the idling.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(this).nextStartedActivity?.let { return it }
            if (supportFragmentManager.findFragmentByTag("ErrorHandleDialog") != null) return null
            Thread.sleep(10)
        }
        throw AssertionError("the pick ended nowhere")
    }

    /** The check chain the gallery builds for this template, run on [items]. */
    private fun GalleryActivity.check(vararg items: AlbumItemData): GalleryResponse {
        val data = galleryFragment().viewModel.intentData!!
        // The request gets a fresh list of the given items and an empty ArrayMap, and the chain
        // starts at the first interceptor.
        val request = GalleryRequest(data.detailResp, data.detailDesResp, items.toMutableList(), ArrayMap())
        val chain = GalleryRealInterceptorChain(galleryFragment(), InterceptorFactory.buildInterceptors(data.detailResp), 0, request)
        // The test thread blocks until proceed returns, while the coroutine itself runs on
        // Dispatchers.Default threads.
        return runBlocking(Dispatchers.Default) { chain.proceed(request) }
    }

    private fun file(name: String, image: Boolean): Uri {
        // A name used twice overwrites the earlier file in the cache dir.
        val file = File(app.cacheDir, name)
        if (image) {
            // A valid image is a grey 120x90 PNG; the other branch writes plain text, which cannot
            // be decoded as a bitmap.
            val bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } else {
            file.writeText("not an image")
        }
        return Uri.fromFile(file)
    }

    @Test
    fun aGoodPhotoOpensThePreviewWithItsFace() {
        val gallery = openGallery("FaceFake")
        val uri = file("face.png", image = true)

        // A readable PNG ends on the preview. Its TemplateInput carries the function string as
        // sourceId, only this uri as images, and a face map entry for that uri.
        val started = gallery.pick(uri.toAlbumItemData(app))!!

        assertEquals(TemplatePreviewActivity::class.java.name, started.component?.className)
        val input = started.getParcelableExtra<TemplateInput>("key_template_input")!!
        assertEquals("FaceFake", input.sourceId)
        assertEquals(listOf(uri), input.imageUris)
        assertNotNull(input.faceDataMap[uri])
    }

    @Test
    fun aRecreatedGalleryKeepsOneGalleryAndOneAlbum() {
        // recreate rebuilds the activity, and restored fragments must not be added again, so each
        // kind counts exactly once.
        val gallery = galleryController("FaceFake").recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragments = gallery.supportFragmentManager.fragments
        assertEquals(1, fragments.count { it is GalleryFragment })
        assertEquals(1, fragments.count { it is AlbumFragment })
    }

    @Test
    fun anAlbumListThatShrinksReportsTheRowsItLost() {
        val adapter = AlbumAdapter(object : AlbumAdapter.AlbumClickListener {
            override fun onItemClick(position: Int, albumData: AlbumData) = Unit
        })
        val events = mutableListOf<String>()
        // Only inserts and removes are recorded, so an update that just called
        // notifyDataSetChanged would leave events without the expected entries.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { events += "inserted $start $count" }
            override fun onItemRangeRemoved(start: Int, count: Int) { events += "removed $start $count" }
        })
        // From empty to three albums inserts 3 rows at 0. Shrinking to All alone keeps row 0 and
        // removes the 2 rows from index 1.
        adapter.update(listOf(AlbumData("All"), AlbumData("Camera"), AlbumData("Screenshots")))
        adapter.update(listOf(AlbumData("All")))
        assertEquals(listOf("inserted 0 3", "removed 1 2"), events)
    }

    @Test
    fun theChecksRunInOrderAndABadPickShowsTheErrorDialog() {
        val gallery = openGallery("FaceFake")
        val photo = file("face.png", image = true).toAlbumItemData(app)

        // A file that was never written gives errorCode 5, and the same photo picked twice fails
        // on media size. A single text file gets past those and fails with face not found.
        assertEquals(5, gallery.check(Uri.fromFile(File(app.cacheDir, "gone.png")).toAlbumItemData(app)).errorCode)
        assertTrue(gallery.check(photo, photo).errorMsg!!.startsWith("Media size error"))
        val noFace = gallery.check(file("broken.png", image = false).toAlbumItemData(app))
        assertTrue(noFace.errorMsg!!.startsWith("face not found"))

        // Through pick, a bad file ends on the ErrorHandleDialog instead of a started screen, and
        // the dialog gets display error type 2.
        assertNull(gallery.pick(file("broken2.png", image = false).toAlbumItemData(app)))
        val dialog = gallery.supportFragmentManager.findFragmentByTag("ErrorHandleDialog") as ErrorHandleDialog
        assertEquals(2, dialog.requireArguments().getInt("key_display_err_type"))
    }

    /** Runs the main looper until [done] answers, for up to 3 s. */
    private fun <T> waitFor(done: () -> T?): T {
        // Any non-null answer ends the wait and is returned, so Boolean conditions use takeIf to
        // turn false into null and keep waiting.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("nothing came in 3 s")
    }

    @Test
    @Config(shadows = [DeviceDisplay.Texture::class, DeviceCamera.Session::class, DeviceCamera.Reader::class, DeviceCamera.Image::class])
    fun theCameraCellOpensPhotoCaptureWhoseConfirmedPhotoOpensThePreview() {
        val gallery = openGallery("FaceFake")
        // An item with empty names and Uri.EMPTY makes onItemClick start PhotoCaptureActivity at
        // once, so the intent is read without idling the looper.
        val camera = AlbumItemData("", "", AlbumItemData.Type.ALL, null, Uri.EMPTY, 0, 0, 0, 0, 0, 0, null)

        gallery.galleryFragment().onItemClick(0, camera)

        val started = shadowOf(gallery).nextStartedActivity
        assertEquals(PhotoCaptureActivity::class.java.name, started.component?.className)
        assertNotNull(started.getParcelableExtra<GeniusMenuDetailResp>("key_input_detail_resp"))
        assertNotNull(started.getParcelableExtra<GeniusMenuDetailDesResp>("key_input_detail_des_resp"))
        assertTrue(started.hasExtra("key_capture_on_result"))

        // The camera shadows are installed and CAMERA granted before setup, because the capture
        // screen opens its camera as soon as the preview surface exists.
        DeviceCamera.install(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val capture = Robolectric.buildActivity(PhotoCaptureActivity::class.java, started).setup().get()
        // the camera opens on its own thread once the preview's surface is there
        waitFor { (capture.requireViewById<ViewGroup>(R.id.fl_container).getChildAt(0) as? TextureView)?.isAvailable?.takeIf { it } }
        // Drains the loopers of threads named CameraFragment, so the camera's queued work has run
        // before the shutter is pressed.
        ShadowLooper.getAllLoopers().filter { it.thread.name == "CameraFragment" }.forEach { shadowOf(it).idle() }
        capture.requireViewById<View>(R.id.btn_capture).performClick()
        // Confirm is pressed only after the decide layer shows, which happens once a photo is
        // taken.
        waitFor { capture.requireViewById<View>(R.id.fl_decide_layer).takeIf { it.isShown } }
        capture.requireViewById<View>(R.id.view_confirm).performClick()

        val preview = waitFor { shadowOf(capture).nextStartedActivity }
        assertEquals(TemplatePreviewActivity::class.java.name, preview.component?.className)
        val photo = preview.getParcelableExtra<TemplateInput>("key_template_input")!!.imageUris.single()
        // The photo handed to the preview is a saved file that decodes 1280 px wide.
        assertEquals(1280, BitmapFactory.decodeFile(photo.path).width)
    }

    @Test
    @Config(shadows = [DeviceDisplay.Texture::class, DeviceCamera.Session::class, DeviceCamera.Reader::class, DeviceCamera.Image::class])
    fun aRecreatedPhotoCaptureOpensItsCameraAgain() {
        val gallery = openGallery("FaceFake")
        gallery.galleryFragment().onItemClick(0, AlbumItemData("", "", AlbumItemData.Type.ALL, null, Uri.EMPTY, 0, 0, 0, 0, 0, 0, null))
        DeviceCamera.install(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // After setup and recreate, the rebuilt screen must bring its TextureView to available
        // again, or waitFor fails after about 3 s.
        val capture = Robolectric.buildActivity(PhotoCaptureActivity::class.java, shadowOf(gallery).nextStartedActivity).setup().recreate().get()
        waitFor { (capture.requireViewById<ViewGroup>(R.id.fl_container).getChildAt(0) as? TextureView)?.isAvailable?.takeIf { it } }
    }
}
