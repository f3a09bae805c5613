/*
 * Funnels several call styles into one synchronized track path; each builds an AnalyticsEvent with
 * a name and optional parameters. The pending list stays the single queue of events until the
 * tracker has its context, and flush empties it in the order the events were recorded.
 */
package app.analytics

import android.content.Context
import app.activation.BuyTrackerImpl
import app.activation.TrackerApi
import com.cs.bd.buytracker.data.http.model.vrf.Event
import events.AnalyticsEvent

/**
 * The app's analytics: every screen event is recorded as an [AnalyticsEvent] and handed to the
 * attribution tracker, which stores it until the server has it. Events recorded before the
 * tracker runs are held and sent with the next one.
 */
object Analytics {

    /**
     * Guarded by the Analytics monitor, because both track and flush are synchronized on this
     * object.
     */
    private val pending = ArrayList<AnalyticsEvent>()

    /**
     * Sends whatever has been recorded so far. The context argument is not used, and the call does
     * nothing before the tracker has its context.
     */
    fun init(context: Context) = flush()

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
        // Added before flushing, so the new event goes out after every older one.
        pending.add(event)
        flush()
    }

    @Synchronized
    private fun flush() {
        // Without the tracker's context, events stay queued; nothing is dropped.
        if (BuyTrackerImpl.getInstance().appContext == null) return
        // Each event is rebuilt as a tracker Event carrying its name and all its params, and the
        // list is cleared only after every event has been handed over.
        pending.forEach { TrackerApi.instance.track(Event.Builder(it.name).putAll(it.params).build()) }
        pending.clear()
    }
}
