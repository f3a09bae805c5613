/*
 * Keeps a pool of views filled on a background thread so acquire can usually return one at once.
 * acquire takes the oldest pooled view, triggers a refill when the pool runs low, and creates a
 * fresh view on a miss or when the pooled view belongs to another Context.
 */
package app.home

import android.content.Context
import android.view.View
import androidx.annotation.AnyThread
import app.media.ThreadUtils
import app.media.logDebug
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import logging.Logger

abstract class HomeVideoViewFactory<T : View>(
    private val poolSize: Int,
    private val reuseLimit: Int
) {
    companion object {
        const val TAG = "HomeVideoViewFactory"
    }
    /**
     * Synchronized because fillPool adds from the background thread while acquire removes on the
     * caller's thread.
     */
    private val views = Collections.synchronizedList(mutableListOf<T>())
    private val filling = AtomicBoolean(false)
    private val released = AtomicBoolean(false)

    @AnyThread
    abstract fun createView(context: Context): T

    fun acquire(context: Context): T {
        val size = views.size
        return if (size == 0) {
            preload(context)
            if (Logger.isDebug()) {
                logDebug(this, TAG, "miss, ${this::class.java.name}")
            }
            createView(context)
        } else {
            val view = views.removeAt(0)
            // size is the count before removal, so with reuseLimit 2 a pool holding 2 refills
            // after handing out one.
            if (size <= reuseLimit) preload(context) //池中剩余数量不超过阈值时补充池子
            if (view.context == context) {
                if (Logger.isDebug()) {
                    logDebug(this, TAG, "hit, hash:$view")
                }
                view
            } else {
                createView(context)
            }
        }
    }

    fun preload(context: Context) {
        released.set(false)
        if (filling.compareAndSet(false, true)) {
            ThreadUtils.postToBackground { fillPool(context) }
        }
    }

    private fun fillPool(context: Context) {
        // The inclusive range adds poolSize + 1 views per pass on top of whatever the pool already
        // holds.
        for (i in 0..poolSize) {
            if (released.get()) break
            views.add(createView(context))
        }
        filling.set(false)
    }

    /** 释放 pool */
    fun releaseAll() {
        released.set(true)
        views.clear()
    }

}
