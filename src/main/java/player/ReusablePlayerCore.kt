/*
 * Presents one PlayerCore that can be rebuilt in place. Every call is forwarded to the current
 * MainThreadCoreWrapper, while listeners, the data Uri, the looping flag and the position saved at
 * pause are remembered here. reconfigure releases the current wrapper, wraps
 * realPlayerCore.getCore() anew and replays that state, so callers keep the same object across
 * rebuilds. Volume, mute, speed, adapter and surfaces are only passed to the wrapper current at
 * the time.
 */
package player

import android.content.Context
import android.net.Uri
import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView
import app.media.logDebug
import com.video.media.player.core.MainThreadCoreWrapper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 可复用的播放器。
 */
class ReusablePlayerCore<PlayerInstance>(private val realPlayerCore: PlayerCore<PlayerInstance>) : PlayerCore<PlayerInstance> {
    /**
     * Own copy of the listeners so reconfigure can attach them to each new wrapper.
     */
    private val listeners = CopyOnWriteArrayList<PlayerListener>()
    /**
     * Replaced by reconfigure. Every forwarding method reads this field at call time.
     */
    private var wrapper = MainThreadCoreWrapper(realPlayerCore)
    private var dataUri: Uri? = null
    /**
     * A value of -1 means no saved position. Pause sets it and a new data source clears it.
     */
    private var seekPosition = -1L
    /**
     * Kept only so reconfigure can reapply it. It changes only through setLooping.
     */
    private var looping = false

    override fun isReleased(): Boolean {
        return wrapper.isReleased()
    }

    override fun getDuration(): Long {
        return wrapper.getDuration()
    }

    override fun getCurrentPosition(): Long {
        return wrapper.getCurrentPosition()
    }

    override fun isPlaying(): Boolean {
        return wrapper.isPlaying()
    }

    override fun addListener(listener: PlayerListener) {
        listeners.add(listener)
        wrapper.addListener(listener)
    }

    override fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
        wrapper.removeListener(listener)
    }

    override fun setSurfaceView(surfaceView: SurfaceView) {
        wrapper.setSurfaceView(surfaceView)
    }

    override fun setTextureView(textureView: TextureView) {
        wrapper.setTextureView(textureView)
    }

    override fun setSurface(surface: Surface) {
        // A released core is skipped here, while the other setters forward regardless.
        if (isReleased()) return
        wrapper.setSurface(surface)
    }

    override fun setAdapter(adapter: PlayerAdapter<PlayerInstance>) {
        wrapper.setAdapter(adapter)
    }

    override fun getPlayer(): PlayerInstance {
        return wrapper.getPlayer()
    }

    override fun getCore(): PlayerCore<PlayerInstance> {
        return wrapper.getCore()
    }

    override fun setVolume(volume: Float) {
        wrapper.setVolume(volume)
    }

    override fun setMuted(isMuted: Boolean) {
        wrapper.setMuted(isMuted)
    }

    override fun setDataSource(context: Context, uri: Uri) {
        // Remembered so reconfigure can load the same source into the new wrapper.
        dataUri = uri
        // A new source discards the previous source's pause position, so reconfigure will not seek
        // the new media there.
        seekPosition = -1L
        wrapper.setDataSource(context, uri)
    }

    /**
     * 重新创建内核，并恢复监听、循环、数据源和暂停时的播放位置
     */
    fun reconfigure(context: Context) {
        // Releases the old wrapper only if it is not already released.
        if (!wrapper.isReleased()) wrapper.release()
        // Wraps whatever realPlayerCore.getCore() returns now, not the previous wrapper.
        wrapper = MainThreadCoreWrapper(realPlayerCore.getCore())
        listeners.forEach {
            wrapper.addListener(it)
        }
        // Only true is replayed. When the flag is false, no setLooping call is made.
        if (looping) wrapper.setLooping(looping)
        dataUri?.let { wrapper.setDataSource(context, it) }
        // The saved position comes from the last pause of the current source, not the last seekTo.
        val seekPosition = this.seekPosition
        // For example, a pause at 4200 stores 4200, and after reconfigure the new wrapper gets
        // setDataSource then seekTo(4200). With -1 no seek is made, while 0 still seeks.
        if (seekPosition >= 0) wrapper.seekTo(seekPosition)
        logDebug(this, "ReusablePlayerCore", "configure player done")
    }

    override fun seekTo(position: Long) {
        wrapper.seekTo(position)
    }

    override fun setLooping(looping: Boolean) {
        this.looping = looping
        wrapper.setLooping(looping)
    }

    override fun setPlaybackSpeed(speed: Float) {
        wrapper.setPlaybackSpeed(speed)
    }

    override fun pause() {
        wrapper.pause()
        // The position is read right after asking the wrapper to pause, and this is the value
        // reconfigure seeks to.
        seekPosition = wrapper.getCurrentPosition()
    }

    override fun release() {
        // Releases only the current wrapper. The remembered state stays, so reconfigure can still
        // rebuild afterwards.
        wrapper.release()
    }
}
