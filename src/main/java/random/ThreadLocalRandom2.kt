package random

import java.util.Random

/**
 * Random whose implementation is supplied by [implStorage]
 */
internal class ThreadLocalRandom2 : DelegatingRandom() {
    private val implStorage = ImplStorage()

    /**
     * This looks up the implementation on every call and never caches it here.
     */
    override fun getImpl(): Random = implStorage.get()
}
