/*
 * Plays a GIF file, center-cropped, from the path received in onMessage. The path is only stored
 * there; decoding starts on a playing change or when the view is attached to a window. pause
 * clears the path, so later calls do nothing until a new onMessage.
 */
package com.video.media.frame

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import app.frame.PlaybackListener
import pl.droidsonroids.gif.GifTextureView
import pl.droidsonroids.gif.InputSource

class GifRenderTextureView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : GifTextureView(context, attrs), PlaybackListener {
    var videoPath: String? = null

    init {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun getView(): View {
        return this
    }

    override fun onEvent(resId: Int, source: Any?, resourceTag: String) {}

    /**
     * The playing value is not read; any change loads the stored file.
     */
    override fun onPlayingChanged(playing: Boolean) {
        videoPath?.let {
            setInputSource(InputSource.FileSource(it))
        }
    }

    override fun onProgress(resId: Int) {}

    override fun onMessage(videoPath: String, resourceTag: String?) {
        this.videoPath = videoPath
    }

    override fun pause() {
        videoPath = null;
    }

    /**
     * Reloads the stored file when the view is attached to a window again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        videoPath?.let {
            setInputSource(InputSource.FileSource(it))
        }
    }
}
