/*
 * Fetches the current server time over HTTP and reports success through the networkAvailable
 * LiveData flag. init stores the context and registers a network callback that calls request
 * whenever a network appears and no time has been obtained yet. request builds a URL with device,
 * country and timezone parameters and enqueues it asynchronously. The callback then either saves
 * the time and posts true, or schedules a limited number of retries. isRequesting and retryCount
 * are shared by request, the network callback and both HTTP callbacks.
 */
package com.cs.bd.ad

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.lifecycle.MutableLiveData
import calls.AsyncHttpCall
import com.cs.bd.commerce.util.Machine
import java.util.TimeZone
import logging.Logger
import network.HttpCallback
import network.HttpDispatcher
import network.Requests
import org.json.JSONObject
import response.HttpResponse
import sdk.AdSdkManager
import timing.ServerTimeHelper
import util.ThreadUtils

@SuppressLint("StaticFieldLeak")
object ServerTimeRequester {
    /**
     * Set by init and read by request and both HTTP callbacks, so init must run before any request
     * call.
     */
    private lateinit var context: Context

    /**
     * True from dispatch until onError or onSuccess runs. It stops request and the network
     * callback from starting a second call.
     */
    private var isRequesting = false

    /**
     * Failures retried so far in the current cycle. It is reset on success, on giving up, and when
     * the network is down.
     */
    private var retryCount = 0

    /**
     * 服务器时间获取成功后置为true
     * 为false且不在请求中时，网络变为可用会去请求serverTime
     */
    val networkAvailable = MutableLiveData(false)

    fun getTimeZoneName(): String {
        val tz = TimeZone.getDefault()
        // getDisplayName(boolean daylight, int style)这个是获取时区名称，daylight表示是否在使用夏令时，style表示获取长还是短名称
        return tz.getDisplayName(false, TimeZone.SHORT)
    }

    fun init(context: Context) {
        this.context = context
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            networkCallback
        )
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            if (networkAvailable.value == false && !isRequesting) {
                //尚未获取到服务器时间且不在请求中才去网络请求
                request()
            }
        }
    }

    fun request() {
        if (isRequesting) return
        // Returns without setting isRequesting when offline, so the network callback can start a
        // request later.
        if (!Machine.isNetworkOK(context)) return
        isRequesting = true
        val request = Requests.newBuilder()
            .url("https://servertime.example/time/getCurrentTime")
            .addParam("cid", "" + AdSdkManager.getInstance().cid.toInt())
            .addParam("aid", "" + Machine.getAndroidId(context))
            .addParam("country", Machine.getCountry(context))
            .addParam("timezone", getTimeZoneName()).build()
        Logger.debug("Ad_SDK", "serverTime请求连接：${request.url()}")
        val asyncCall = AsyncHttpCall(request, object : HttpCallback {
            override fun onError(e: Exception) {
                Logger.debug("Ad_SDK", "serverTime请求失败：")
                e.printStackTrace()
                isRequesting = false
                if (Machine.isNetworkOK(context)) {
                    // While the network is up, each failure schedules a retry after 5000 ms. The
                    // count goes 0→1→2→3, so the fourth failure in a row resets it to 0 and stops,
                    // giving four attempts per cycle.
                    if (retryCount < 3) {
                        retryCount++
                        ThreadUtils.runDelayed(5000) {
                            ServerTimeRequester.request()
                        }
                    } else {
                        retryCount = 0
                    }
                } else {
                    // No retry timer while offline. The network callback starts a fresh cycle when
                    // connectivity returns.
                    retryCount = 0
                }
            }

            override fun onSuccess(response: HttpResponse) {
                val result = response.body()
                Logger.debug("Ad_SDK", "serverTime请求成功：${result}")
                try {
                    val json = JSONObject(result)
                    val success = json.optInt("success",0) == 1
                    if (success) {
                        val currentTime = json.optLong("currentTime",0)
                        // A missing or non-positive currentTime leaves networkAvailable false, so
                        // a later network change asks again.
                        if (currentTime > 0) {
                            ServerTimeHelper.saveServerTime(context, currentTime);
                            ThreadUtils.postValue(networkAvailable, true)
                        }
                    }
                } catch (e: Exception) {
                }
                // Cleared even when parsing failed or success was not 1. Such responses get no
                // timed retry, only another attempt on the next network availability event.
                isRequesting = false
                retryCount = 0
            }
        })
        HttpDispatcher.getInstance().enqueue(asyncCall)
    }
}
