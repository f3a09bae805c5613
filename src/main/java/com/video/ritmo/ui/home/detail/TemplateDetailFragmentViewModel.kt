/*
 * Holds the state of a template detail screen. coverData stores the detail, parses its JSON
 * description into detailDes on an IO coroutine, then hands the video URL to loadCover, which
 * posts a file URI either from the cache or after an OkDownload task completes. downloadMaterial
 * separately fetches the template's material through the repository into the templates directory,
 * posting the file to coverFile or the exception to downloadFailed. Every LiveData update uses
 * postValue because it runs on the IO dispatcher or in a download callback.
 */
package com.video.ritmo.ui.home.detail

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailDesResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.model.repository.MultiFaceRepository
import app.support.CacheDirs
import com.liulishuo.okdownload.core.listener.DownloadListener2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TemplateDetailFragmentViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Set only by coverData; null until that has been called.
     */
    var menuDetail: GeniusMenuDetailResp? = null
        private set

    private val _detailDes = MutableLiveData<GeniusMenuDetailDesResp>()
    val detailDes:LiveData<GeniusMenuDetailDesResp> = _detailDes

    private val repository = MultiFaceRepository(app)

    private val _coverUri = MutableLiveData<Uri>()
    val coverUri:LiveData<Uri> = _coverUri

    private val _coverFile = MutableLiveData<File>()
    val coverFile:LiveData<File> = _coverFile

    private val _downloadFailed = MutableLiveData<Exception>()
    val downloadFailed:LiveData<Exception> = _downloadFailed

    // Parses the detail description and loads the cover video of the template.
    fun coverData(detail: GeniusMenuDetailResp) {
        this.menuDetail = detail
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A null result is skipped so detailDes keeps its previous value; malformed JSON
                // throws and is only logged, with the raw description attached as a suppressed
                // exception.
                val des = Gson().fromJson(detail.description, GeniusMenuDetailDesResp::class.java)
                if (des != null) {
                    _detailDes.postValue(des)
                }
            } catch (e: Exception) {
                val exception = Exception("des = ${detail.description}")
                e.addSuppressed(exception)
                e.printStackTrace()
            }

            // Cover loading runs even when parsing failed, and is skipped when the detail has no
            // video URL.
            detail.videoDetailUrl?.let { url ->
                loadCover(url)
            }
        }
    }

    fun downloadMaterial(detail: GeniusMenuDetailResp) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // On failure coverFile is left unchanged and downloadFailed gets the exception.
                val file = repository.downloadMaterial(detail.material, CacheDirs.getTemplatesDir(getApplication()))
                _coverFile.postValue(file)
            } catch (e: Exception) {
                e.printStackTrace()
                _downloadFailed.postValue(e)
            }
        }
    }

    // Uses the cached cover file when present, otherwise downloads it.
    private fun loadCover(url: String) {
        // The task saves into the home directory under the name of the file from getVideoFile,
        // while the cache check looks only at that file itself.
        val getCacheDir = CacheDirs.getHomeDir(getApplication())
        val coverFile = CacheDirs.getVideoFile(getApplication(),url)
        if (coverFile.exists()) {
            _coverUri.postValue(Uri.fromFile(coverFile))
            return
        }
        // enqueue is asynchronous, so loadCover returns before the download ends and the result
        // arrives only through taskEnd.
        var task = DownloadTask.Builder(url, getCacheDir.absolutePath, coverFile.name).build()
        task.enqueue(object: DownloadListener2() {
            override fun taskStart(task: DownloadTask) {
                /*do nothing*/
            }

            // A URI is posted only when the task completed; otherwise any partial file is
            // removed, unless another task is still writing it.
            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
                val fileTemp = task.file
                if (fileTemp!= null && cause == EndCause.COMPLETED) {
                    _coverUri.postValue(Uri.fromFile(fileTemp))
                } else if (cause != EndCause.FILE_BUSY && cause != EndCause.SAME_TASK_BUSY) {
                    fileTemp?.delete()
                }
            }
        })
    }

}
