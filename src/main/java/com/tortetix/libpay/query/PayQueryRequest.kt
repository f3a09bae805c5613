/*
 * Collects a user's payment records from the server page by page, 30 per page, appending each page
 * to orders, then asks for the server time and reports once through the callback. A page response
 * without data, or a network error, reports false with whatever pages were already gathered. The
 * time passed on prefers the server's own clock, then the last page's Date header, else -1.
 */
package com.tortetix.libpay.query

import android.content.Context
import api.request.PayOrderQueryRequest
import app.config.AppInfo
import app.device.DeviceHelper
import app.media.logCurrentClass
import app.media.logDebug
import app.net.model.TranRecordPageResp
import app.upload.enqueue
import com.video.ritmo.libhttp.http.HttpClient
import java.util.Date

class PayQueryRequest(
    val context: Context,
    private val callback: (
        orders: List<TranRecordPageResp.TranRecord>, serverTime: Long, success: Boolean
    ) -> Unit
) {
    /**
     * Raw Date header of the final page, used only when no server time was obtained.
     */
    private var lastDate:String? = null

    private val orders = mutableListOf<TranRecordPageResp.TranRecord>()

    /**
     * Stays 0 until getServerTime returns a positive value; invokeCallback treats 0 as absent.
     */
    private var serverTimeMillis:Long = 0

    fun fetchPage(page:Int = 1){
        val request = PayOrderQueryRequest(page, 30)
        val userId = DeviceHelper.getUserId(context)
        logDebug(this, "PayOrderManager", "请求订单, id:$userId")

        HttpClient.apiService.submitPaymentRecord(request, userId).enqueue({
            val body = it.body()
            val serverOrders = body?.data?.data
            if (serverOrders == null){
                logCurrentClass(this, "订单查询失败 in page $page")
                invokeCallback(false)
            } else{
                serverOrders.content?.apply {
                    orders.addAll(this)
                }
                if (serverOrders.hasNext) {
                    // Each page's handler starts the next request, so three pages run
                    // fetchPage(1), (2), (3) in turn, each appending before moving on.
                    fetchPage(page+1)
                } else {
                    lastDate = it.headers().get("date")
                    requestServerTime()
                }
            }
        }, {
            logCurrentClass(this, "订单查询网络错误 in page $page")

            invokeCallback(false)
        })


    }

    private fun requestServerTime(){
        HttpClient.apiService.getServerTime(AppInfo.getAppId(), "CN").enqueue({
            val time = it.body()?.currentTime
            if (time != null && time > 0L) {
                serverTimeMillis = time
            }
            // The orders are complete at this point, so success is reported whether or not a time
            // arrived; only the timestamp falls back.
            invokeCallback(true)
        },{
            invokeCallback(true)
        })
    }

    // Prefers the server time, then the response "date" header, else -1
    private fun invokeCallback(isSuccess:Boolean){
        if (serverTimeMillis > 0) {
            callback(orders, serverTimeMillis, isSuccess)
        } else {
            val dateText = lastDate
            if (dateText.isNullOrEmpty()) {
                callback(orders, -1, isSuccess)
            } else {
                try {
                    // Parses the header with the Date(String) constructor; if parsing throws, the
                    // exception is printed and no callback is made.
                    val date = Date(dateText)
                    val time = date.time

                    // A parsed time at or before the epoch is reported as -1.
                    if (time > 0) {
                        callback(orders, time, isSuccess)
                    } else {
                        callback(orders, -1, isSuccess)
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
    }
}
