/*
 * Turns an image URL into a colorized image URL through a cloud API and caches the result per
 * input URL. run checks the cache first and, on a hit, writes the cached URL and succeeds at once;
 * otherwise it enqueues the request and returns, leaving HttpAutoColorCallback to cache the new
 * URL, write it to the output key and report the outcome.
 */
package app.job.http

import android.content.Context
import api.request.CloudColorizeRequest
import app.job.AppLogger
import app.job.Job
import app.job.JobData
import app.net.model.CloudColorizeResp
import com.video.ritmo.libhttp.http.HttpClient
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import http.calls.Call
import http.calls.Callback
import retrofit2.Response

class HttpAutoColorJob : Job {

    override fun run(
        context: Context,
        data: JobData,
        cacheControl: WorkflowCacheControl,
        onSuccess: () -> Unit,
        onFailure: (Int, String?) -> Unit //error, message
    ) {
        val imageUrl = data.getString(HttpAutoColorJobCompanion.key_in_image_url)

        // Only the input URL feeds the key, so the fixed request options below are not part of it.
        val cacheKey = cacheControl.buildKeyFromObjects(HttpAutoColorJobCompanion.TAG, imageUrl)
        //check cache
        val cachedUrl = cacheControl.getCachedValue(cacheKey, WorkflowCacheControl.CacheType.HTTP_URL)
        if (cachedUrl != null) {
            AppLogger.log(HttpAutoColorJobCompanion.TAG, "彩色照片从缓存中获取:${cachedUrl}")
            data.setValue(HttpAutoColorJobCompanion.key_out_image_url, cachedUrl)
            onSuccess.invoke()
            return
        }

        //http request
        val request = CloudColorizeRequest(
            url = imageUrl,
            saveResult = false,
            provider = 1,
            superClear = true
        )
        val call = HttpClient.apiService.colourizeImage(request)
        val callback = HttpAutoColorCallback(cacheControl, cacheKey, data, onSuccess, onFailure)
        call.enqueue(callback)
    }

    private class HttpAutoColorCallback(
        private val cacheControl: WorkflowCacheControl,
        private val cacheKey: String,
        private val data: JobData,
        private val onSuccess: () -> Unit,
        private val onFailure: (Int, String?) -> Unit
    ) : Callback<CloudColorizeResp> {

        override fun onResponse(call: Call<CloudColorizeResp>, response: Response<CloudColorizeResp>) {
            val resp = response.body()
            val url = resp?.imageUrl ?: ""
            // A missing body or an empty imageUrl counts as failure even when the HTTP status is
            // successful, so an empty URL is never cached.
            if (response.isSuccessful && url.length > 0) {
                //cache
                cacheControl.putCache(cacheKey, url)

                data.setValue(HttpAutoColorJobCompanion.key_out_image_url, url)
                onSuccess.invoke()
            } else {
                onFailure.invoke(-2, null)
            }
        }

        /**
         * Transport errors also report -2, but pass the throwable's text as the message, while the
         * response path passes null.
         */
        override fun onFailure(call: Call<CloudColorizeResp>, t: Throwable) {
            onFailure.invoke(-2, t.toString())
        }
    }

    companion object HttpAutoColorJobCompanion{
        private const val TAG = "HttpAutoColorJob"
        //in
        const val key_in_image_url = "HttpAutoColorJob_key_in_image_url"

        //out
        const val key_out_image_url = "HttpAutoColorJob_key_out_image_url"
    }
}
