/*
 * Crops a photo around a face, writes the crop as a JPEG and publishes its path for later jobs.
 * run takes the face from JobData, or builds a merged box over all detected faces in multi-face
 * mode, or uses the first detected face, then builds a cache key and reuses a cached path when one
 * exists. Otherwise it scales the face rect to the image size, grows it by faceScale and
 * faceRatio, shifts it by the centre offsets, clips it to the image and saves the cropped bitmap.
 * When no faces are found or the crop is empty, the original image path is output instead.
 */
package app.job.http

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import app.face.FaceSdkWrapper
import app.obnetro.CutFaceConfig
import com.video.ritmo.tensor.face.bean.FaceData
import com.video.ritmo.tensor.face.bean.FaceRect
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import imageloader.GlideUtils
import media.util.BitmapUtils
import app.job.AppLogger
import app.job.Job
import app.job.JobData
import java.io.File
import kotlin.math.max
import kotlin.math.min

/**
 * 人脸裁剪缩放任务
 */

class CropFaceScaleJob : Job {

    override fun run(ctx: Context, data: JobData, cacheCtl: WorkflowCacheControl, onSuccess: () -> Unit, onFailure: (Int, String?) -> Unit) {
        // The slot holds a Uri from the compress job or a path from a download or an earlier crop.
        val imgUri = data.getInput("CropFaceScaleJob_key_in_crop_photo_path")
            .let { if (it is String) Uri.fromFile(File(it)) else it as? Uri }
        val cutConfig = data.getInput("CropFaceScaleJob_key_in_cut_face_bean") as? CutFaceConfig
        var faceData = data.getInput("CropFaceScaleJob_key_in_cut_face_rect") as? FaceData
        val saveDirPath = data.getString("CropFaceScaleJob_key_in_save_dir_path")
        val multiPeople = data.getBoolean("CropFaceScaleJob_key_in_crop_multi_face")
        // prepareCrop decides whether the inputs suffice; false ends the job with -1.
        if (!data.prepareCrop(imgUri, cutConfig, saveDirPath)) {
            onFailure(-1, null)
            return
        }
        // These bare !! statements smart-cast imgUri and cutConfig to non-null for the rest of
        // run.
        imgUri!!
        cutConfig!!
        // 先检测多人或单人脸部信息
        if (multiPeople) {
            AppLogger.debug(TAG, "任务采用多人脸裁剪模式...")
            val detectFaces = detectFaces(ctx, imgUri)
            if (detectFaces == null || detectFaces.isEmpty()) {
                AppLogger.debug(TAG, "无人脸信息, 返回原图...")
                data.putOutput("CropFaceScaleJob_key_out_bitmap_path", imgUri.path!!)
                onSuccess()
                // 无人脸, 返回原图
                return
            }
            // 合并所有人脸框
            faceData = mergeFaces(detectFaces)
        }
        if (faceData == null) {
            AppLogger.debug(TAG, "人脸信息为空, 自动检测...")
            // A detected face is published straight away; -6 when none is found.
            faceData = detectSingleFace(ctx, imgUri)
            if (faceData == null) {
                onFailure(-6, null)
                return  // 未检测到人脸
            }
            data.putOutput("FaceDetectJob_key_out_face_data_one", faceData)
        }
        val s = faceData.rect.toKey()
        // Any change to the image, ratio, scale, centre offsets, face attributes or rect yields a
        // new key and a fresh crop.
        val cropKey = cacheCtl.buildKeyFromObjects(
            imgUri,
            cutConfig.faceRatio,
            cutConfig.faceScale,
            cutConfig.centerOffsetX ?: 0f,
            cutConfig.centerOffsetY ?: 0f,
            faceData.age,
            faceData.gender,
            faceData.race,
            s
        )
        val cacheValue = cacheCtl.getCachedValue(cropKey, WorkflowCacheControl.CacheType.FILE_PATH)
        if (cacheValue != null) {
            data.putOutput("CropFaceScaleJob_key_out_bitmap_path", cacheValue)
            // A face given as input is published only if no earlier job has set that output.
            if (data.getOutput("FaceDetectJob_key_out_face_data_one") == null) {
                data.putOutput("FaceDetectJob_key_out_face_data_one", faceData)
            }
            AppLogger.debug(TAG, "裁剪人脸使用缓存:" + cacheValue + ", key:" + cropKey)
            onSuccess()
            return
        }
        val imgSize = BitmapUtils.getImageBounds(ctx, imgUri)
        if (imgSize.width() == 0 || imgSize.height() == 0) {
            onFailure(-3, null)
            return
        }
        // Face rect coordinates are mapped onto the image bounds just read.
        val faceBounds: FaceRect = faceData.rect.scale(imgSize.width(), imgSize.height())
        // 计算中心, 确定裁剪框
        val faceWidth: Float = faceBounds.width().toFloat()
        val faceHeight: Float = faceBounds.height().toFloat()
        val faceWidthScale: Float = faceWidth * cutConfig.faceScale
        // Height comes from the scaled width and the ratio: a 200-wide face with faceScale 2 and
        // faceRatio 0.8 gives 400 by 500, so a centre of (500,400) yields Rect(300,150,700,650).
        val faceHeightScale: Float = faceWidthScale / cutConfig.faceRatio
        val centerX: Float = faceBounds.centerX()
        val centerY: Float = faceBounds.centerY()
        val left: Int = (centerX - faceWidthScale / 2).toInt()
        val top: Int = (centerY - faceHeightScale / 2).toInt()
        val right: Int = (centerX + faceWidthScale / 2).toInt()
        val bottom: Int = (centerY + faceHeightScale / 2).toInt()
        val cropRect = Rect(left, top, right, bottom)
        val centerOffsetX: Float? = cutConfig.centerOffsetX
        // Offsets are fractions of the unscaled face size and move the box the opposite way:
        // centerOffsetX 0.1 on a 200-wide face shifts it 20 pixels left.
        if (centerOffsetX != null) cropRect.offset((-centerOffsetX * faceWidth).toInt(), 0)
        val centerOffsetY: Float? = cutConfig.centerOffsetY
        if (centerOffsetY != null) cropRect.offset(0, (-centerOffsetY * faceHeight).toInt())

        // Clips the box to the image bounds.
        cropRect.intersect(imgSize)
        // 裁剪框为空时直接返回原图
        if (cropRect.width() == 0 || cropRect.height() == 0) {
            data.putOutput("CropFaceScaleJob_key_out_bitmap_path", imgUri.path!!)
            onSuccess()
            return
        }
        // 确认裁剪信息后开始裁剪
        val bitmap = BitmapUtils.cropBitmap(ctx, imgUri, cropRect)
        // nanoTime in the name keeps each crop in saveDirPath a separate file.
        val imgName = "cropped_" + System.nanoTime() + ".jpg"
        val croppedImgPath = File(saveDirPath, imgName).absolutePath
        BitmapUtils.saveBitmap(bitmap, croppedImgPath)
        // Cached under the key so a later run with the same inputs skips the crop.
        cacheCtl.putCache(cropKey, croppedImgPath)
        data.putOutput("CropFaceScaleJob_key_out_bitmap_path", croppedImgPath)
        if (data.getOutput("FaceDetectJob_key_out_face_data_one") == null) {
            data.putOutput("FaceDetectJob_key_out_face_data_one", faceData)
        }
        AppLogger.debug(TAG, "裁剪人脸结果:" + croppedImgPath)
        onSuccess()
    }

