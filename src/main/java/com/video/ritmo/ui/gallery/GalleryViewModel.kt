/*
 * Holds the gallery's shared state: the media list loaded from the device and the selected album
 * index, both exposed read-only as LiveData. loadMedia turns the menu function into a media query
 * and pushes each list the scanner emits into the media list.
 */
package com.video.ritmo.ui.gallery

import album.model.AlbumData
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tortetix.gallery.lib.scanner.MediaScanner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mediaquery.MediaQueryBuilder

class GalleryViewModel(app: Application) : AndroidViewModel(app) {
    private val selectedIndex = MutableLiveData<Int>()
    val selectedIndexLiveData: LiveData<Int> = selectedIndex

    private val mediaList = MutableLiveData<List<AlbumData>>()
    val mediaListLiveData: LiveData<List<AlbumData>> = mediaList

    var intentData: GalleryIntentDataWrapper? = null

    /**
     * postValue makes this callable from any thread, and observers receive the value later on the
     * main thread.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex.postValue(index)
    }

    fun loadMedia(data: GalleryIntentDataWrapper) {
        // Only "CartoonVideo" maps to 1, the four listed face and cartoon functions map to 16, and
        // anything else maps to 17. For example, "FaceVideo2" gives 16 with pending items
        // included, while "CartoonVideo" gives 1 with them excluded. GIFs are filtered out by mime
        // type in every case.
        val requestType = when (data.detailResp.function) {
            "CartoonVideo" -> 1
            "FaceVideo" -> 16
            "Cartoon" -> 16
            "FaceVideo2" -> 16
            "FaceFake" -> 16
            else -> 17
        }
        val mediaQueryConfig = MediaQueryBuilder.Builder()
            .withMediaTypes(requestType)
            .withPending(data.detailResp.function != "CartoonVideo")
            .withFilter(MediaQueryBuilder.Filter().withSelection("mime_type != 'image/gif'"))
            .build()

        // Collection runs on the IO dispatcher and is cancelled along with the view model's scope.
        // Each emitted list replaces the previous value.
        viewModelScope.launch(Dispatchers.IO) {
            MediaScanner().request(getApplication(), mediaQueryConfig)
                .collect {
                    mediaList.postValue(it)
                }
        }
    }
}
