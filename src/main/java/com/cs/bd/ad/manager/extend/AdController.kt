/*
 * Keeps one shared controller with two string-keyed caches and turns the callback-based rendering
 * of TTNativeExpressAd into suspending calls. realRenderNativeExpressAd registers a RenderCallback
 * that resumes the coroutine, then posts RenderNativeExpressAdAction to the UI thread to start the
 * render. renderAllNativeExpressAds runs one such render per ad, awaits them all, drops the
 * failures and passes the rest to a callback such as AdInfoFinishRenderAction.
 */
package com.cs.bd.ad.manager.extend

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import logging.Logger
import x2.AdData
import x2.Resource
import x2.ThreadUtils
import kotlin.coroutines.suspendCoroutine

class AdController {

    companion object {

        @JvmStatic
        fun getInstance() = Holder.getInstance()

        /**
         * The nested object is initialised on first access, so INSTANCE is built when getInstance
         * is first called and is shared after that.
         */
        private object Holder {
            private val INSTANCE = AdController()

            fun getInstance() = INSTANCE
        }
    }

    val adCache = hashMapOf<String, Any>()
    val liveDataCache = HashMap<String, MutableLiveData<Resource<AdData>>>()

    /**
     * registry is lateinit, so it must be assigned before getLifecycle is called, or the access
     * throws UninitializedPropertyAccessException.
     */
    class LifecycleOwnerWrapper : LifecycleOwner {
        override fun getLifecycle() = registry
        lateinit var registry: LifecycleRegistry
    }

    fun onAdRequestStart(id: String) {
    }

    fun onAdRequestEnd(result: String) {
    }

    class AdResult(val view: View?, val adObj: TTNativeExpressAd)

    suspend fun realRenderNativeExpressAd(
        ad: TTNativeExpressAd,
        slideIntervalTime: Int
    ): AdResult? = suspendCoroutine {
        ad.slideIntervalTime = slideIntervalTime
        /**
         * The listener is attached before the render is posted, so RenderCallback is in place to
         * resume the continuation when the render outcome arrives.
         */
        ad.setExpressInteractionListener(RenderCallback(it, ad, slideIntervalTime))
        ThreadUtils.runOnUiThread(RenderNativeExpressAdAction(ad, slideIntervalTime))
    }

    private suspend fun CoroutineScope.renderAllNativeExpressAds(
        ads: ArrayList<TTNativeExpressAd>,
        slideIntervalTime: Int,
        callback: (List<AdResult>) -> Unit
    ) {
        val resultList = ArrayList<AdResult>(ads.size)
        val asyncList = ArrayList<Deferred<AdResult?>>(ads.size)
        ads.forEach { ad ->
            try {
                asyncList += async {
                    realRenderNativeExpressAd(ad, slideIntervalTime)
                }
            } catch (e: Exception) {
                Logger.d("AdController", e.message)
            }
        }
        // Awaiting in list order keeps results in the order of ads, and a null (failed render) is
        // skipped; with 3 ads where the second fails, the callback gets 2 results.
        asyncList.forEach asyncLoop@{
            val result = it.await()
            result ?: return@asyncLoop
            resultList += result
        }
        callback(resultList)
    }

}
