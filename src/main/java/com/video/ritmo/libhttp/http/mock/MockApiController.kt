/*
 * Provides a fake ApiService base in which each shown endpoint, both the blocking Call-returning
 * ones and the suspend ones, throws SkipHandleException instead of producing a response. A
 * subclass overrides only the endpoints it wants to answer with canned data and inherits the
 * throwing behaviour for the rest. Callers that catch SkipHandleException can then tell an
 * endpoint that was left unanswered apart from one that was faked.
 */
package com.video.ritmo.libhttp.http.mock

import app.net.model.ApiResultData
import app.net.model.BaseResp2
import app.net.model.CartoonPhotoResponse
import app.net.model.CloudColorizeResp
import app.net.model.GeniusMenusContentResp
import app.net.model.PageResp
import app.net.model.PayPreorderResponse
import app.net.model.ServerTimeResponse
import app.net.model.TranRecordPageResp
import api.request.CloudColorizeRequest
import api.request.FacePhotoCartoonRequest
import api.request.GraphicCartoonVideoRequest
import api.request.GraphFaceEditRequest
import api.request.GraphicFaceSwapRequest
import api.request.GraphicMaYiYaHeiRequest
import api.request.PayOrderQueryRequest
import api.request.PayPreorderRequest
import app.network.ApiService
import com.video.ritmo.libhttp.http.bean.body.GeniusMaterialContentResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenusResp
import http.calls.Call

/**
 * 所有接口默认通过 [skipRequest] 抛出 [SkipHandleException]。
 */
abstract class MockApiController : ApiService {

    /**
     * Both exception types extend UnsupportedOperationException, so a handler for that type
     * catches either one; tell them apart by class when the difference matters.
     */
    class SkipHandleException : UnsupportedOperationException()
    class UseRealRequestException : UnsupportedOperationException()
    /**
     * Returning Nothing lets this call serve as the body of any override, whatever its declared
     * return type, whether a generic Call or a plain model.
     */
    fun skipRequest(): Nothing = throw SkipHandleException()

    /**
     * The exception is thrown as soon as the method is invoked, so no Call object is created and
     * execute or enqueue is never reached.
     */
    override fun getGeniusMaterials(): Call<List<GeniusMaterialContentResp>> = skipRequest()
    override fun getGeniusMenus(): Call<List<GeniusMenusResp>> = skipRequest()
    override fun getGeniusMenuDetail(menuId: Long, page: Int, size: Int): Call<GeniusMenusContentResp> = skipRequest()

    /**
     * For suspend endpoints the throw happens inside the caller's coroutine when the function
     * runs.
     */
    override suspend fun fetchGeniusMenus(): List<GeniusMenusResp> = skipRequest()
    override suspend fun fetchGeniusMenuDetail(menuId: Long, page: Int, size: Int): GeniusMenusContentResp = skipRequest()

    override fun generateCartoonReport(request: FacePhotoCartoonRequest): Call<CartoonPhotoResponse> = skipRequest()
    override fun faceSwapV2(request: GraphicFaceSwapRequest): Call<BaseResp2<ApiResultData>> = skipRequest()
    override fun styleGanFaceEdit(request: GraphFaceEditRequest): Call<BaseResp2<ApiResultData>> = skipRequest()
    override fun colourizeImage(request: CloudColorizeRequest): Call<CloudColorizeResp> = skipRequest()
    override fun generateCartoonVideo(request: GraphicCartoonVideoRequest): Call<BaseResp2<ApiResultData>> = skipRequest()
    override fun generateFakeFace(request: GraphicMaYiYaHeiRequest): Call<BaseResp2<ApiResultData>> = skipRequest()

    override fun getServerTime(timeZone: Int, country: String): Call<ServerTimeResponse> = skipRequest()

    override fun submitPayOrder(request: PayPreorderRequest, accountId: String): Call<BaseResp2<PayPreorderResponse>> = skipRequest()
    override fun submitPaymentRecord(request: PayOrderQueryRequest, accountId: String): Call<BaseResp2<PageResp<TranRecordPageResp>>> = skipRequest()

}
