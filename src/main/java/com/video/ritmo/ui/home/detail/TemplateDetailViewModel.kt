/*
 * Holds the template detail that was passed in. It parses the detail's `des` JSON into a
 * description that it publishes through `descLive`. It also turns the cover URL into a local file
 * Uri that it publishes through `coverLive`. `loadMenuDetail` stores the detail and then, in a
 * coroutine, parses the description and hands any cover URL to `loadCover`. `loadCover` either
 * reuses a file already in the download directory or downloads the file there first. Both results
 * are posted, so observers receive them on the main thread.
 */
package com.video.ritmo.ui.home.detail

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cache.CacheLocator
import com.google.gson.Gson
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailDesResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TemplateDetailViewModel(app: Application): AndroidViewModel(app) {

    /**
     * Set only by `loadMenuDetail`, and null until that is first called.
     */
    var menuDetail : GeniusMenuDetailResp? = null
        private set
    private val descData = MutableLiveData<GeniusMenuDetailDesResp?>()

    val descLive: LiveData<GeniusMenuDetailDesResp?> = descData

    private val coverData  = MutableLiveData<Uri>()

    val coverLive : LiveData<Uri> = coverData

    fun loadMenuDetail(menuDetail : GeniusMenuDetailResp){
        this.menuDetail = menuDetail
        viewModelScope.launch(Dispatchers.a()) {
            try {
                val des = Gson().fromJson(
                    menuDetail.des,
                    GeniusMenuDetailDesResp::class.java
                )
                // `fromJson` can yield null. In that case nothing is posted, and observers keep
                // whatever description they last received.
                if (des != null) {
                    descData.postValue(des)
                }
            } catch (e: java.lang.Exception) {
                // The raw `des` text is attached as a suppressed exception so the printed trace
                // shows the input that failed to parse. The cover still loads after a parse
                // failure.
                e.addSuppressed(Exception("des = ${menuDetail.des}"))
                e.printStackTrace()
            }
            menuDetail.cover?.let {
                loadCover(it)
            }
        }
    }

    fun loadCover(url: String) {
        val tempDir = CacheLocator.getDownloadDir(getApplication())
        val file = CacheLocator.getDownloadFile(getApplication(),url)
        // Already cached on disk: no download needed
        if (file.exists()) {
            coverData.postValue(Uri.fromFile(file))
            return
        }
        // The download writes into the download directory under the cached file's name.
        val downloadTask = DownloadTask.Builder(
            url, tempDir.absolutePath,
            file.name)
        downloadTask.build()
             .l(object : DownloadListener2() {

                override fun taskStart(task: DownloadTask) {
                }

                override fun taskEnd(
                    task: DownloadTask,
                    cause: EndCause,
                    realCause: java.lang.Exception?
                ) {
                    if (cause != EndCause.COMPLETED) {
                        // A failed download deletes its file unless the cause is `FILE_BUSY` or
                        // `SAME_TASK_BUSY`.
                        if (cause != EndCause.FILE_BUSY && cause != EndCause.SAME_TASK_BUSY) task.file?.delete()
                        return
                    }
                    // Only a completed task posts a Uri, so on failure `coverLive` keeps its
                    // previous value.
                    task.file?.let {
                        coverData.postValue(Uri.fromFile(it))
                    }
                }
            })

    }
}
