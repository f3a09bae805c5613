/*
 * Adapts an ExoPlayer to the BasePlayer contract. Surface, volume, looping and speed calls pass
 * straight to the player, and ExoPlayer state, error, size and frame events go out to every entry
 * in listeners. Loading a URI only prepares the player; playback starts once setMuted sets
 * playWhenReady. With delayedSeekEnabled, seekTo and the STATE_READY handler share seekSettled,
 * pendingSeekPosition and lastSeekTime, so a burst of seeks issues one at a time and ends on the
 * last requested position.
 */
package app.media3

import android.content.Context
import android.net.Uri
import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView
import app.media.logDebug
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoSize
import kotlin.math.abs
import player.BasePlayer
import player.PlayerAdapter
import player.PlayerCore

class ExoPlayerCore(context: Context) : BasePlayer<ExoPlayer>(context){

    /**
     * init runs after this initializer, so setupListeners always finds a built player.
     */
    private val player:ExoPlayer = ExoPlayer.Builder(context).run {
        build()
    }

    override fun getPlayer(): ExoPlayer = player

    /**
     * Returns a fresh core on the same context, not this instance, so each call builds a new
     * ExoPlayer.
     */
    override fun getCore(): PlayerCore<ExoPlayer> = ExoPlayerCore(context)

    init {
        setupListeners()
    }

    override fun setSurfaceView(surfaceView: SurfaceView) {
        player.setVideoSurfaceView(surfaceView)
    }

    override fun setVolume(volume: Float) {
        player.volume = volume
    }

    override fun setTextureView(textureView: TextureView) {
        player.setVideoTextureView(textureView)
    }

    override fun getDuration(): Long {
        return player.duration
    }

    override fun pause() {
        try {
            player.playWhenReady = false
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun isPlaying(): Boolean {
        return try {
            player.isPlaying
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The adapter receives the player before prepare is called on it.
     */
    override fun setAdapter(adapter: PlayerAdapter<ExoPlayer>) {
        super.setAdapter(adapter)
        adapter.onPlayerAvailable(player)
        player.prepare()
    }

    override fun getCurrentPosition(): Long {
        return player.currentPosition
    }

    override fun setSurface(surface: Surface) {
        player.setVideoSurface(surface)
    }

    /**
     * Starts or resumes playback. A restart, or a player already in STATE_ENDED, first rewinds to
     * 0 so playback does not stay stuck at the end.
     */
    override fun setMuted(restart: Boolean) {
        try {
            if (restart || player.playbackState == Player.STATE_ENDED) {
                player.seekTo(0)
            }
            player.playWhenReady = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the current item with one built from uri; nothing plays until setMuted.
     */
    override fun setDataSource(context: Context, uri: Uri) {
        super.setDataSource(context, uri)
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
    }

    override fun release() {
        super.release()
        try {
            player.stop()
            player.release()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }



    /**
     * False from the moment a seek is issued until a STATE_READY finds the position within 30 ms
     * of the newest request.
     */
    private var seekSettled = true

    var lastCallTime = 0L

    /**
     * The 1500 ms throttle is measured from here; it is set on the first call, on forced seeks,
     * and on each STATE_READY while unsettled.
     */
    var lastSeekTime = 0L

    /**
     * Newest position requested while a seek is in flight; -1 means none.
     */
    var pendingSeekPosition: Long = -1

    /**
     * When false, seekTo goes straight to the player and STATE_READY skips the settle logic.
     */
    var delayedSeekEnabled = true
    override fun seekTo(position: Long) {
        if (!delayedSeekEnabled) {
            player.seekTo(position)
            return
        }
        val now = System.currentTimeMillis()
        lastCallTime = now
        if (lastSeekTime == 0L) {
            lastSeekTime = lastCallTime
        }
        // Example: seekTo(1000) while settled seeks at once. seekTo(2000) 200 ms later only stores
        // 2000. The next STATE_READY sees about 1000, which is 1000 ms off, and seeks to 2000. The
        // READY after that finds the position within 30 ms and settles.
        if (!seekSettled) {
            pendingSeekPosition = position
            // If no READY has come for 1500 ms, the newest position is sought anyway, so a long
            // drag still moves the player.
            if (lastCallTime - lastSeekTime > 1500L) {
                lastSeekTime = lastCallTime
                player.seekTo(position)
                logDebug(this,TAG,"seek is delay:$position")
            }
            return
        }else{
            pendingSeekPosition = -1
            seekSettled = false
            player.seekTo(position)
            return
        }
    }

    override fun setLooping(looping: Boolean) {
        if (looping) {
            player.repeatMode = Player.REPEAT_MODE_ALL
        } else {
            player.repeatMode = Player.REPEAT_MODE_OFF
        }
    }

    override fun setPlaybackSpeed(speed: Float) {
        player.setPlaybackSpeed(speed)
    }

    private fun setupListeners() {

        // Runs for each video frame about to render and passes its presentation time in
        // microseconds, not the milliseconds that getCurrentPosition returns.
        player.setVideoFrameMetadataListener { presentationTimeUs, releaseTimeNs, format, mediaFormat ->
            listeners.forEach {
                it.onPositionChanged(presentationTimeUs)
            }
        }

        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {

                when(playbackState){
                    // READY is reached after prepare and again after each seek or rebuffer, so
                    // onPrepared fires repeatedly; the pending seek is also chased from here.
                    Player.STATE_READY->{
                        listeners.forEach {
                            it.onPrepared()
                        }
                        if(!delayedSeekEnabled) return
                        if (!seekSettled) {
                            lastSeekTime = System.currentTimeMillis()

                            if (pendingSeekPosition < 0) {
                                seekSettled = true
                                return
                            }

                            val currentPosition = player.currentPosition
                            val timeDiff = abs(currentPosition - pendingSeekPosition)

                            // Seek again while the player is not yet close to the latest requested position
                            if (timeDiff > 30) {
                                player.seekTo(pendingSeekPosition)
                            } else if (pendingSeekPosition >= 0) {
                                pendingSeekPosition = -1
                                seekSettled = true
                            } else {
                                seekSettled = true
                            }
                        }
                    }
                    Player.STATE_ENDED->{
                        listeners.forEach {
                            it.onCompletion()
                        }
                    }
                }
            }
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                listeners.forEach {
                    it.onPlayingChanged(isPlaying)
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                listeners.forEach {
                    it.onError(error)
                }
            }

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                listeners.forEach {
                    it.onVideoSizeChanged(videoSize.width,videoSize.height)
                }
            }

            override fun onRenderedFirstFrame() {
                listeners.forEach {
                    it.onRenderedFirstFrame()
                }
            }
        })
    }

    companion object{
        const val TAG="ExoPlayer"
    }
}
