/*
 * Asks a cloud API to cartoonize a video URL with a style code and two integer options, and writes
 * the returned video URL to the job data. Inputs are read without validation and all four form the
 * cache key, so changing any one of them forces a new request. On a cache miss the call is
 * enqueued, and HttpCartoonVideoCallback either caches and publishes the URL or reports -6 for
 * cases BaseResp2.isAuthFailureCode or isAuthFailureMessage flags and -2 for the rest.
 */
package app.job.http

import android.content.Context
import api.request.GraphicCartoonVideoRequest
import app.job.AppLogger
import app.job.Job
import app.job.JobData
import app.net.model.ApiResultData
import app.net.model.BaseResp2
import com.video.ritmo.libhttp.http.HttpClient
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import http.calls.Call
import http.calls.Callback
import retrofit2.Response

class HttpCartoonVideoJob : Job {

    override fun run(
        context: Context,
        data: JobData,
        cacheControl: WorkflowCacheControl,
        onSuccess: () -> Unit,
        onFailure: (Int, String?) -> Unit //error, message
    ) {
        val videoUrl = data.getString(HttpCartoonVideoJobCompanion.key_in_video_url)
        val styleCode = data.getInt(HttpCartoonVideoJobCompanion.key_in_style_code)
        val cartoonAll = data.getInt(HttpCartoonVideoJobCompanion.key_in_cartoon_all)
        val concatResult = data.getInt(HttpCartoonVideoJobCompanion.key_in_concat_result)

        //cached
        val cacheKey = cacheControl.buildKeyFromObjects(HttpCartoonVideoJobCompanion.TAG, videoUrl, styleCode, cartoonAll, concatResult)
        val cachedUrl = cacheControl.getCachedValue(cacheKey, WorkflowCacheControl.CacheType.HTTP_URL)
        if (cachedUrl != null) {
            AppLogger.log(HttpCartoonVideoJobCompanion.TAG, "视频卡通化: 从缓存中取出:${cachedUrl}")
            data.setValue(HttpCartoonVideoJobCompanion.key_out_video_url, cachedUrl)
            onSuccess.invoke()
            return
        }

        //request
        val request = GraphicCartoonVideoRequest(0, styleCode, videoUrl, cartoonAll, concatResult)
        AppLogger.log(HttpCartoonVideoJobCompanion.TAG, "视频卡通化 - 输入参数:${request}")
        val call = HttpClient.apiService.generateCartoonVideo(request)
        val callback = HttpCartoonVideoCallback(cacheControl, cacheKey, data, onSuccess, onFailure)
        call.enqueue(callback)
    }

    private class HttpCartoonVideoCallback(
        private val cacheControl: WorkflowCacheControl,
        private val cacheKey: String,
        private val data: JobData,
        private val onSuccess: () -> Unit,
        private val onFailure: (Int, String?) -> Unit
    ) : Callback<BaseResp2<ApiResultData>> {

        override fun onResponse(call: Call<BaseResp2<ApiResultData>>, response: Response<BaseResp2<ApiResultData>>) {
            val resp = response.body()
            val url = resp?.data?.videoUrl ?: ""
            // A successful status with an empty or missing videoUrl also goes to the failure
            // branch below.
            if (response.isSuccessful && url.length > 0) {
                //cache
                cacheControl.putCache(cacheKey, url)

                data.setValue(HttpCartoonVideoJobCompanion.key_out_video_url, url)
                onSuccess.invoke()
            } else {
                // The body's errorCode is checked first; only when that check is false is the raw
                // error body read and checked as text, with an absent error body becoming an empty
                // string.
                val code = response.body()?.errorCode
                if (BaseResp2.isAuthFailureCode(code)) {
                    onFailure.invoke(-6, null)
                } else {
                    // OkHttp's ResponseBody.string() reads and closes the stream, so the error
                    // body can be read only once per response.
                    val bodyStr = response.errorBody()?.string() ?: ""
                    if (BaseResp2.isAuthFailureMessage(bodyStr)) {
                        onFailure.invoke(-6, null)
                    } else {
                        onFailure.invoke(-2, null)
                    }
                }
            }
        }

        /**
         * Transport errors skip both checks and always report -2 with the throwable's text.
         */
        override fun onFailure(call: Call<BaseResp2<ApiResultData>>, t: Throwable) {
            onFailure.invoke(-2, t.toString())
        }
    }

    companion object HttpCartoonVideoJobCompanion{
        private const val TAG = "HttpCartoonVideoJob"
        //in
        const val key_in_video_url = "HttpCartoonVideoJob_key_in_video_url"
        const val key_in_style_code = "HttpCartoonVideoJob_key_in_style_code"
        const val key_in_cartoon_all = "HttpCartoonVideoJob_key_in_cartoon_all"
        const val key_in_concat_result = "HttpCartoonVideoJob_key_in_concat_result"

        //out
        const val key_out_video_url = "HttpCartoonVideoJob_key_out_video_url"
    }
}
