/*
 * Drives the home screen from the shared HomeDataRepo, showing placeholder categories until the
 * repo has loaded and then mirroring its menu list into menuLiveData. Each non-empty update is
 * handled on a background thread. There it is skipped if it equals the current list; otherwise it
 * is scanned to rebuild visibleDetails and record cached video files, then posted. requestDownload
 * fetches one video into the home cache directory with OkDownload and, on completion, adds it to
 * the downloadedFiles map and re-sets that LiveData so observers are notified.
 */
package com.video.ritmo.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.home.HomeCategoryWrapped
import app.media.ThreadUtils
import app.media.logDebug
import app.pool.ViewPools
import app.support.CacheDirs
import download.SimpleDownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenusResp
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class HomeViewModel2(application: Application ) : AndroidViewModel(application) {

    val executor = ViewPools()

    /**
     * Set by the menu observer: false after an empty list, true after a non-empty one.
     */
    private var hasData = false

    // 监听LiveData类型的数据
    val menuLiveData = MediatorLiveData<List<HomeCategoryWrapped>>()

    // 提供给外部观察的LiveData对象
    val downloadedFiles = MutableLiveData<ConcurrentHashMap<String, File>>(ConcurrentHashMap())

    /**
     * Home cache directory, used both as the download target and as the place scanned for already
     * cached videos.
     */
    private val cacheDir = CacheDirs.getHomeDir(getApplication<Application>())

    /**
     * Contents of every non-banner category in the latest list; rebuilt on a background thread
     * while other threads may read it.
     */
    val visibleDetails = CopyOnWriteArrayList<GeniusMenuDetailResp>()

    val fetchStatus = HomeDataRepo.fetchStatus()

    /**
     *  监听数据变化
     */

    fun observeMenus() {
        val dataRepo = HomeDataRepo
        // 第一次进入, 显示占位数据
        if (!dataRepo.isLoaded()) {
            // Placeholders appear only before the repo has loaded, so later calls keep whatever is
            // already shown.
            menuLiveData.value = buildPlaceholderMenus()
        }

        val source = dataRepo.menuList()
        // addSource with a new Observer for a source that is already attached throws, so removing
        // it first lets observeMenus be called more than once.
        menuLiveData.removeSource(source)
        menuLiveData.addSource(source, Observer {

            // Empty lists are ignored, leaving the current content (possibly the placeholders) on
            // screen.
            if (it.isEmpty()) {
                hasData = false
                return@Observer
            }

            hasData = true

            ThreadUtils.postToBackground(object : Runnable {
                override fun run() {
                    if (isSameAsCurrent(it)) return

                    // 统一更新下载标识
                    updateDownloadState(it)

                    menuLiveData.postValue(it)
                }
            })
        })

        // The load is requested after the source is attached; refresh passes true instead of
        // false.
        dataRepo.loadData(false)
    }

    /**
     *  是否跟当前一样
     */
    private fun isSameAsCurrent(latest: List<HomeCategoryWrapped>): Boolean {
        val current = menuLiveData.value ?: emptyList()
        // Compares a snapshot element by element with equals; a size mismatch counts as changed,
        // so the 4-item placeholder list against a 5-item update returns false at once.
        val temp = ArrayList(current)

        if (temp.size != latest.size) return false

        for (i in 0 until temp.size) {
            if (temp[i] != latest[i]) {
                logDebug(this, TAG, "数据有更新, 执行刷新...")
                return false
            }
        }

        logDebug(this, TAG, "待刷新数据与旧数据一致, 不执行刷新...")
        return true
    }

    /**
     *  刷新一下数据
     */
    fun refresh() {
        HomeDataRepo.loadData(true)
    }

    /**
     * 释放对象
     */
    fun release() {
        executor.releaseAll()
    }


    override fun onCleared() {
        super.onCleared()
    }

    /**
     *  申请下载资源
     */
    fun requestDownload(videoUrl: String) {
        ThreadUtils.postToBackground(object : Runnable {
            // Moves the cache check and task setup off the caller's thread.
            override fun run() = downloadVideo(videoUrl, this@HomeViewModel2)
        })
    }

    private fun downloadVideo(videoUrl: String, model: HomeViewModel2) {

        // 不处理 GIF
        if (videoUrl.endsWith("gif"))
            return

        // The last path segment becomes the file name, e.g. a URL ending in /clip.mp4 gives
        // clip.mp4; updateDownloadState derives names the same way, so its scan finds these files.
        val fileName = File(videoUrl).name
        // Callbacks are dispatched to the UI thread, so onEnd can assign downloadedFiles.value
        // directly.
        val task = DownloadTask.Builder(videoUrl, model.cacheDir)
            .setFilename(fileName)
            .setAutoCallbackToUIThread(true)
            .build()

        // 已经下载的资源
        val downloadedFiles = model.downloadedFiles.value
        val file = downloadedFiles?.get(videoUrl)
        // URLs already in the map return before anything is enqueued.
        if (file != null) {
            return
        }

        // 执行下载任务
        task.enqueue(object : SimpleDownloadListener() {
            override fun onStart(task: DownloadTask) {
                logDebug(this, TAG, "download start:$videoUrl")
            }

            override fun onEnd(
                task: DownloadTask, cause: EndCause, realCause: java.lang.Exception?
            ) {

                if (cause == EndCause.COMPLETED) {

                    // The map is changed in place, so the next line re-assigns the same map to
                    // make LiveData notify observers.
                    model.downloadedFiles.value?.put(videoUrl, File(model.cacheDir, fileName))

                    // 内容有更新, 通知刷新
                    model.downloadedFiles.value = model.downloadedFiles.value

                    logDebug(this, TAG, "======download finish:$videoUrl=====")
                }
            }
        })
    }

    private fun updateDownloadState(list: List<HomeCategoryWrapped>) {

        // Rebuilt from scratch for each new list; banner categories are left out of
        // visibleDetails, but their videos are still scanned.
        visibleDetails.clear()

        var cachedCount = 0
        for (wrapped in list) {

            if (!wrapped.isHomepageBanner()) {
                visibleDetails.addAll(wrapped.contents)
            }

            for (resp in wrapped.contents) {

                // 地址有问题
                val videoUrl = resp.videoUrl ?: continue

                // 检测文件是否已经缓存
                val fileName = File(videoUrl).name
                val file = File(cacheDir, fileName)
                // A file named after the URL inside cacheDir marks that URL as downloaded, and
                // cachedCount tallies these files.
                if (file.exists()) {

                    cachedCount++

                    // 更新下载状态
                    downloadedFiles.value?.put(videoUrl, File(cacheDir, fileName))
                    logDebug(this, TAG, "scan completed url:$videoUrl")
                }
            }
        }

        // Posts the map once after the whole scan; postValue is used because this runs on a
        // background thread.
        downloadedFiles.postValue(downloadedFiles.value)
        logDebug(this, TAG, "media total count:$cachedCount")
    }

    /**
     *  显示占位数据
     */
    fun buildPlaceholderMenus(): ArrayList<HomeCategoryWrapped> {
        // Builds one banner-named category with a single empty detail, followed by three
        // categories of three sized details each, so 4 categories and 10 details in total.
        val list = ArrayList<HomeCategoryWrapped>()
        list.add(
            HomeCategoryWrapped(
                GeniusMenusResp(
                    name = "Homepage_Banner",
                ), listOf(
                    GeniusMenuDetailResp()
                )
            )
        )

        for (i in 0..2) {
            list.add(
                HomeCategoryWrapped(
                    GeniusMenusResp(), listOf(
                        GeniusMenuDetailResp(width = 3, height = 4),
                        GeniusMenuDetailResp(width = 1, height = 1),
                        GeniusMenuDetailResp(width = 9, height = 19),
                    )
                )
            )
        }

        return list
    }

    companion object {
        private const val TAG = "HomeViewModel"
    }
}
