/*
 * Initialises the tracker SDK, registers a callback for user info, and exposes the user id and
 * type it reports, with "" and 0 when there is none. The callback measures the time from init to
 * the first user-info delivery. On the first delivery with no persisted "has_receive_buy_info"
 * key, it sets the in-memory receivedBuyInfo flag, stores the key in MMKV, and uploads the elapsed
 * seconds with "1" or "2" for present or null info. Every delivery refreshes the AB config loader.
 * getUserInfo reads straight from TrackerApi.instance on each call, with no caching here.
 */
package app.buy

import android.content.Context
import android.os.SystemClock
import abtest.AbConfigManager
import app.activation.ActivationListener
import app.activation.InitParam
import app.activation.TrackerApi
import app.analytics.Analytics
import app.config.AppInfo
import logging.Logger
import app.media.logCurrentClass
import app.media.logDebug
import com.cs.bd.buytracker.data.http.model.audit.AuditInfo
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo
import com.video.ritmo.base.utils.MmkvUtils
import deviceid.IdManager

object BuySdkManager {

    /**
     * 是否是调试模式
     */
    private val DEBUG = false

    /**
     * Held in memory only and false at each process start; the callback sets it to true only in
     * the run where the persisted key was still missing.
     */
    private var receivedBuyInfo = false

    fun getUserId(): String {
        return getUserInfo()?.userId ?: ""
    }

    fun getUserType(): Int {
        return getUserInfo()?.userType ?: 0
    }

    fun getUserInfo(): UserInfo? {
        return TrackerApi.instance.userInfo
    }

    /**
     * 初始化经分sdk
     */
    fun init(context: Context) {
        IdManager.getInstance().init(context)
        // Taken before the SDK is configured, so the reported duration covers SDK init plus the
        // wait for user info; elapsedRealtime keeps counting during deep sleep.
        val startTime = SystemClock.elapsedRealtime()
        val initParam = InitParam.InitParamBuilder(AppInfo.productId, context.packageName) {
        }.setExtra(InitParam.KeyValuePair(AppInfo.extraKey, AppInfo.extraValue))
            .setSuccessCode(AppInfo.successCode).setDebug(DEBUG).build()

        Logger.setDebug(false)

        val api = TrackerApi.instance
        api.init(context, initParam)
        // The listener carries startTime so it can compute the duration itself when user info
        // arrives.
        api.addListener(
            BuySdkCallback(startTime)
        )
    }

    fun getReceivedBuyInfo(): Boolean {
        return this.receivedBuyInfo
    }

    fun setReceivedBuyInfo(receivedBuyInfo: Boolean) {
        this.receivedBuyInfo = receivedBuyInfo
    }


    class BuySdkCallback(private val startTime: Long) : ActivationListener {
        override fun onUserInfo(userInfo: UserInfo?) {
            logDebug("BuySdkManager", "===> userInfo:${userInfo}")
            // Key presence alone gates this block, so the report and the flag change happen once
            // until the stored data is cleared, whatever value is stored.
            if (!MmkvUtils.containsKey("has_receive_buy_info")) {
                setReceivedBuyInfo(true)
                MmkvUtils.putBoolean("has_receive_buy_info", true)
                // Success is judged only by whether userInfo is non-null.
                reportSuspendTime(startTime, userInfo != null)
            }

            logDebug("BuySdkManager", "开始刷新AB...")
            // Runs on every user-info delivery, not only the first one.
            AbConfigManager.loader.refresh(true)
        }

        override fun onAuditInfo(auditInfo: AuditInfo?) {
            logCurrentClass(this, "===> auditInfo:${auditInfo}")
        }
    }

    /**
     * 释放经分sdk资源
     */
    fun release() {
        TrackerApi.instance.refresh()

    }

    private fun reportSuspendTime(
        startTime: Long,
        isSuccess: Boolean,

        ) {
        // Integer division truncates to whole seconds: 2,999 ms reports 2 and 999 ms reports 0.
        val takenTime = (SystemClock.elapsedRealtime() - startTime) / 1000
        // Same event name in both branches; only the second argument tells success ("1") from null
        // info ("2").
        if (isSuccess) {
            Analytics.uploadEvent("a000_hp_sus_time", "1", "$takenTime")
        } else {
            Analytics.uploadEvent("a000_hp_sus_time", "2", "$takenTime")
        }
    }


}
