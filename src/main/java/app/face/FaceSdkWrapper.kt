/*
 * Detects faces in a bitmap through a native FaceEngine whose models are loaded lazily, once, on a
 * background thread. detectFaces first blocks in ensureInitialized until that first attempt
 * finishes, and runs initModel again on the caller's thread if the engine's callback reported
 * failure. It then shrinks the bitmap to at most 720 px per side, packs its pixels into tightly
 * packed RGB bytes, and turns the engine's results into FaceData with string gender and race
 * labels. initStarted, initLatch and modelInitFailed are shared by callers, the init thread and
 * ModelInitCallback.
 */
package app.face

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.WorkerThread
import app.facesdk.FaceEngine
import app.media.logDebug
import com.velvotec.bean.FaceFeatures
import com.velvotec.face.OptimizationRecognize
import com.video.ritmo.tensor.face.bean.FaceData
import com.video.ritmo.tensor.face.bean.FaceRect
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Adapter for the self-developed face recognition SDK.
 */
object FaceSdkWrapper {
    /**
     * compareAndSet lets exactly one caller start the init thread, even under concurrent first
     * calls.
     */
    private val initStarted = AtomicBoolean(false)
    /**
     * Released once, after the first initModel call returns or throws; never reset.
     */
    private val initLatch = CountDownLatch(1)

    /**
     * Written by ModelInitCallback and read after the latch opens, to decide whether to run
     * initModel again synchronously.
     */
    private var modelInitFailed: Boolean = false

    /**
     * Performs face detection on the provided bitmap.
     * @param context Application context for model initialization.
     * @param bitmap Source image.
     * @return List of detected face features.
     */
    @WorkerThread
    fun detectFaces(context: Context, bitmap: Bitmap): List<FaceData> {
        // 调用前等待自动初始化完成
        ensureInitialized(context, true)

        // 先进行缩小
        val scaledBitmap = scaleBitmap(bitmap, 720)
        // The loop below treats every 4 bytes as one pixel with R, G, B first, which matches a
        // 4-byte-per-pixel bitmap such as ARGB_8888.
        val byteBuffer = ByteBuffer.allocate(scaledBitmap.byteCount)

        scaledBitmap.copyPixelsToBuffer(byteBuffer)

        // array() works because ByteBuffer.allocate creates a heap buffer with a backing array.
        val rgba = byteBuffer.array()
        // RGBA 转 RGB
        val buff = ByteArray(scaledBitmap.byteCount / 4 * 3)
        // Example: a 720x480 bitmap has 345,600 pixels, so 1,382,400 RGBA bytes become 1,036,800
        // RGB bytes, with every fourth (alpha) byte dropped.
        for (i in 0 until scaledBitmap.byteCount / 4) {
            buff[i * 3] = rgba[i * 4]
            buff[i * 3 + 1] = rgba[i * 4 + 1]
            buff[i * 3 + 2] = rgba[i * 4 + 2]
        }

        // Dimensions come from the scaled bitmap, so returned boxes are in scaled-image pixels,
        // not in the caller's original bitmap.
        val faceFeatures = FaceEngine.detect(
            buff,
            scaledBitmap.width,
            scaledBitmap.height
        )

        val resultFeatures = ArrayList<FaceData>()
        for (faceFeature in faceFeatures) {
            // Any race value not listed, Asian included, falls through to "asian"; likewise any
            // gender other than Female becomes "male".
            val race = when (faceFeature.race) {
                FaceFeatures.Race.Whites -> "whites"
                FaceFeatures.Race.Black -> "black"
                FaceFeatures.Race.Indian -> "indian"
                FaceFeatures.Race.Other -> "other"
                else -> "asian"
            }
            val gender = if (faceFeature.gender == FaceFeatures.Gender.Female) "female" else "male"

            // FaceRect gets the scaled size to match the box coordinates it stores.
            val faceRect = FaceRect(scaledBitmap.width, scaledBitmap.height)
            faceRect.left = faceFeature.box.left
            faceRect.top = faceFeature.box.top
            faceRect.right = faceFeature.box.right
            faceRect.bottom = faceFeature.box.bottom

            resultFeatures.add(
                FaceData(
                    faceRect,
                    gender,
                    race,
                    faceFeature.age
                )
            )
        }
        logDebug("FaceSdkWrapper", "人脸检测数:${resultFeatures.size}")

        return resultFeatures
    }

    /**
     * With ensureSuccess false, only starts background init and returns at once; with true, blocks
     * until the first attempt finishes and retries if it failed.
     */
    fun ensureInitialized(context: Context, ensureSuccess: Boolean) {
        if (initStarted.compareAndSet(false, true)) {
            // trigger init if not started
            Thread {
                try {
                    initModel(context)
                } finally {
                    initLatch.countDown()
                }
            }.start()
        }

        if (!ensureSuccess) {
            return
        }

        // 等待初始化完成
        try {
            initLatch.await()
        } catch (e: InterruptedException) {
        }

        // 同步初始化失败, 重新进行初始化
        if (modelInitFailed) {
            logDebug("FaceSdkWrapper", "自研sdk模型初始化失败了, 重新执行初始化")
            initModel(context)
        } else {
            logDebug("FaceSdkWrapper", "调用前自研sdk模型初始化成功")
        }
    }

    /**
     * Keeps the aspect ratio and fits the longer side to maxSize, e.g. 1600x800 gives 720x360 and
     * 800x1600 gives 360x720; a square takes the portrait branch and becomes maxSize by maxSize.
     */
    fun scaleBitmap(bitmap: Bitmap, maxSize: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        // Returns the same instance, not a copy, when both sides already fit.
        if (width <= maxSize && height <= maxSize) {
            return bitmap
        }

        val ratio = width.toFloat() / height.toFloat()
        val newWidth: Int
        val newHeight: Int
        if (ratio > 1) {
            // Landscape
            newWidth = maxSize
            newHeight = (maxSize / ratio).toInt()
        } else {
            // Portrait
            newHeight = maxSize
            newWidth = (maxSize * ratio).toInt()
        }

        // Passing false disables bilinear filtering, so pixels are sampled without smoothing.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
    }

    /**
     * Blocks its thread for at least 500 ms because of the two fixed sleeps; success or failure is
     * reported only through ModelInitCallback.
     */
    fun initModel(context: Context) {
        FaceEngine.init(
            context.applicationContext,
            ModelInitCallback()
        )
        FaceEngine.setDebugMode(true)

        Thread.sleep(200)

        // Loads the face-box and face-feature models named below.
        FaceEngine.loadModels(
            202,
            OptimizationRecognize.Model.FACE_BOXES,
            OptimizationRecognize.Model.FACE_FEATRUE,
        )
        Thread.sleep(300)

        logDebug("FaceSdkWrapper", "自研sdk初始化调用完成")
    }

    /**
     * Only updates the shared failure flag and logs the code; it does not touch the latch.
     */
    class ModelInitCallback : OptimizationRecognize.InitCallback {
        override fun onInitSuccess(code: Int) {
            modelInitFailed = false
            logDebug("FaceSdkWrapper", "模型初始化成功:$code")
        }

        override fun onInitFailed(code: Int) {
            modelInitFailed = true
            logDebug("FaceSdkWrapper", "模型初始化失败:$code")
        }
    }

    /**
     * Returns true as soon as any face's area ratio is strictly below 0.003 (0.002 counts, 0.003
     * does not); an empty list gives false.
     */
    fun containsLowConfidenceFace(list: List<FaceData>): Boolean {
        for (data in list) {
            if (data.rect.areaRatio() < 0.003f) {
                return true
            }
        }

        return false
    }
}
