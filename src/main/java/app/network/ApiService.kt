/*
 * Declares the Retrofit endpoints the app calls, each tagged with a fixed host header: time,
 * illus, cloud, graphics, face or pay. Most methods return an http.calls.Call for the caller to
 * run. The last two repeat the menu endpoints as suspend functions that return the parsed body
 * directly. Path placeholders, query parameters and request bodies are filled from the method
 * arguments, and the pay endpoints also send the account id in an X-Account-Id header.
 */
package app.network

import api.request.CloudColorizeRequest
import api.request.FacePhotoCartoonRequest
import api.request.GraphFaceEditRequest
import api.request.GraphicCartoonVideoRequest
import api.request.GraphicFaceSwapRequest
import api.request.GraphicMaYiYaHeiRequest
import api.request.PayOrderCheckRequest
import api.request.PayOrderQueryRequest
import api.request.PayPreorderRequest
import app.net.model.ApiResultData
import app.net.model.BaseResp2
import app.net.model.CartoonPhotoResponse
import app.net.model.CloudColorizeResp
import app.net.model.GeniusMenusContentResp
import app.net.model.PageResp
import app.net.model.PayOrderCheckResp
import app.net.model.PayPreorderResponse
import app.net.model.ServerTimeResponse
import app.net.model.TranRecordPageResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMaterialContentResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenusResp
import http.calls.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * cid and country become query parameters, for example getServerTime(1, "US") requests
     * /adv_time/time/getTime?cid=1&country=US.
     */
    @Headers("host:time")
    @GET("/adv_time/time/getTime")
    fun getServerTime(
        @Query("cid") cid: Int,
        @Query("country") country: String,
    ): Call<ServerTimeResponse>

    @Headers("host:illus")
    @GET("/api/v1/genius/menus")
    fun getGeniusMenus(): Call<List<GeniusMenusResp>>

    /**
     * id replaces {id} in the path, so getGeniusMenuDetail(7, 1, 20) requests
     * /api/v1/genius/menus/7?page=1&size=20.
     */
    @Headers("host:illus")
    @GET("/api/v1/genius/menus/{id}")
    fun getGeniusMenuDetail(
        @Path("id") id: Long,
        @Query("page") page: Int,
        @Query("size") size: Int,
    ): Call<GeniusMenusContentResp>

    @Headers("host:illus")
    @GET("/api/v1/genius/materials")
    fun getGeniusMaterials(): Call<List<GeniusMaterialContentResp>>

    /**
     * The request object is converted by Retrofit's configured converter and sent as the POST
     * body.
     */
    @Headers("host:cloud")
    @POST("/api/v1/colourize")
    fun colourizeImage (
        @Body image:CloudColorizeRequest
    ): Call<CloudColorizeResp>

    /**
     * All four graphics endpoints share the response type BaseResp2<ApiResultData> and differ only
     * in path and request body.
     */
    @Headers("host:graphics")
    @POST("/api/public/v1/graphics/face_fake")
    fun generateFakeFace(@Body image: GraphicMaYiYaHeiRequest): Call<BaseResp2<ApiResultData>>

    @Headers("host:graphics")
    @POST("/api/public/v1/graphics/face_swap_v2")
    fun faceSwapV2(@Body request: GraphicFaceSwapRequest): Call<BaseResp2<ApiResultData>>

    @Headers("host:graphics")
    @POST("/api/public/v1/graphics/style_gan_face_edit")
    fun styleGanFaceEdit(@Body request: GraphFaceEditRequest): Call<BaseResp2<ApiResultData>>

    @Headers("host:graphics")
    @POST("/api/public/v1/graphics/cartoon_video")
    fun generateCartoonVideo(@Body request: GraphicCartoonVideoRequest): Call<BaseResp2<ApiResultData>>

    /**
     * Unlike the graphics calls, this one returns CartoonPhotoResponse without the BaseResp2
     * wrapper.
     */
    @Headers("host:face")
    @POST("/api/v1/cartoon/report/generate")
    fun generateCartoonReport(@Body request: FacePhotoCartoonRequest): Call<CartoonPhotoResponse>


    /**
     * The accountId argument is sent as the X-Account-Id header alongside the fixed host header,
     * and each of the three pay calls requires it.
     */
    @Headers("host:pay")
    @POST("/ISO1940001")
    fun submitPayOrder(
        @Body request: PayPreorderRequest, @Header("X-Account-Id") accountId: String
    ): Call<BaseResp2<PayPreorderResponse>>

    @Headers("host:pay")
    @POST("/ISO1940002")
    fun verifyPayment(
        @Body request: PayOrderCheckRequest, @Header("X-Account-Id") accountId: String
    ): Call<BaseResp2<PayOrderCheckResp>>

    /**
     * The result is a page of TranRecordPageResp records, wrapped first in PageResp and then in
     * BaseResp2.
     */
    @Headers("host:pay")
    @POST("/ISO1940003")
    fun submitPaymentRecord(
        @Body request: PayOrderQueryRequest, @Header("X-Account-Id") accountId: String
    ): Call<BaseResp2<PageResp<TranRecordPageResp>>>


    //-------------------------------------协程方式的接口--------------------------
    @Headers("host:illus")
    @GET("/api/v1/genius/menus")
    suspend fun fetchGeniusMenus(): List<GeniusMenusResp>

    /**
     * Hits the same endpoint as getGeniusMenuDetail, but as a suspend function, so HTTP and
     * network errors are thrown into the calling coroutine instead of being returned through a
     * Call.
     */
    @Headers("host:illus")
    @GET("/api/v1/genius/menus/{id}")
    suspend fun fetchGeniusMenuDetail(
        @Path("id") id: Long,
        @Query("page") page: Int,
        @Query("size") size: Int,
    ): GeniusMenusContentResp


}
