/*
 * Caches string values such as file paths, text and URLs under MD5 keys. Values are held in a
 * memory map backed by MMKV storage. Each key joins the version strings of every registered
 * CacheKeyProvider, in registration order, with the caller's data. When any provider's version
 * changes, the key changes too. Reads try memory first and then MMKV, and return a value only if
 * it passes the check for its type. Writes go to both stores.
 */
package com.video.ritmo.template.workflow.cache

import com.video.ritmo.base.utils.MmkvUtils
import app.cache.CacheKeyProvider
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList
import utils.Md5Utils.md5
import app.media.logDebug

class WorkflowCacheControl {
    private val cacheMap: MutableMap<String, String> = LinkedHashMap()
    private val interceptors = CopyOnWriteArrayList<CacheKeyProvider>()

    fun buildCacheKey(appendExtra: String): String {
        val sb = StringBuilder()
        interceptors.forEach { sb.append(it.buildVersionKey()) }
        sb.append(appendExtra)
        return md5(sb.toString())
    }

    /**
     * The parts are joined with no separator. For example, the objects "a" and 1 give the same key
     * as the single object "a1".
     */
    fun buildKeyFromObjects(vararg keyObj: Any): String {
        val sb = StringBuilder()
        interceptors.forEach {
            sb.append(it.buildVersionKey())
        }

        keyObj.forEach {
            sb.append(it.toString())
        }

        return md5(sb.toString())
    }

    fun addInterceptor(interceptor: CacheKeyProvider) {
        interceptors.add(interceptor)
    }


    /**
     * A memory entry that fails the check is not removed; the lookup falls through to MMKV
     * instead. If the MMKV value passes, it replaces the memory entry.
     */
    fun getCachedValue(cacheKey: String, cacheType: CacheType): String? {
        val value = cacheMap[cacheKey]
        if (value?.isValid(cacheType) == true) {
            return value
        }
        // from MMKV storage
        val v = MmkvUtils.getString(cacheKey)

        if (v?.isValid(cacheType) == true) {
            cacheMap[cacheKey] = v
            return v
        }

        return null
    }

    fun putCache(cacheKey: String, cacheInfo: String) {
        cacheMap[cacheKey] = cacheInfo
        MmkvUtils.putString(cacheKey, cacheInfo)
        logDebug(this, "WorkflowCacheControl", "cache ==> key=${cacheKey}, value=${cacheInfo}")
    }

    enum class CacheType {
        FILE_PATH, TEXT_VALUE, HTTP_URL
    }

    /**
     * For FILE_PATH, a value passes if it names an existing non-empty file or a directory with at
     * least one entry. A directory whose listing returns null also passes. For HTTP_URL, any
     * string starting with "http" passes, which includes "https".
     */
    private fun String.isValid(type: CacheType): Boolean {
        if (type == CacheType.FILE_PATH) {
            val file = File(this)
            if (!file.exists()) return false
            if (file.isFile) {
                return file.length() > 0
            } else {
                return file.list()?.isEmpty() != true
            }
        }

        if (type == CacheType.TEXT_VALUE) {
            return isNotEmpty()
        }

        if (type == CacheType.HTTP_URL) {
            return startsWith("http")
        }

        return false
    }
}
