package app.gallery.face

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.collection.ArrayMap
import android.view.View
import app.album.toAlbumItemData
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailDesResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.tensor.face.bean.FaceData
import com.video.ritmo.tensor.face.bean.FaceRect
import com.video.ritmo.ui.gallery.interceptor.GalleryRealInterceptorChain
import com.video.ritmo.ui.gallery.swap.SwapFaceLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SwapFaceSlotTest {

    private val context = RuntimeEnvironment.getApplication()
    private val layout = SwapFaceLayout(context).apply { attachContent(View(context)) }
    private val face = FaceData(FaceRect(100, 100).apply { left = 20; top = 20; right = 80; bottom = 80 }, "male", "asian", 30)

    /** One pick of a two-face template through the slot check and the count check. */
    private fun pick(uri: Uri): GalleryResponse {
        val request = GalleryRequest(
            GeniusMenuDetailResp(function = "FaceVideo2"),
            GeniusMenuDetailDesResp(null, 1, 1, null, null, 2),
            mutableListOf(uri.toAlbumItemData(context)),
            ArrayMap()
        )
        val interceptors = listOf(SwapFaceInterceptor(layout), MediaCountInterceptor(), CompleteInterceptor())
        val response = runBlocking { GalleryRealInterceptorChain(null, interceptors, 0, request).proceed(request) }
        if (response.errorMsg == null && response.errorCode != -1) {
            layout.addFace(uri, face)
            // the slot view unchecks itself once its image has loaded
            repeat(200) {
                if (!layout.firstSwapFace.isChecked || !layout.secondSwapFace.isChecked) return response
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        return response
    }

    private fun image(name: String): Uri {
        val file = File(context.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun eachPickFillsTheCheckedSlotUntilBothAreFilled() {
        val first = image("a.png")
        val second = image("b.png")

        assertNull(pick(first).errorMsg)
        assertEquals(first, layout.faceData.lastFace()?.image)
        assertTrue(layout.secondSwapFace.isChecked)

        assertNull(pick(second).errorMsg)
        assertEquals(second, layout.faceData.secondFace()?.image)
        assertTrue(layout.faceData.hasFace())

        // both slots filled and none checked: the next pick is turned away until a slot is tapped
        assertEquals(-1, pick(image("c.png")).errorCode)
        layout.firstSwapFace.performClick()
        val fourth = image("d.png")
        pick(fourth)
        assertEquals(fourth, layout.faceData.lastFace()?.image)
        assertEquals(second, layout.faceData.secondFace()?.image)
    }
}
