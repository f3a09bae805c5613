/*
 * Shows one video card and plays its downloaded video when the file is available. bind sets the
 * caption and cover, then plays a file already in viewModel.downloadedFiles or asks the view model
 * to download it. While the card is attached to the window, the holder observes downloadedFiles,
 * and onChanged plays the file once its URL appears. playVideo compares resource keys so the same
 * item is not loaded twice. reset, called on recycle, clears the bound state and pauses the
 * player.
 */
package com.video.ritmo.ui.home.category

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.video.ritmo.R
import com.video.ritmo.base.utils.setOnSafeClickListener
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.home.HomeViewModel2
import app.frame.PlaybackListener
import app.media.ClickUtils as ActivityUtils
import app.media.logDebug
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * 根据关键词，来维护状态
 */
class HomeVideoItemViewHolder(
    private val rootView: HomeCategorySubVideoView,
    private val viewModel: HomeViewModel2
) : RecyclerView.ViewHolder(rootView), Observer<ConcurrentHashMap<String, File>> {

    private val coverVideoView: PlaybackListener = rootView.getCoverVideoView()
    /**
     * mediaUrl is the lookup key into downloadedFiles; a null value makes onChanged and playVideo
     * do nothing.
     */
    private var mediaUrl: String? = null
    private var item: GeniusMenuDetailResp? = null
    /**
     * Key of the last video handed to the player; it is set only in playVideo.
     */
    private var resourceKey: String? = null
    private var listener: HomeCategorySubListAdapter.OnItemClickListener? = null

    init {
        // The context must resolve to an activity that is a LifecycleOwner, or the cast throws.
        // The observer is registered only while this holder's view is attached to the window.
        val activity = ActivityUtils.findActivity(itemView.context) as LifecycleOwner
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                viewModel.downloadedFiles.observe(activity, this@HomeVideoItemViewHolder)
            }

            override fun onViewDetachedFromWindow(v: View) {
                viewModel.downloadedFiles.removeObserver(this@HomeVideoItemViewHolder)
            }
        })
        // The item is read when the click happens, so clicks after reset, when the item is null,
        // are ignored.
        rootView.setOnSafeClickListener {
            this.item?.let { listener?.onItemClick(bindingAdapterPosition, it) }
        }
        logDebug(this, "HomeVideoItemViewHolder", "create view holder")
    }

    fun bind(
        data: GeniusMenuDetailResp, listener: HomeCategorySubListAdapter.OnItemClickListener
    ) {
        // Clearing the last seen file lets onChanged play the file for the new item even if the
        // same File object arrives again.
        videoFile = null
        this.listener = listener
        item = data
        mediaUrl = data.videoUrl
        val mediaUrl = this.mediaUrl
        val resourceKey = "${data.author}_${data.hashCode()}"
        val isGif = mediaUrl != null && mediaUrl.endsWith("gif")
        //title
        rootView.getTitle().text = data.author
        //绑定封面和tag
        val previewUrl = getPreviewUrl(data)
        // The cover receives the placeholder drawable, the preview from getPreviewUrl, and this
        // item's key, formed as author_hashCode.
        coverVideoView.onEvent(R.drawable.ic_resource_place_holder, previewUrl, resourceKey)
        // GIF and empty URLs are neither looked up nor downloaded; for them the preview alone
        // stands.
        if (!mediaUrl.isNullOrEmpty() && !isGif) {
            viewModel.downloadedFiles.value?.get(mediaUrl).let {
                if (null != it) {
                    playVideo(it, false)
                } else {
                    viewModel.requestDownload(mediaUrl)
                }
            }
        }
    }

    override fun onChanged(t: ConcurrentHashMap<String, File>) {
        // Repeated emissions of the same file return early. A null file clears videoFile but does
        // not stop playback.
        val mediaUrl = mediaUrl ?: return
        val video = t[mediaUrl]
        if (videoFile == video) {
            return
        }
        videoFile = video
        if (video != null) {
            playVideo(video, true)
        }
    }

    /**
     * 获取预览图，是gif，就返回视频地址，没有视频地址或是mp3，就返回效果图，其他返回null
     */
    fun getPreviewUrl(resource: GeniusMenuDetailResp): Any? {
        val videoUrl = resource.videoUrl
        if (videoUrl != null && videoUrl.endsWith("gif")) {
            return videoUrl
        }
        if ((videoUrl.isNullOrEmpty()) && resource.effectImage.isNotEmpty()) {
            return resource.effectImage
        }
        if (videoUrl != null && videoUrl.endsWith("mp3")) {
            return resource.effectImage
        }
        return null
    }

    private var videoFile: File? = null

    fun playVideo(video: File, restart: Boolean) {
        val mediaUrl = mediaUrl ?: return
        val isGif = mediaUrl.endsWith("gif")
        if (isGif) {
            coverVideoView.onProgress(R.drawable.ic_resource_place_holder)
        } else {
            // For the same item, the key matches the one stored at the last load. In that case
            // only onPlayingChanged(false) is sent. A new key loads the file path and then sends
            // onPlayingChanged(true).
            val resourceKey = "${item?.author}_${item?.hashCode()}"
            if (resourceKey == this.resourceKey) {
                coverVideoView.onPlayingChanged(false)
            } else {
                this.resourceKey = resourceKey
                coverVideoView.onMessage(video.absolutePath, resourceKey)
                coverVideoView.onPlayingChanged(true)
            }
        }
    }

    /**
     * Every field bind and playVideo rely on is cleared, so a new bind starts fresh.
     */
    fun reset() {
        mediaUrl = null
        item = null
        resourceKey = null
        videoFile = null
        coverVideoView.pause()
    }

}
