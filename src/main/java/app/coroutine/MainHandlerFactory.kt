/*
 * Builds a main-looper Handler that prefers asynchronous messages and wraps it as a coroutine
 * dispatcher once, when the object loads. API 28 and up use createAsync, API 16 to 27 try the
 * three-argument constructor, and anything else gets a plain Handler.
 */
package app.coroutine

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * ## Summary
 *
 * 创建Android主线程handler。
 *
 * 同时这玩意儿使用了反射，不一定所有设备都能用，所以加了 `runCatching` 来避免异常。
 */
internal object MainHandlerFactory {

    /**
     * Null whenever handler creation throws, so any user of this dispatcher must handle its
     * absence.
     */
    private val main =
        runCatching {
            createMainHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
        }
            .getOrNull()

    @VisibleForTesting
    internal fun createMainHandler(looper: Looper, async: Boolean): Handler {
        if (async && Build.VERSION.SDK_INT >= 16) {
            if (Build.VERSION.SDK_INT >= 28) {
                // Only NoSuchMethodException from the constructor lookup is caught below, so
                // failures here reach the runCatching around main.
                return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            }

            try {
                val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
                return constructor.newInstance(looper, null, true)
            } catch (ignored: NoSuchMethodException) {
            }
        }

        return Handler(looper)
    }

    /**
     * [Choreographer] 的单例
     */
    @Volatile
    private var choreographer: Choreographer? = null

}
