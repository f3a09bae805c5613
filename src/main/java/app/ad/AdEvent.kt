/*
 * Carries an ad state code with an optional payload; only loaded events record the current time.
 */
package app.ad

class AdEvent(val type: Int, val data: Any? = null, val timestamp: Long = 0) {

    companion object {
        fun createIdle(): AdEvent = AdEvent(0)

        fun createError(): AdEvent = AdEvent(2)

        fun createLoaded(data: Any): AdEvent = AdEvent(1, data, System.currentTimeMillis())
    }
}
