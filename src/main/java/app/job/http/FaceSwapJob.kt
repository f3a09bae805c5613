/*
 * Runs a face-swap step that produces a video url. run takes a video code plus either one image
 * url or a list of face Uris with a map from each Uri to its upload url. It checks the cache first
 * and otherwise enqueues a swap request, whose FaceSwapCallback stores the result. The single url
 * wins when both inputs are present, and with neither the job fails with -1. On both the cache and
 * network paths the url goes into JobData under the output key before onSuccess, and callback
 * results follow the -2 and -6 rules shown in FaceSwapCallback.
 */
package app.job.http

import android.content.Context
import android.net.Uri
import api.request.GraphicFaceSwapRequest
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

class FaceSwapJob : Job {

    companion object {}

    /**
     * On success it caches and publishes the returned url. It reports -6 when the body's error
     * code or the error body signals an auth failure, and -2 in every other case.
     */
    class FaceSwapCallback(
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
            val isSuccess = response.isSuccessful

            val baseResp = response.body()
            val code = baseResp?.errorCode
            // This is empty when the body or its data is null, which sends even a
            // successful-status response down the failure branches.
            val url = baseResp?.data?.url ?: ""

            if (isSuccess && url.isNotEmpty()) {
                cacheControl.putCache(cacheKey, url)
                data.put("HttpFaceSwapJob_key_out_video_url", url)
                onSuccess.invoke()
            } else if (BaseResp2.isAuthFailureCode(code)) {
                onFailure.invoke(-6, null)
            } else {
                // string() consumes the OkHttp error body, so it is read once and only on this
                // last branch.
                val dataJsonStr = (response.errorBody()?.string() ?: "")
                if (BaseResp2.isAuthFailureMessage(dataJsonStr)) {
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

        val fileUrl: String = data.getString("HttpFaceSwapJob_key_in_image_url")
        val videoCode: String = data.getString("HttpFaceSwapJob_key_in_video_code")
        // Because of type erasure, both casts check only the outer List or Map type; element and
        // key types are not verified at runtime.
        val multiUriList = data.get("HttpFaceSwapJob_key_in_multi_swap_uri")
                as? List<Uri>

        val multiUriToLocalPathMap = data.get("HttpFaceSwapJob_key_in_multi_swap_url")
                as? Map<Uri, String>

        // Only the video code goes through checkParams; the image inputs are checked by the branch
        // below.
        if (!data.checkParams(videoCode)) {
            onFailure.invoke(-1, null)
            return
        }


        // A single image url takes precedence over the multi-face inputs
        var multiMode = false
        if (fileUrl.isNotEmpty()) {
            multiMode = false
        } else if (multiUriList != null && multiUriToLocalPathMap != null) {
            multiMode = true
        } else {
            onFailure.invoke(-1, null)
            return
        }

        // Multi mode keys on the Uri list's toString, so the same Uris in a different order give a
        // different key. Both variants include the job name and the video code.
        val cacheKey =
            if (multiMode) {
                cacheControl.buildKeyFromObjects(
                    "HttpFaceSwapJob",
                    multiUriList.toString(),
                    videoCode
                )
            } else {
                cacheControl.buildKeyFromObjects(
                    "HttpFaceSwapJob",
                    fileUrl,
                    videoCode
                )
            }

        val cacheValue = cacheControl.getCachedValue(
            cacheKey,
            CacheType.HTTP_URL
        )

        // A cache hit returns here, before the multi-mode loop looks up each Uri in the map.
        cacheValue?.let {
            AppLogger.log("HttpFaceSwapJob", "换脸视频使用缓存:$cacheValue")
            data.put("HttpFaceSwapJob_key_out_video_url", it)
            onSuccess.invoke()
            return
        }

        val request: GraphicFaceSwapRequest
        var param_error = false
        if (multiMode) {
            val uriList = multiUriList!!
            val uriToLocalPathMap = multiUriToLocalPathMap!!

            val swapPosList = ArrayList<Int>()
            val sourcePosList = ArrayList<String>()
            // An empty list gives the range 0..-1, so the loop does nothing and the request goes
            // out with two empty lists.
            for (i in 0..uriList.size - 1) {
                val uri = uriList[i]
                // Null or empty Uris are skipped, but i still advances, so slot numbers keep each
                // face's place in the input. For [a, EMPTY, c], faceIdList becomes [1, 3] and
                // imgUrlList becomes [url of a, url of c].
                if (uri != null && uri != Uri.EMPTY) {
                    // This local shadows the outer fileUrl, which is empty in multi mode.
                    val fileUrl = uriToLocalPathMap[uri]

                    if (fileUrl.isNullOrEmpty()) {
                        AppLogger.log(
                            "HttpFaceSwapJob",
                            "参数错误, ${uri}对应的上传地址为空"
                        )
                        // A missing upload url stops the loop. The request is still built below,
                        // but the param_error check returns -1 before it is sent.
                        param_error = true
                        break
                    }

                    // Positions are 1-based
                    val sourcePosition = i + 1

                    swapPosList.add(sourcePosition)
                    sourcePosList.add(fileUrl)
                }
            }
            // imgUrlList carries the upload urls and faceIdList the matching slots, in the
            // same order and with the same length.
            request = GraphicFaceSwapRequest(
                0,
                imgUrlList = sourcePosList,
                faceIdList = swapPosList,
                videoCode = videoCode
            )
            AppLogger.log("HttpFaceSwapJob", "多人脸请求参数:$request")
        } else {
            // A single image always targets slot 1.
            request = GraphicFaceSwapRequest(
                0,
                imgUrlList = listOf(fileUrl),
                faceIdList = listOf(1),
                videoCode = videoCode
            )
        }

        if (param_error) {
            onFailure.invoke(-1, null)
            return
        }


        val apiService = HttpClient.apiService
        val call = apiService.faceSwapV2(request)
        call.enqueue(
            FaceSwapCallback(
                cacheControl,
                cacheKey,
                data,
                onSuccess,
                onFailure
            )
        )
    }
}
