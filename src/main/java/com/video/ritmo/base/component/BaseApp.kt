/*
 * Base application that stores itself in a companion lateinit during attachBaseContext; reading
 * app before that point throws UninitializedPropertyAccessException, since nothing else sets it.
 */
package com.video.ritmo.base.component

import android.content.Context
import androidx.multidex.MultiDexApplication

/**
 * 自定义的 Application 基类，业务可以直接继承使用。
 */
open class BaseApp : MultiDexApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        globalApp = this
    }

    companion object {
        private lateinit var globalApp: BaseApp

        /**
         * 全局获取 Application 对象，未初始化时抛出异常。
         */
        val app: BaseApp
            get() = globalApp
    }

    override fun onCreate() {
        super.onCreate()
    }
}
