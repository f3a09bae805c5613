/*
 * Loads the image at the input path as a bitmap, runs face detection on it and writes all detected
 * faces, their count and the first face into the job data. The run is synchronous: the caller's
 * thread waits for both the image load and detection, and only a missing path or a failed load
 * reports failure.
 */
package app.job.http

import android.content.Context
import app.face.FaceSdkWrapper
import imageloader.GlideUtils
import app.job.Job
import app.job.JobData
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl

class FaceDetectJob : Job {

    override fun run(
        context: Context,
        data: JobData,
        cacheControl: WorkflowCacheControl,
        onSuccess: () -> Unit,
        onFailure: (Int, String?) -> Unit //error, message
    ) {
        //get bitmap
        val path = data.getString(FaceDetectJobCompanion.key_in_detect_path)
        if (!data.isValid(path)) {
            onFailure.invoke(-1, null)
            return
        }
        val bitmap = try {
            val futureTarget = GlideUtils.requestManager(context)
                .asBitmap()
                .load(path)
                .override(640)
                .submit()
            // get() waits for the decoded bitmap; any exception from the load lands in the catch
            // and becomes failure -3 with the exception text as the message.
            futureTarget.get()
        } catch (ex: Exception) {
            ex.printStackTrace()
            onFailure.invoke(-3, "${ex}")
            return
        }

        //detect
        val dataList = FaceSdkWrapper.detectFaces(context, bitmap)
        data.setValue(FaceDetectJobCompanion.key_out_face_data_all,dataList)
        data.setValue(FaceDetectJobCompanion.key_out_face_valid_size,dataList.size)

        //pick
        val one = dataList.firstOrNull()
        // With zero faces the single-face key is left unset, yet the job still succeeds;
        // HttpCartoonPhotoJob reads this key as its fallback face input.
        if (one != null) {
            data.setValue(FaceDetectJobCompanion.key_out_face_data_one,one)
        }
        onSuccess.invoke()
    }

    companion object FaceDetectJobCompanion{
        //in
        const val key_in_detect_path = "FaceDetectJob_key_in_detect_path"

        //out
        const val key_out_face_data_all = "FaceDetectJob_key_out_face_data_all"
        const val key_out_face_data_one = "FaceDetectJob_key_out_face_data_one"
        const val key_out_face_valid_size = "FaceDetectJob_key_out_face_valid_size"
    }
}
