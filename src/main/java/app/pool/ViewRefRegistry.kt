/*
 * Process-wide list of weak references to players; clearViews only empties the list and leaves the
 * players themselves untouched.
 */
package app.pool

import player.PlayerCore
import java.lang.ref.WeakReference
import java.util.LinkedList

/**
 * 全局 View 引用注册中心
 */
object ViewRefRegistry {
    val viewRefs = LinkedList<WeakReference<PlayerCore<*>>>()

    /**
     * 清理所有弱引用
     */
    fun clearViews() {
        viewRefs.clear()
    }
}
