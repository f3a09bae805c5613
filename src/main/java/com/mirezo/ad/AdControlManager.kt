/*
 * Keeps one load state per AdDescriptor and hands each result to every builder waiting on it. The
 * rest of the AdListener events are forwarded to one AdCallback set through setCallback. loadAd
 * first queues the builder in pendingBuilders and checks tasks for a reusable result, and only
 * then starts adLoader. dispatch records the outcome in tasks and notifies the queued builders on
 * the main thread. acquireAd takes a stored ad out of tasks and remembers its hash so canDisplay
 * still accepts it. Methods marked GuardedBy expect the caller to already hold the object's lock.
 */
package com.mirezo.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import androidx.annotation.GuardedBy
import ad.render.AdRendererFactory
import app.ad.AdDescriptor
import app.ad.AdEvent
import app.ad.AdHolder
import app.ad.AdListener
import app.ad.AdRequest
import com.mirezo.ad.base.AdInnerBuilder
import resources.AdCallback
import resources.AdLoader
import resources.AdLogger
import java.util.concurrent.TimeUnit

object AdControlManager : AdListener {
    private var callback: AdCallback? = null
    /**
     * Stored results expire after 2 hours, which is 7,200,000 ms.
     */
    private val CACHE_DURATION_MS = TimeUnit.HOURS.toMillis(2)

    private val adLoader = AdLoader()

    private val renderer = AdRendererFactory

    /**
     * Builders with listeners, waiting for the next result for their descriptor; dispatch empties
     * the list.
     */
    private val pendingBuilders = ArrayMap<AdDescriptor, ArrayList<AdInnerBuilder>>()

    /**
     * Latest load state per descriptor; an entry of type 1 with non-null data is treated as a
     * usable ad.
     */
    private val tasks = ArrayMap<AdDescriptor, AdEvent>()

    private val mainHandler = Handler(Looper.getMainLooper())

    // Hash codes of ads already handed out by acquireAd
    private val shownAdHashes = HashSet<Int>()

    override fun onAdLoaded(descriptor: AdDescriptor, adObject: Any?, isCache: Boolean) {
        callback?.onAdLoaded(descriptor, adObject, isCache)
    }

    override fun onAdShown(descriptor: AdDescriptor, adObject: Any?) {
        callback?.onAdShown(descriptor, adObject)
    }

    override fun onAdCompleted(descriptor: AdDescriptor, adObject: Any?, isCache: Boolean) {
        callback?.onAdCompleted(descriptor, adObject, isCache)
    }

    override fun isCallbackReady(): Boolean {
        return callback?.isCallbackReady() == true
    }

    override fun isRenderBlocked(): Boolean {
        return callback?.isRenderBlocked() == true
    }

    /**
     * Accepts an ad that acquireAd handed out, or the ad still stored for this descriptor; it
     * compares by hashCode first, then by equality with the stored data.
     */
    @Synchronized
    override fun canDisplay(descriptor: AdDescriptor, adObject: Any): Boolean {
        if (shownAdHashes.contains(adObject.hashCode())) {
            return true
        }
        val event = tasks[descriptor]
        if (event == null) {
            AdLogger.log(descriptor, "validateAd: task is null")
            return false
        }
        return event.data == adObject
    }

    override fun getAdStatus(descriptor: AdDescriptor): Int {
        return callback?.getAdStatus(descriptor) ?: 0
    }

    override fun onAdStart(descriptor: AdDescriptor) {
        callback?.onAdStart(descriptor)
    }

    /**
     * Drops both the stored state and the handed-out mark, so canDisplay no longer accepts this ad
     * through either path.
     */
    @Synchronized
    override fun onAdReady(descriptor: AdDescriptor, adObject: Any) {
        tasks.remove(descriptor)
        shownAdHashes.remove(adObject.hashCode())
    }

    override fun onAdClicked(descriptor: AdDescriptor, adObject: Any?) {
        callback?.onAdClicked(descriptor, adObject)
    }

    override fun onReward(descriptor: AdDescriptor, adObject: Any?) {
        AdLogger.log(descriptor, "激励广告获得奖励...")
        callback?.onReward(descriptor, adObject)
    }

    override fun onAdFailed(descriptor: AdDescriptor, errorCode: Int) {
        callback?.onAdFailed(descriptor, errorCode)
    }

    /**
     * Must be called with the lock held, as loadAd does.
     */
    @GuardedBy("this")
    fun addPendingBuilder(builder: AdInnerBuilder) {
        var builders = pendingBuilders[builder.adDescriptor]
        if (builders == null) {
            builders = ArrayList()
            pendingBuilders[builder.adDescriptor] = builders
        }
        builders.add(builder)
    }

    @Synchronized
    fun dispatch(
        builder: AdInnerBuilder,
        adObject: Any?,
        errorCode: Int = 0,
        isCache: Boolean = false
    ) {
        // Copies the list and then clears it under the lock, so each queued builder is notified
        // once even if a later dispatch runs before the posted block.
        val builders = ArrayList(pendingBuilders[builder.adDescriptor] ?: emptyList())
        pendingBuilders[builder.adDescriptor]?.clear()
        if (adObject != null && errorCode == 0) {
            tasks[builder.adDescriptor] = AdEvent.createLoaded(adObject)
            // Builder callbacks run before onAdCompleted, and both run on the main thread.
            runOnMainThread {
                for (b in builders) {
                    b.onLoaded?.invoke(
                        AdHolder(
                            b.adDescriptor,
                            adObject,
                            renderer.create(adObject, b)
                        )
                    )
                }
                onAdCompleted(builder.adDescriptor, adObject, isCache)
            }
        } else {
            tasks[builder.adDescriptor] = AdEvent.createError()
            runOnMainThread {
                for (b in builders) {
                    b.onLoadFailed?.invoke(errorCode)
                }
                onAdFailed(builder.adDescriptor, errorCode)
            }
        }
    }

