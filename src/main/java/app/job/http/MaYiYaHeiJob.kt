/*
 * Runs a step that turns one image url and a FaceVideoData config into a video url. run validates
 * both inputs, then looks up a cache key built from the job name, the image url and the config. On
 * a hit it serves the cached url; otherwise it enqueues a request whose MaYiYaHeiCallback caches
 * and publishes the result. Either way the url lands in JobData under the same output key before
 * onSuccess. Errors map to -1 for bad input, -6 for a flagged auth failure, and -2 otherwise.
 */
package app.job.http

import android.content.Context
import api.request.GraphicMaYiYaHeiRequest
import app.obnetro.FaceVideoData
import app.job.AppLogger
import app.job.Job
import app.job.JobData
import app.net.model.ApiResultData
import app.net.model.BaseResp2
import com.video.ritmo.libhttp.http.HttpClient
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl.CacheType
import http.calls.Call
import http.calls.Callback
import retrofit2.Response

class MaYiYaHeiJob : Job {

    companion object {}

    /**
     * Calls exactly one of onSuccess or onFailure per response. Only a non-empty url is cached,
     * under the key run computed, so failed attempts are never reused.
     */
    class MaYiYaHeiCallback(
        val cacheControl: WorkflowCacheControl,
        val cacheKey: String,
        val data: JobData,
        val onSuccess: () -> Unit,
        val onFailure: (Int, String?) -> Unit,
    ) : Callback<BaseResp2<ApiResultData>> {
        override fun onFailure(
            call: Call<BaseResp2<ApiResultData>>,
            t: Throwable,
        ) {
            onFailure.invoke(-2, null)
        }

        override fun onResponse(
            call: Call<BaseResp2<ApiResultData>>,
            response: Response<BaseResp2<ApiResultData>>,
        ) {
            val baseResp = response.body()
            // This is written to the video output key. A null body or null data gives an empty
            // string and takes the failure path.
            val imageUrl = baseResp?.data?.url ?: ""
            if (response.isSuccessful && imageUrl.isNotEmpty()) {
                cacheControl.putCache(cacheKey, imageUrl)
                data.put("HttpMaYiYaHeiJob_key_out_video_url", imageUrl)
                onSuccess.invoke()
            } else if (BaseResp2.isAuthFailureCode(response.body()?.errorCode)) {
                onFailure.invoke(-6, null)
            } else {
                // The error body is consulted only after the body's error code did not mark an
                // auth failure.
                val errorBody = response.errorBody()?.string() ?: ""
                if (BaseResp2.isAuthFailureMessage(errorBody)) {
                    onFailure.invoke(-6, null)
                } else {
                    onFailure.invoke(-2, null)
                }
            }
        }
    }

    override fun run(
        context: Context,
        data: JobData,
        cacheControl: WorkflowCacheControl,
        onSuccess: () -> Unit,
        onFailure: (Int, String?) -> Unit,
    ) {
        val fileUrl: String = data.getString("HttpMaYiYaHeiJob_key_in_image_url")
        val cfg = data.get("HttpMaYiYaHeiJob_key_in_config_bean") as? FaceVideoData
        if (!data.checkParams(fileUrl, cfg)) {
            onFailure.invoke(-1, null)
            return
        }


        // This bare assertion smart-casts cfg to non-null, and cfg.videoCode below relies on that.
        cfg!!

        AppLogger.log(
            "HttpMaYiYaHeiJob",
            "蚂蚁呀嘿 cfg to string: $cfg"
        )

        // The whole config object is part of the key, so whether two configs share an entry
        // depends on how buildKeyFromObjects renders them.
        val cacheKey = cacheControl.buildKeyFromObjects(
            "HttpMaYiYaHeiJob", fileUrl, cfg
        )
        val cacheValue = cacheControl.getCachedValue(
            cacheKey,
            CacheType.HTTP_URL,
        )

        cacheValue?.let {
            AppLogger.log(
                "HttpMaYiYaHeiJob",
                "蚂蚁呀嘿从缓存中获取:$cacheValue"
            )
            data.put("HttpMaYiYaHeiJob_key_out_video_url", it)
            onSuccess.invoke()
            return
        }

        val apiService = HttpClient.apiService
        // Only the config's videoCode goes into the request, while the key above is built from the
        // whole config.
        val request = GraphicMaYiYaHeiRequest(
            0,
            imgUrl = fileUrl,
            videoCode = cfg.videoCode,
        )
        val call = apiService.generateFakeFace(request)
        call.enqueue(
            MaYiYaHeiCallback(
                cacheControl,
                cacheKey,
                data,
                onSuccess,
                onFailure
            )
        )
    }
}
