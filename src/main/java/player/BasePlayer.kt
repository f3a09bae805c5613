/*
 * Common base for player cores, keeping a released flag and a listener list that subclasses share.
 * Subclasses that override setAdapter, setDataSource or release must call super (enforced by
 * @CallSuper), or the flags here are never set and isReleased stays false.
 */
package player

import android.content.Context
import android.net.Uri
import androidx.annotation.CallSuper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 借助此类来提供不同播放器内核的统一接口
 */
abstract class BasePlayer<PlayerInstance>(protected val context: Context) : PlayerCore<PlayerInstance> {
    /**
     * Set by release and never cleared in this class. It is atomic so isReleased can be read from
     * any thread.
     */
    private val released = AtomicBoolean()
    private val configured = AtomicBoolean()
    /**
     * Copy-on-write, so subclasses can iterate it to dispatch events while other threads add or
     * remove listeners.
     */
    protected val listeners = CopyOnWriteArrayList<PlayerListener>()

    override fun isReleased(): Boolean {
        return released.get()
    }

    override fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }

    override fun addListener(listener: PlayerListener) {
        listeners.add(listener)
    }

    @CallSuper
    override fun setAdapter(adapter: PlayerAdapter<PlayerInstance>) {
        configured.set(true)
    }

    @CallSuper
    override fun setDataSource(context: Context, uri: Uri) {
        configured.set(true)
    }

    @CallSuper
    override fun release() {
        released.set(true)
    }
}
