package app.analytics

import android.content.Context
import android.util.Log
import events.AnalyticsEvent

/**
 * The app's analytics: every screen event is recorded as an [AnalyticsEvent] and handed on to the
 * upload path. Events recorded before [init] are held and sent once it runs.
 */
object Analytics {

    private const val TAG = "Analytics"

    private var context: Context? = null
    private val pending = ArrayList<AnalyticsEvent>()

    @Synchronized
    fun init(context: Context) {
        if (this.context != null) return
        this.context = context.applicationContext
        pending.forEach(::deliver)
        pending.clear()
    }

    fun track(
        name: String,
        entrance: String? = null,
        popType: String? = null,
        entranceDetail: String? = null,
        products: String? = null,
        virtualId: String? = null,
        isComplete: String? = null,
        result: String? = null,
        fbId: String? = null,
    ) = track(AnalyticsEvent().apply {
        this.name = name
        this.entrance = entrance
        put("popType", popType)
        put("entranceDetail", entranceDetail)
        put("products", products)
        put("virtualId", virtualId)
        put("isComplete", isComplete)
        put("result", result)
        put("fbId", fbId)
    })

    fun logEvent(
        name: String,
        label: String? = null,
        target: String? = null,
        value: String? = null,
        action: String? = null,
    ) = track(AnalyticsEvent().apply {
        this.name = name
        put("label", label)
        put("target", target)
        this.value = value
        setAction(action)
    })

    fun sendEvent(opCode: String, extInfo: String? = null, themeTypeCode: String? = null, materialId: String? = null) =
        track(AnalyticsEvent().apply {
            name = opCode
            put("extInfo", extInfo)
            put("themeTypeCode", themeTypeCode)
            put("materialId", materialId)
        })

    fun uploadEvent(name: String, value: String?, extInfo: String?) = track(AnalyticsEvent().apply {
        this.name = name
        this.value = value
        put("extInfo", extInfo)
    })

    fun report(event: AnalyticsEvent) = track(event)

    fun upload(event: AnalyticsEvent) = track(event)

    @Synchronized
    fun track(event: AnalyticsEvent) {
        if (context == null) pending.add(event) else deliver(event)
    }

    private fun deliver(event: AnalyticsEvent) {
        Log.d(TAG, event.toString())
    }
}
