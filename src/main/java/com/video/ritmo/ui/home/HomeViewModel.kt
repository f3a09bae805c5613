/*
 * Loads home page category data from HomeRepository and publishes each emitted result to a private
 * LiveData. refreshData and requestHomeData follow the same path. Each collected result is posted.
 * On success, details is rebuilt from the contents of every category after the first. The result
 * is then passed to downloadVideo, which collects repository download tags on the IO dispatcher
 * and posts them to downloadLiveData.
 */
package com.video.ritmo.ui.home

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.home.HomeCategoryWrapped
import result.ApiResult
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.model.repository.HomeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class HomeViewModel(app: Application) : AndroidViewModel(app) {
    private val repository = HomeRepository()
    private val homeLiveData = MutableLiveData<ApiResult<List<HomeCategoryWrapped>>>()

    private val refreshLiveData = MutableLiveData<ApiResult<List<HomeCategoryWrapped>>>()

    private val downloadLiveData = MutableLiveData<HomeRepository.VideoDownloadTag>()

    /**
     * Flattened contents of every category except index 0, rebuilt on each successful result.
     */
    val details = ArrayList<GeniusMenuDetailResp>()

    override fun onCleared() {
        super.onCleared()
    }

    private fun downloadVideo(context: Context, result: ApiResult<List<HomeCategoryWrapped>>) {
        // The flow is collected on the IO dispatcher, off the main thread, so tags are delivered
        // with postValue.
        viewModelScope.launch(Dispatchers.IO) {
            repository.downloadVideo(context, result).collect { tag ->
                downloadLiveData.postValue(tag)
            }
        }
    }

    fun refreshData() {
        viewModelScope.launch {
            repository.queryHomePageData(false, false).collect { result ->

                refreshLiveData.postValue(result)

                if (result is ApiResult.Success) {

                    // Cleared before refilling so contents from earlier emissions don't pile up;
                    // for categories [A, B, C] details ends as B.contents followed by C.contents.
                    details.clear()
                    // 去掉第一项
                    val list = result.data.filterIndexed { i, _ -> i != 0 }
                    list.forEach {
                        details.addAll(it.contents)
                    }
                }

                // Runs for every emitted result, success or not, and each call launches a new
                // collecting coroutine.
                downloadVideo(getApplication(), result)
            }
        }
    }


    fun requestHomeData() {
        viewModelScope.launch {
            repository.queryHomePageData(false).collect { result ->

                homeLiveData.postValue(result)

                if (result is ApiResult.Success) {

                    details.clear()
                    // 去掉第一项
                    val list = result.data.filterIndexed { i, _ -> i != 0 }
                    list.forEach {
                        details.addAll(it.contents)
                    }
                }

                downloadVideo(getApplication(), result)
            }
        }
    }

}
