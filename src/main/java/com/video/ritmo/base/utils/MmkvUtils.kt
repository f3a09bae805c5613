package com.video.ritmo.base.utils

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * MMKV 工具类。
 */
object MmkvUtils {

    private val mmkvLazy = lazy { MMKV.j() }

    fun initialize(context: Context) {
        MMKV.s(context)
    }

    fun getMmkv(): MMKV = mmkvLazy.value

    fun putString(key: String, value: String?): Boolean {
        return getMmkv().p(key, value)
    }

    fun getString(key: String): String? {
        return getMmkv().g(key)
    }

    fun putInt(key: String, value: Int): Boolean {
        return getMmkv().n(key, value)
    }

    fun getInt(key: String): Int {
        return getMmkv().e(key)
    }

    fun putLong(key: String, value: Long): Boolean {
        return getMmkv().o(key, value)
    }

    fun getLong(key: String): Long {
        return getMmkv().f(key)
    }

    fun putBoolean(key: String, value: Boolean): Boolean {
        return getMmkv().r(key, value)
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        return getMmkv().d(key, default)
    }

    fun containsKey(key: String): Boolean {
        return getMmkv().c(key)
    }


}