    fun mergeFaces(detectFaces: List<FaceData>): FaceData {
        // Starts inverted so the first face sets every edge, and each later face can only widen
        // the box.
        val mergeRect = Rect(Int.MAX_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MIN_VALUE)
        var maxFace: FaceData? = null
        for (face in detectFaces) {
            if (maxFace == null || face.rect.area() > maxFace.rect.area()) {
                maxFace = face
            }
            mergeRect.left = min(mergeRect.left, face.rect.left)
            mergeRect.top = min(mergeRect.top, face.rect.top)
            mergeRect.right = max(mergeRect.right, face.rect.right)
            mergeRect.bottom = max(mergeRect.bottom, face.rect.bottom)
        }
        AppLogger.debug(TAG, "人脸框合成结果:" + mergeRect)

        // 以最大人脸信息为基础, 使用合并后的人脸框
        val maxFace1: FaceData = maxFace!!
        val faceRect = FaceRect(maxFace1.rect.picWidth, maxFace1.rect.picHeight)
        faceRect.left = mergeRect.left
        faceRect.top = mergeRect.top
        faceRect.right = mergeRect.right
        faceRect.bottom = mergeRect.bottom
        // Gender, race, age and picture size come from the largest face by area; the box comes
        // from all faces.
        return FaceData(faceRect, maxFace1.gender, maxFace1.race, maxFace1.age)
    }

    fun detectFaces(ctx: Context, imgUri: Uri): List<FaceData>? {
        val bitmap: Bitmap
        try {
            // get() blocks the calling thread until Glide finishes loading the 640-limited bitmap;
            // any load error returns null.
            bitmap = GlideUtils.requestManager(ctx)
                .asBitmap()
                .load(imgUri)
                .override(640)
                .submit().get()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return FaceSdkWrapper.detectFaces(ctx, bitmap)
    }

    fun detectSingleFace(ctx: Context, imgUri: Uri): FaceData? {
        val faceData: List<FaceData>? = detectFaces(ctx, imgUri)
        // Takes the first face in whatever order FaceSdkWrapper returns; null for a failed load or
        // no faces.
        return if (faceData == null) null else faceData.firstOrNull()
    }

    companion object {
        private const val TAG = "CropFaceScaleJob"
    }
}
