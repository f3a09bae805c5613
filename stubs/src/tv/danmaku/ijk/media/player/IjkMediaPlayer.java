/*
 * Stand-in for ijkplayer's IjkMediaPlayer. There is no native decoder here: the player keeps its
 * settings, and prepareAsync reports MEDIA_ERROR_UNKNOWN to the error listener on the main looper,
 * the way the real player reports a source it cannot open.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private Uri dataSource;
    private Surface surface;
    private boolean looping;
    private boolean playing;
    private boolean released;
    private long position;

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setDataSource(Context context, Uri uri) {
        if (released) throw new IllegalStateException("released");
        dataSource = uri;
    }

    public void prepareAsync() {
        if (released) throw new IllegalStateException("released");
        handler.post(() -> {
            if (released || onErrorListener == null) return;
            if (!onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0) && onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
        });
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Ignores both volumes; ijkplayer applies them to its audio output.
     */
    public void setVolume(float left, float right) {
    }

    public void start() {
        if (released) throw new IllegalStateException("released");
        // Only flips the flag: nothing plays and the position never advances, unlike ijkplayer.
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void seekTo(long msec) {
        // Just records the time, which getCurrentPosition then returns unchanged; no seek
        // completes.
        position = msec;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        // Always zero, where ijkplayer gives the media's length once prepared.
        return 0;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void release() {
        released = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }
}
