/*
 * Subclasses name the list's type, the cache directory and the repo name, and implement
 * fetchTemplates to ask the server. refresh first posts the stored file if nothing is loaded yet,
 * then starts the fetch. A fresh list reaches the LiveData and the file only through
 * notifyDataLoaded.
 */
package datarepo

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import java.io.File
import java.lang.reflect.Type

/**
 * A server list kept in memory and in a file of the cache directory: refresh shows the stored copy
 * first, then asks the server, and each fresh copy replaces the stored one.
 */
abstract class BaseDataRepo<T>(val context: Context) {
    abstract val contextCacheDirPath: String
    abstract val listType: Type
    abstract val repoName: String

    private val mutableLiveData = MutableLiveData<T>()
    val resourceLiveData: LiveData<T> get() = mutableLiveData

    /**
     * The path is built on each use: a repo named "templates" gives templates.json in the cache
     * directory.
     */
    private val cacheFile: File get() = File(contextCacheDirPath, "$repoName.json")

    protected abstract fun fetchTemplates(callback: (T?, Boolean) -> Unit)

    /** Called with the stored copy when refresh reads it. */
    protected open fun onDataLoaded(dataList: T?) {}

    private var forceRefresh = false

    /** The next [refresh] skips the stored copy and waits for the server's list. */
    fun forceRefresh(force: Boolean) {
        forceRefresh = force
    }

    /** Drops the stored copy and the loaded list. */
    fun clearCache() {
        cacheFile.delete()
        mutableLiveData.postValue(null)
    }

    fun refresh() {
        // The flag is cleared at once, so forceRefresh(true) skips the stored copy for the next
        // refresh only.
        val force = forceRefresh
        forceRefresh = false
        if (mutableLiveData.value == null && !force) {
            val stored: T? = try {
                // A missing, unreadable or malformed file counts as no stored copy, and
                // onDataLoaded still gets called, with null.
                if (cacheFile.exists()) Gson().fromJson<T>(cacheFile.readText(), listType) else null
            } catch (e: Exception) {
                null
            }
            onDataLoaded(stored)
            if (stored != null) mutableLiveData.postValue(stored)
        }
        fetchTemplates { _, _ -> }
    }

    fun notifyDataLoaded(data: T) {
        try {
            // A failed write is only logged; the fresh list is still posted.
            cacheFile.writeText(Gson().toJson(data))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mutableLiveData.postValue(data)
    }
}
