/*
 * Requests a cartoon image for an uploaded photo from an S3ImageInfo, one face's attributes and a
 * style id, and writes the returned image URL to the job data. The face comes from this job's own
 * input key or, when that is unset, from the single face FaceDetectJob stored, so this job can
 * follow FaceDetectJob and FileUploadJob on one JobData. A cache keyed on photo, face and style
 * returns an earlier URL without a request; otherwise the request is enqueued and
 * HttpCartoonPhotoCallback caches and publishes the URL.
 */
package app.job.http

import android.content.Context
import api.request.FacePhotoCartoonRequest
import app.job.AppLogger
import app.job.Job
import app.job.JobData
import app.net.model.CartoonPhotoResponse
import app.upload2.S3ImageInfo
import com.video.ritmo.libhttp.http.HttpClient
import com.video.ritmo.libhttp.http.bean.FaceDeviceBean
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import com.video.ritmo.tensor.face.bean.FaceData
import http.calls.Call
import http.calls.Callback
import retrofit2.Response

class HttpCartoonPhotoJob : Job {

    override fun run(
        context: Context,
        data: JobData,
        cacheControl: WorkflowCacheControl,
        onSuccess: () -> Unit,
        onFailure: (Int, String?) -> Unit //error, message
    ) {
        val s3 = data.getValue(HttpCartoonPhotoJobCompanion.key_in_s3_image) as? S3ImageInfo
        var firstFaceData = data.getValue(HttpCartoonPhotoJobCompanion.key_in_face_data) ?: data.findValue(FaceDetectJob.key_out_face_data_one) // if null
        val faceData = firstFaceData as? FaceData
        val styleId = data.getInt(HttpCartoonPhotoJobCompanion.key_in_style_id)
        if (!data.isValid(s3, faceData, styleId)) {
            // A missing face, or a value that is not a FaceData, is reported as -6 before any
            // other check; other invalid inputs give -1.
            if (faceData == null) {
                onFailure.invoke(-6, null)
                return
            }
            AppLogger.log(HttpCartoonPhotoJobCompanion.TAG, "输入不合法:${s3}, ${faceData}, ${styleId}")
            onFailure.invoke(-1, null)
            return
        }

        //caches
        val cacheKey = cacheControl.buildKeyFromObjects(HttpCartoonPhotoJobCompanion.TAG, s3!!.buildKey(), faceData!!, styleId)
        val cachedUrl = cacheControl.getCachedValue(cacheKey, WorkflowCacheControl.CacheType.HTTP_URL)
        if (cachedUrl != null) {
            AppLogger.log(HttpCartoonPhotoJobCompanion.TAG, "卡通接口使用缓存:${cachedUrl}")
            data.setValue(HttpCartoonPhotoJobCompanion.key_out_image_url, cachedUrl)
            onSuccess.invoke()
            return
        }

        //http request
        val device = FaceDeviceBean.createInfo(context)
        // Any gender other than exactly "male" becomes "F", and child_flag is 1 only under 18: age
        // 17 gives 1, age 18 gives 0.
        val cartoonParam = FacePhotoCartoonRequest.CartoonParam(
            templateId = styleId,
            gender = if (faceData.gender == "male") "M" else "F",
            ethnicity = ethnicityToCode(faceData.race),
            child_flag = if (faceData.age >= 18) 0 else 1
        )

        val request = FacePhotoCartoonRequest(
            device = device,
            image = s3,
            cartoonParam = cartoonParam,
            timeLimit = false
        )
        val call = HttpClient.apiService.generateCartoonReport(request)
        val callback = HttpCartoonPhotoCallback(cacheControl, cacheKey, data, onSuccess, onFailure)
        call.enqueue(callback)
    }

    /**
     * Matches exact lowercase strings: "asian" gives 2, while "Asian" or any unknown value falls
     * to 1, the same code as "whites".
     */
    fun ethnicityToCode(ethnicity: String): Int {
        return when (ethnicity) {
            "whites" -> 1
            "asian"  -> 2
            "indian" -> 3
            "black"  -> 4
            "other"  -> 5
            else     -> 1
        }
    }

    private class HttpCartoonPhotoCallback(
        private val cacheControl: WorkflowCacheControl,
        private val cacheKey: String,
        private val data: JobData,
        private val onSuccess: () -> Unit,
        private val onFailure: (Int, String?) -> Unit
    ) : Callback<CartoonPhotoResponse> {

        override fun onResponse(call: Call<CartoonPhotoResponse>, response: Response<CartoonPhotoResponse>) {
            val resp = response.body()
            val url = resp?.data?.imageUrl ?: ""
            // Success needs both a successful HTTP status and a non-empty data.imageUrl; a null
            // body or null data yields an empty URL and failure -2.
            if (response.isSuccessful && url.length > 0) {
                //cache
                cacheControl.putCache(cacheKey, url)

                data.setValue(HttpCartoonPhotoJobCompanion.key_out_image_url, url)
                onSuccess.invoke()
            } else {
                onFailure.invoke(-2, null)
            }
        }

        /**
         * Transport errors report -2 with a null message, so the throwable's text is not passed
         * on.
         */
        override fun onFailure(call: Call<CartoonPhotoResponse>, t: Throwable) {
            onFailure.invoke(-2, null)
        }
    }

    companion object HttpCartoonPhotoJobCompanion{
        private const val TAG = "HttpCartoonPhotoJob"
        //in
        const val key_in_s3_image = "HttpCartoonPhotoJob_key_in_s3_image"
        const val key_in_style_id = "HttpCartoonPhotoJob_key_in_style_id"
        const val key_in_face_data = "HttpCartoonPhotoJob_key_in_face_data"

        //out
        const val key_out_image_url = "HttpCartoonPhotoJob_key_out_image_url"
    }
}
