/*
 * Loads home-page categories from the network as a Flow and downloads their videos into a cache
 * folder. queryHomePageData can first emit placeholder categories. It then fetches the menus and
 * fetches each menu's details, filling per-category detail lists in place. downloadVideo takes a
 * successful result from that flow and queues a download for each video that is not yet present.
 * Through a callbackFlow, it emits one VideoDownloadTag per completed download.
 */
package com.video.ritmo.model.repository

import android.content.Context
import android.util.Log
import app.support.CacheDirs
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2
import com.video.ritmo.libhttp.http.HttpClient
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenusResp
import com.video.ritmo.libhttp.wrapper.safeApiCall
import app.home.HomeCategoryWrapped
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow
import result.ApiResult

class HomeRepository {

    /**
     * returnStep chooses between emitting after every step and emitting once at the end, while
     * useCache only controls the placeholder emit. Every emit after the menu fetch carries the
     * same list, so collectors see it keep changing.
     */
    fun queryHomePageData(returnStep: Boolean = true, useCache: Boolean = true): Flow<ApiResult<List<HomeCategoryWrapped>>> = flow {
        // Placeholder data shown before the network result arrives
        val wrappedMenus = buildMenuList()

        if (useCache) {
            emit(ApiResult.Success(wrappedMenus))
        }

        val networkMenusResult = safeApiCall {
            HttpClient.apiService.fetchGeniusMenus()
        }
        if (networkMenusResult is ApiResult.Success) {
            wrappedMenus.clear()
            val menus = networkMenusResult.data
            // This wraps wrappedMenus itself rather than a copy, so each later emit of returnFlag
            // sends the same mutable list.
            val returnFlag = ApiResult.Success(wrappedMenus)

            val allMenuDetailList = ArrayList<ArrayList<GeniusMenuDetailResp>>()
            menus.forEach {
                val menuDetails = ArrayList<GeniusMenuDetailResp>()
                // The same list object is passed into the category and kept here, so details
                // appended later through allMenuDetailList go into the list each category was
                // built with.
                allMenuDetailList += menuDetails
                wrappedMenus += HomeCategoryWrapped(it, menuDetails)
            }

            if (returnStep) {
                emit(returnFlag)
            }

            val iterator = wrappedMenus.iterator()
            // allMenuDetailList never shrinks, so index must advance for removed items too. With
            // menus A, B, C and B hidden, C still reads slot 2.
            var index = 0
            while (iterator.hasNext()) {
                val item = iterator.next()

                // A first channel of 0 hides the menu; no channel counts as 1
                val firstChannel = item.category.channels?.let {
                    it.firstOrNull()
                } ?: 1

                if (firstChannel == 0) {
                    iterator.remove()
                    index++
                    continue
                }

                val networkMenuDetailsResult = safeApiCall {
                    HttpClient.apiService.fetchGeniusMenuDetail(item.category.id, 1, Int.MAX_VALUE)
                }
                if (networkMenuDetailsResult is ApiResult.Success) {
                    val details = allMenuDetailList[index]
                    // Keeps a detail when its channels are null or empty or when its first channel
                    // is not 0.
                    details += networkMenuDetailsResult.data.content.filter {
                        it.channels.isNullOrEmpty() || (it.channels?.firstOrNull() ?: 1).let { channel ->
                            channel == 0
                        }.not()
                    }

                } else {
                    // A failed detail fetch drops the whole category from the emitted list.
                    iterator.remove()
                }
                if (returnStep) {
                    emit(returnFlag)
                }
                index++
            }

            if (!returnStep) {
                emit(returnFlag)
            }

        } else {
            // A failed menu fetch emits only when the result is ApiResult.Error. Any other
            // non-success result ends the flow with nothing new.
            if (networkMenusResult is ApiResult.Error) {
                emit(networkMenusResult)
            }
        }
    }

    /**
     * Reports completed downloads to the flow. The task tags at tagKey1 and tagKey2 are read as
     * the category and content ids and must be Long values.
     */
    private class DownloadTaskListener(
        private val producer: ProducerScope<VideoDownloadTag>,
        private val tagKey1: Int,
        private val tagKey2: Int,
        tagKey3: Int,
        tagKey4: Int,
        context: Context
    ): DownloadListener2() {
        override fun taskStart(task: DownloadTask) {
            Log.i(TAG, "taskStart: ${task.url}")
        }

        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
            Log.i(TAG, "taskEnd: ${task.url}")
            // Tasks that end for any other cause send nothing.
            if (cause == EndCause.COMPLETED) {
                val categoryID = task.getTag(tagKey1) as Long
                val contentID = task.getTag(tagKey2) as Long
                producer.trySend(VideoDownloadTag(categoryID, contentID))
            }
        }
    }

    fun downloadVideo(context: Context, homeMenuResult: ApiResult<out List<HomeCategoryWrapped>>): Flow<VideoDownloadTag> = callbackFlow {
        if (homeMenuResult is ApiResult.Success) {
            val runnerDir = CacheDirs.getHomeDir(context)
            if (!runnerDir.exists()) {
                runnerDir.mkdir()
            }

            // Tasks bound to this queue set take runnerDir as their parent directory.
            val runBuilder = DownloadContext.QueueSet().setParentPathFile(runnerDir).commit()
            homeMenuResult.data.forEach { categoryWrapped ->
                categoryWrapped.contents.forEach { content ->
                    val videoUrl = content.videoUrl
                    if (videoUrl == null) return@forEach

                    val videoFile = CacheDirs.getVideoFile(context, videoUrl)
                    val runTaskStatus = StatusUtil.getStatus(videoUrl, runnerDir.absolutePath, videoFile.name)

                    // A video is queued only if its file is missing and okdownload has no status
                    // recorded for it.
                    if (!videoFile.exists() && runTaskStatus == StatusUtil.Status.UNKNOWN) {
                        runBuilder.bind(DownloadTask.Builder(videoUrl, runnerDir.absolutePath, videoFile.name))
                            .addTag(0, categoryWrapped.category.id)
                            .addTag(1, content.id)
                            .addTag(2, content.width)
                            .addTag(3, content.height)
                    }
                }
            }

            // Keys 0 and 1 match the tag keys set above for the category and content ids.
            runBuilder.build().startOnParallel(DownloadTaskListener(this, 0, 1, 2, 3, context))
        } else {
            // A non-success result closes the channel at once, so the flow completes without
            // emitting.
            close()
        }

        // The flow stays open until it is closed or its collector cancels, even after all
        // downloads end.
        awaitClose { }
    }

    /**
     * Builds a placeholder list with a banner entry and three empty-named categories, each holding
     * three details with fixed width and height values.
     */
    private fun buildMenuList(): ArrayList<HomeCategoryWrapped> {
        val result = ArrayList<HomeCategoryWrapped>()
        result.add(
            HomeCategoryWrapped(
                GeniusMenusResp(name = "Homepage_Banner"),
                listOf(GeniusMenuDetailResp())
            )
        )
        for (i in 1..3) {
            result += HomeCategoryWrapped(
                GeniusMenusResp(),
                listOf(
                    GeniusMenuDetailResp(height = 4, width = 3),
                    GeniusMenuDetailResp(height = 1, width = 1),
                    GeniusMenuDetailResp(height = 19, width = 9)
                )
            )
        }

        return result
    }

    data class VideoDownloadTag(val categoryId: Long, val contentId: Long)

    companion object {
        private const val TAG = "HomeRepository"
    }
}
