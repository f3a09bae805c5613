/*
 * Wrapper over MMKV's default instance. initialize must run before the first get or put, because
 * that first access creates the default instance; RitmoApp does this in initEarlySdks.
 */
package com.video.ritmo.base.utils

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * MMKV 工具类。
 */
object MmkvUtils {

    /**
     * Created once on first access and then reused by every accessor.
     */
    private val mmkvLazy = lazy { MMKV.defaultMMKV() }

    fun initialize(context: Context) {
        MMKV.initialize(context)
    }

    fun getMmkv(): MMKV = mmkvLazy.value

    fun putString(key: String, value: String?): Boolean {
        return getMmkv().encode(key, value)
    }

    fun getString(key: String): String? {
        return getMmkv().decodeString(key)
    }

    fun putInt(key: String, value: Int): Boolean {
        return getMmkv().encode(key, value)
    }

    fun getInt(key: String): Int {
        // A missing key reads as 0 here and in getLong, and as null in getString; containsKey
        // tells absence apart from a stored default.
        return getMmkv().decodeInt(key)
    }

    fun putLong(key: String, value: Long): Boolean {
        return getMmkv().encode(key, value)
    }

    fun getLong(key: String): Long {
        return getMmkv().decodeLong(key)
    }

    fun putBoolean(key: String, value: Boolean): Boolean {
        return getMmkv().encode(key, value)
    }

    fun getBoolean(key: String, default: Boolean): Boolean {
        return getMmkv().decodeBool(key, default)
    }

    fun containsKey(key: String): Boolean {
        return getMmkv().containsKey(key)
    }


}
