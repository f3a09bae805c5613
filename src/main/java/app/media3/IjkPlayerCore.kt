/*
 * Adapts an IjkMediaPlayer to the BasePlayer contract and forwards completion, size, first-frame,
 * error and prepared callbacks to every entry in listeners. Preparation is asynchronous, so play
 * requests are recorded in playWhenReady. player.start runs only when the player is prepared,
 * playback is wanted and, if a SurfaceView or TextureView was given, a surface exists. Whichever
 * of onPrepared, setSurface or setMuted completes that set last starts playback.
 */
package app.media3

import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.TextureView
import player.BasePlayer
import player.PlayerAdapter
import player.PlayerCore
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class IjkPlayerCore(context: Context) : BasePlayer<IjkMediaPlayer>(context) {
    private val player: IjkMediaPlayer =IjkMediaPlayer().also {
        it.setOnCompletionListener {
            listeners.forEach {
                it.onCompletion()
            }
        }
        it.setOnVideoSizeChangedListener { mp, width, height, sarNum, sarDen ->
            listeners.forEach {
                it.onVideoSizeChanged(width,height)
            }
        }
        // Only the video-rendering-start code is forwarded; other info codes are ignored.
        it.setOnInfoListener{mp,what,extra->
            if (IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                listeners.forEach {
                    it.onRenderedFirstFrame()
                }
            }
            false
        }
        it.setOnErrorListener {mp,what,extra->
            listeners.forEach {
                it.onError(Exception("IjkMediaPlayer error what=$what extra=$extra"))
            }
            false
        }
        // Replays a play request made before preparation finished.
        it.setOnPreparedListener {
            prepared = true
            if (playWhenReady) setMuted(false)
            listeners.forEach {
                it.onPrepared()
            }
        }
    }

    /**
     * Set by onPrepared and cleared by release; while it is false, pause, seekTo and setMuted do
     * not touch the player.
     */
    var prepared = false

    /**
     * Latest play or pause intent, kept even before preparation so onPrepared and setSurface can
     * act on it.
     */
    var playWhenReady=false

    /**
     * Becomes true once a SurfaceView or TextureView is attached; from then on setMuted waits for
     * a surface.
     */
    var surfaceRequired=false

    override fun getPlayer(): IjkMediaPlayer = player

    override fun getCore(): PlayerCore<IjkMediaPlayer> = IjkPlayerCore(context)

    private var surface:Surface?=null

    override fun setSurfaceView(surfaceView: SurfaceView) {
        surfaceRequired=true
        surfaceView.holder.addCallback(object:SurfaceHolder.Callback{
            override fun surfaceCreated(holder: SurfaceHolder) {
                setSurface(holder.surface)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            // Only the field is cleared, so setMuted waits again for a new surface.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                surface=null
            }
        })
    }

    override fun setVolume(volume: Float) {
        try {
            player.setVolume(volume,volume)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun setTextureView(textureView: TextureView) {
        surfaceRequired=true
        textureView.surfaceTextureListener=object:TextureView.SurfaceTextureListener{
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                setSurface(Surface(surface))
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

            }

            // Returning true lets the TextureView release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }
        }
    }

    override fun getDuration(): Long {
        return player.duration
    }

    /**
     * Recording false first means a later onPrepared will not start playback.
     */
    override fun pause() {
        playWhenReady = false
        if(!prepared) return
        try {
            player.pause()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun isPlaying(): Boolean {
        return try {
            player.isPlaying
        }catch (e:Exception){
            e.printStackTrace()
            false
        }
    }

    override fun setAdapter(adapter: PlayerAdapter<IjkMediaPlayer>) {
        super.setAdapter(adapter)
        adapter.onPlayerAvailable(player)
        player.prepareAsync()
    }

    override fun getCurrentPosition(): Long {
        return player.currentPosition
    }

    /**
     * The surface is stored even after release so the setMuted gate sees it. If playback was only
     * waiting on a surface, it starts here.
     */
    override fun setSurface(surface: Surface) {
        this.surface=surface
        if(!isReleased()){
            player.setSurface(surface)
        }
        if(prepared&& playWhenReady){
            setMuted(false)
        }
    }


    /**
     * Example: called before onPrepared, this only sets playWhenReady; onPrepared later calls
     * setMuted(false), which starts the player. A restart seeks to 0 after start.
     */
    override fun setMuted(restart: Boolean) {
        playWhenReady=true
        if(!prepared) return
        if(surfaceRequired && surface == null) return
        try {
            player.start()
            if(restart){
                player.seekTo(0)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun setDataSource(context: Context, uri: Uri) {
        super.setDataSource(context, uri)
        try {
            player.setDataSource(context,uri)
            player.prepareAsync()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun release() {
        super.release()
        prepared=false
        try {
            player.release()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    /**
     * Seeks before preparation are dropped, not queued.
     */
    override fun seekTo(position: Long) {
        if(!prepared) return
        try {
            player.seekTo(position)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }



    override fun setLooping(looping: Boolean) {
        player.isLooping=looping
    }

    override fun setPlaybackSpeed(speed: Float) {
        // Speed changes are only logged; the player's speed is left unchanged.
        Log.e("MediaPlayerCore","not supported")
    }
}
