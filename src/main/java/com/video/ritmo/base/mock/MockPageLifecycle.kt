/*
 * Debug-only activity hook. Once it is registered, each created activity whose class carries the
 * MockPage annotation is passed to an interceptor built from that annotation. Singleton
 * annotations share one cached interceptor per activity class, and the others get a fresh
 * interceptor each time an activity is created. All other lifecycle events do nothing.
 */
package com.video.ritmo.base.mock

import android.app.Activity
import android.app.Application
import android.os.Bundle

object MockPageLifecycle : Application.ActivityLifecycleCallbacks {
    private var registered = false
    /**
     * Cache of singleton interceptors, keyed by activity class. Nothing in this object removes
     * entries.
     */
    private val interceptors = linkedMapOf<Class<Activity>, MockPageInterceptor>()

    fun register(app: Application, isDebug: Boolean) {
        if (!isDebug) {
            return
        }
        // Guards against a second registration, which would run each interceptor twice per
        // activity.
        if (!registered) {
            registered = true
            app.registerActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val clazz = activity.javaClass
        val mocks = clazz.getAnnotation(MockPage::class.java) ?: return

        val interceptor = if (mocks.singleton && interceptors.containsKey(clazz)) {
            interceptors[clazz]!!
        } else {
            // newInstance needs an accessible no-argument constructor, and its exceptions
            // propagate out of onActivityCreated.
            mocks.interceptor.java.newInstance().also {
                if (mocks.singleton) {
                    interceptors[clazz] = it
                }
            }
        }
        interceptor.intercept(activity)
    }
}
