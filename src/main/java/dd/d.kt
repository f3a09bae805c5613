package dd

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/**
 * Enqueued on q once its referent is collected.
 */
internal class d<T>(value: T?, q: ReferenceQueue<T>) :
    WeakReference<T>(value, q) {
    // Hash of the referent, kept after it is collected
    val a = value?.hashCode() ?: 0
}
