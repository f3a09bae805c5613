/*
 * Runs one face-edit step of a job pipeline. run reads an image url and a FaceEditData config from
 * the shared JobData. If the cache already holds a result url for that pair, run returns it;
 * otherwise it enqueues a face-edit request, and FaceEditCallback finishes the job. Both paths
 * write the url under the same output key in JobData before calling onSuccess, so later steps read
 * it the same way whichever path produced it. Failures report -1 for bad inputs, -6 when BaseResp2
 * flags an auth failure, and -2 for anything else.
 */
package app.job.http

import android.content.Context
import api.request.GraphFaceEditRequest
import app.obnetro.FaceEditData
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

class FaceEditJob : Job {
    companion object {}

    /**
     * Turns the async response into a single onSuccess or onFailure call. A success is also stored
     * in the cache under the key computed in run, so a later run with the same inputs skips the
     * request.
     */
    class FaceEditCallback(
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
            // The throwable is dropped, and the caller only sees the generic -2 code.
            onFailure.invoke(-2, null)
        }

        override fun onResponse(
            call: Call<BaseResp2<ApiResultData>>,
            response: Response<BaseResp2<ApiResultData>>,
        ) {
            val baseResp = response.body()
            // A null body or null data becomes an empty string, so such a response fails the check
            // below even with a 2xx status.
            val imageUrl = baseResp?.data?.url ?: ""
            if (response.isSuccessful && imageUrl.isNotEmpty()) {
                cacheControl.putCache(cacheKey, imageUrl)
                data.put("HttpFaceEditJob_key_out_image_url", imageUrl)
                onSuccess.invoke()
            } else if (BaseResp2.isAuthFailureCode(response.body()?.errorCode)) {
                onFailure.invoke(-6, null)
            } else {
                // The error body is only read when the response code gave no answer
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
        val ossImgUrl: String = data.getString("HttpFaceEditJob_key_in_image_url")
        // The safe cast gives null for a missing or differently typed value, and that null goes to
        // checkParams together with the url.
        val cfg = data.get("HttpFaceEditJob_key_in_edit_bean") as? FaceEditData
        if (!data.checkParams(ossImgUrl, cfg)) {
            onFailure.invoke(-1, null)
            return
        }

        // cfg!! also smart-casts cfg to non-null for the field reads below. The key covers only
        // the url and the config, with no job name in it.
        val cacheKey = cacheControl.buildKeyFromObjects(ossImgUrl, cfg!!)
        val cacheValue = cacheControl.getCachedValue(
            cacheKey,
            CacheType.HTTP_URL
        )
        cacheValue?.let {
            AppLogger.log("HttpFaceEditJob", "人脸编辑使用缓存:$cacheValue")
            data.put("HttpFaceEditJob_key_out_image_url", it)
            onSuccess.invoke()
            return
        }

        val apiService = HttpClient.apiService
        val editType = cfg.type
        val style = cfg.style
        val coeff = cfg.coeff
        val targetAge = cfg.targetAge

        val request = GraphFaceEditRequest(
            async = 2,
            type = editType,
            cloudTag = 0,
            img1Url = ossImgUrl,
            coeff = coeff,
            targetAge = targetAge,
            style = style,
            ratio = cfg.ratio,
            removeBackground = cfg.removeBackground?.let { if (it) 1 else 0 }
        )
        val call = apiService.styleGanFaceEdit(request)
        call.enqueue(
            FaceEditCallback(
                cacheControl,
                cacheKey,
                data,
                onSuccess,
                onFailure
            )
        )
    }
}