    @Synchronized
    fun acquireAd(descriptor: AdDescriptor): AdHolder? {
        val event = tasks[descriptor]
        // Only a type 1 event can be taken; a missing, error or other entry yields null.
        if (event == null || event.type != 1) {
            AdLogger.log(descriptor, "广告加载状态 not success")
            return null
        } else {
            if (!isCacheValid(descriptor, event)) {
                AdLogger.log(descriptor, "广告缓存校验不通过")
                return null
            }
            val adObject = event.data!!
            // Removing the task makes isAdReady false afterwards, so the same stored ad cannot be
            // taken twice.
            tasks.remove(descriptor)
            shownAdHashes.add(adObject.hashCode())
            // A fresh builder is built from a bare AdRequest because no caller builder is
            // available here to give the renderer.
            val builder = AdInnerBuilder.create(AdRequest(descriptor), this@AdControlManager)
            return AdHolder(builder.adDescriptor, adObject, renderer.create(adObject, builder))
        }
    }

    @Synchronized
    fun isAdReady(descriptor: AdDescriptor): Boolean {
        val event = tasks[descriptor]
        if (event == null || event.type != 1) {
            return false
        }
        return isCacheValid(descriptor, event)
    }

    @Synchronized
    fun loadAd(context: Context, request: AdRequest) {
        // A true result from the callback's isCallbackReady skips the whole load, including
        // onAdStart.
        if (isCallbackReady()) {
            return
        }
        onAdStart(request.adDescriptor)
        val builder = AdInnerBuilder.create(request, this@AdControlManager)
        // Disabled requests skip tasks and pendingBuilders completely and report only to this
        // builder.
        if (!request.enabled) {
            loadAdWithoutCache(context, builder)
            return
        }
        // Queued before the cache check, so a cached dispatch inside tryUseCachedAd already
        // reaches this builder.
        if (builder.hasListeners) {
            addPendingBuilder(builder)
        }
        if (!tryUseCachedAd(builder)) {
            return
        }
        builder.attach(request)
        // Replaces any expired or error entry before the network request, so the descriptor has a
        // state while loading.
        tasks[request.adDescriptor] = AdEvent.createIdle()
        AdLogger.log(request.adDescriptor, "开始请求广告")
        adLoader.load(
            context.applicationContext,
            builder.adDescriptor,
            request.count,
            this@AdControlManager,
            { adObject: Any ->
                AdLogger.log(builder.adDescriptor, "广告请求成功!")
                // The loader's callbacks go through dispatch, which takes the lock and reposts the
                // notifications to the main thread.
                dispatch(builder, adObject)
            },
            { error: Int ->
                AdLogger.log(builder.adDescriptor, "广告请求失败!")
                dispatch(builder, null, errorCode = error)
            }
        )
    }

    /**
     * Unlike dispatch, this path invokes the builder callbacks on whatever thread the loader uses,
     * and it stores nothing in tasks.
     */
    fun loadAdWithoutCache(context: Context, builder: AdInnerBuilder) {
        AdLogger.log(builder.adDescriptor, "开始请求广告")
        adLoader.load(
            context.applicationContext,
            builder.adDescriptor,
            builder.adSlot,
            this@AdControlManager,
            { adObject: Any ->
                AdLogger.log(builder.adDescriptor, "广告请求成功!")
                builder.onLoaded?.invoke(
                    AdHolder(
                        builder.adDescriptor,
                        adObject,
                        renderer.create(adObject, builder)
                    )
                )
                onAdCompleted(builder.adDescriptor, adObject, false)
            },
            { error: Int ->
                AdLogger.log(builder.adDescriptor, "广告请求失败!")
                builder.onLoadFailed?.invoke(error)
                onAdFailed(builder.adDescriptor, error)
            }
        )
    }

    // Returns true when a new request has to be started
    @GuardedBy("this")
    fun tryUseCachedAd(builder: AdInnerBuilder): Boolean {
        // No entry means nothing is loaded or loading, so a request is needed.
        val event = tasks[builder.adDescriptor] ?: return true
        // A type 0 entry makes the caller skip its own request; the queued builder waits for the
        // dispatch of the current one.
        if (event.type == 0) {
            return false
        }
        if (event.type == 1 && isCacheValid(builder.adDescriptor, event)) {
            val adObject = event.data!!
            // Serves the stored ad with isCache true but leaves it in tasks, so it can be served
            // again until it expires or is acquired.
            dispatch(builder, adObject, isCache = true)
            return false
        }
        return true
    }

    fun runOnMainThread(action: () -> Unit) {
        // On the main thread the action runs inline and synchronously; otherwise it is posted and
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post { action() }
        }
    }

    fun setCallback(callback: AdCallback) {
        this.callback = callback
    }

    /**
     * Expiry removes the entry from tasks as a side effect, so the caller must hold the lock.
     */
    @GuardedBy("this")
    fun isCacheValid(descriptor: AdDescriptor, event: AdEvent): Boolean {
        if (event.data == null) {
            return false
        }
        // For example, an event stamped 7,200,001 ms ago is expired, is removed and returns false;
        // one stamped at exactly 7,200,000 ms is still valid.
        val isExpired = System.currentTimeMillis() - event.timestamp > CACHE_DURATION_MS
        if (isExpired) {
            tasks.remove(descriptor)
        }
        return !isExpired
    }
}
