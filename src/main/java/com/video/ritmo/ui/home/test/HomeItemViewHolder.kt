/*
 * Shows one template item's video preview. bind records the item, asks the view model to download
 * its video, resets the frame to a placeholder and checks the shared downloadedFiles map at once.
 * While its view is attached, the holder also observes that map, so a download that finishes later
 * triggers onChanged, which looks up the current URL and hands the file to renderFile. renderedUrl
 * stops repeated map updates from restarting the same video.
 */
package com.video.ritmo.ui.home.test

import android.view.View
import androidx.core.view.ViewCompat
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.media.ClickUtils as ActivityUtils
import app.media.logDebug
import com.video.media.frame.FrameImageView
import com.video.ritmo.R
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.home.HomeViewModel2
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class HomeItemViewHolder(itemView: View, private val viewModel: HomeViewModel2):
    RecyclerView.ViewHolder(itemView), Observer<ConcurrentHashMap<String, File>> {

    private val frameView: FrameImageView = ViewCompat.requireViewById(itemView, R.id.frame_image)
    private val authorView: TextView = ViewCompat.requireViewById(itemView, R.id.tv_author)

    private var item: GeniusMenuDetailResp? = null
    private var videoUrl:String? = null
    /**
     * URL whose file is loaded into frameView; cleared on every bind so a recycled holder renders
     * its new item.
     */
    private var renderedUrl:String? = null

    init {
        // Observation is tied to the host activity while this holder's view is attached. The cast
        // fails unless the found activity is a LifecycleOwner.
        val activity = ActivityUtils.findActivity(itemView.context) as LifecycleOwner
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                viewModel.downloadedFiles.observe(activity, this@HomeItemViewHolder)
            }

            override fun onViewDetachedFromWindow(v: View) {
                viewModel.downloadedFiles.removeObserver(this@HomeItemViewHolder)
            }
        })
    }

    fun bind(item: GeniusMenuDetailResp) {
        this@HomeItemViewHolder.item = item
        authorView.text = item.author
        videoUrl = item.videoUrl
        videoUrl?.let {
            viewModel.requestDownload(it)
        }
        frameView.onEvent(R.drawable.ic_resource_place_holder,null,item.author)
        renderedUrl = null
        // downloadedFiles must already hold a map before any bind, or the !! throws.
        onChanged(viewModel.downloadedFiles.value!!)
    }

    override fun onChanged(t: ConcurrentHashMap<String, File>) {
        // Items without a video URL never render beyond the placeholder.
        val url = videoUrl ?: return
        val file = t[url]
        if (file == null) {
            logDebug(this,"FrameImageView", "return not complete")
            return
        }
        renderFile(file)
    }

    // GIF entries only show the placeholder; an already rendered video is not reloaded.
    private fun renderFile(file: File) {
        val url = videoUrl ?: return
        if (url.endsWith("gif")) {
            frameView.setImageResource(R.drawable.ic_resource_place_holder)
            return
        }
        // When this URL is already rendered, a later map update only calls onPlayingChanged(false)
        // instead of loading the file again.
        if (videoUrl == renderedUrl) {
            frameView.onPlayingChanged(false)
            return
        }
        renderedUrl = videoUrl
        frameView.onMessage(file.absolutePath,item?.author)
        frameView.onPlayingChanged(true)
        logDebug(this,"FrameImageView", "render start:${item?.author}")
    }

}
