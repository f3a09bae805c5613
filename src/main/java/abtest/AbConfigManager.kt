/*
 * Fetches the AB config answer from the statistics server, keeps the last successful answer in
 * memory and its raw JSON text in private preferences, and publishes it through LiveData.
 * Loader.refresh first republishes the stored text when nothing is in memory, then queues one
 * server request on a single background thread. apply parses the answer, and stores and publishes
 * it only when its success flag is true. parse retypes each known block's configs into the model
 * class its AbConfigType names, and the typed getters return those.
 */
package abtest

import android.content.Context
import api.RequestHelper
import app.activation.BuyTrackerImpl
import app.config.AppInfo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.video.ritmo.base.component.BaseApp
import com.video.ritmo.common.ab.AbConfigResponse
import com.video.ritmo.common.ab.BaseAbConfig
import java.util.concurrent.Executors

/**
 * The app's AB config: the server's answer is cached, published on [responseLiveData] and read by
 * type ([AbConfigType]) by the ad schedulers and the pay repository.
 */
object AbConfigManager {

    private const val PREFS = "ab_config"
    private const val KEY_RESPONSE = "response"

    private val gson = Gson()
    private val liveData = MutableLiveData<AbConfigResponse>()

    @Volatile
    private var response: AbConfigResponse? = null

    val responseLiveData: LiveData<AbConfigResponse> get() = liveData

    /** The same manager, as the ad counters name it. */
    val manager: AbConfigManager get() = this

    val loader = Loader()

    /**
     * A single thread, so requests queued by repeated refreshes run one after another, never in
     * parallel.
     */
    private val fetchExecutor = Executors.newSingleThreadExecutor()

    fun load() = loader.refresh(false)

    fun getConfigs(type: AbConfigType): List<BaseAbConfig>? = parseConfigs(response, type)

    /**
     * Reads by raw key. A block whose key matches no AbConfigType was not retyped by parse, so its
     * configs stay as AbConfigResponse's own mapping built them.
     */
    fun getConfigs(key: String): List<BaseAbConfig>? = response?.datas?.get(key)?.cfgs

    fun parseConfigs(response: AbConfigResponse?, type: AbConfigType): List<BaseAbConfig>? =
        response?.datas?.get(type.key)?.cfgs

    /** The pay block the server sent; when present it replaces the app's own pay defaults. */
    fun getOverride(): AbConfigResponse.Data? = response?.datas?.get(AbConfigType.PAY.key)

    /** Parses an answer, each block's configs into the model class of its type. */
    fun parse(json: String): AbConfigResponse? {
        // Text that is not a JSON object gives null instead of throwing, so refresh simply skips a
        // corrupt stored answer.
        val root = runCatching { JsonParser.parseString(json).asJsonObject }.getOrNull() ?: return null
        val parsed = gson.fromJson(root, AbConfigResponse::class.java)
        // Gson's first pass can only build the element type AbConfigResponse declares. Each block
        // whose key matches an AbConfigType is parsed again from the raw tree as a list of that
        // type's config class, e.g. ad_config into AdConfig objects. Unknown keys and blocks
        // without cfgs keep the first pass.
        root.getAsJsonObject("datas")?.entrySet()?.forEach { (key, block) ->
            val type = AbConfigType.fromKey(key) ?: return@forEach
            val cfgs = (block as? JsonObject)?.get("cfgs") ?: return@forEach
            val listType = TypeToken.getParameterized(List::class.java, type.configClass).type
            parsed.datas?.get(key)?.cfgs = gson.fromJson(cfgs, listType)
        }
        return parsed
    }

    /** Keeps a successful answer, stores its text and tells the observers. */
    fun apply(json: String): Boolean {
        // A null parse, or a success flag other than true (false or missing), rejects the answer:
        // nothing is stored or published, and false lets the loader retry.
        val parsed = parse(json)?.takeIf { it.success == true } ?: return false
        // The raw text is stored rather than the parsed object, so a later refresh rebuilds the
        // typed configs through parse.
        prefs().edit().putString(KEY_RESPONSE, json).apply()
        publish(parsed)
        return true
    }

    private fun publish(parsed: AbConfigResponse) {
        response = parsed
        // postValue hands the answer to the main thread, so publish may run on the fetch thread.
        // Observers get it later, and when several answers are posted in quick succession they may
        // see only the last.
        liveData.postValue(parsed)
    }

    private fun prefs() = BaseApp.app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    class Loader {
        // Guarded by the Loader's monitor: refresh is synchronized, and the fetch thread clears it
        // inside synchronized(this), which in that lambda is the Loader.
        private var fetched = false

        /**
         * Publishes the cached answer first, then asks the server unless it already answered in
         * this run; [force] asks again.
         */
        @Synchronized
        fun refresh(force: Boolean) {
            // Only when nothing is in memory yet, so an answer already published is not replaced
            // by re-reading the store.
            if (response == null) {
                prefs().getString(KEY_RESPONSE, null)?.let { parse(it) }?.let(::publish)
            }
            // With force false, a second refresh does nothing once a request has been queued or
            // has succeeded. fetched is set before queuing, so overlapping calls queue only one
            // request.
            if (fetched && !force) return
            fetched = true
            fetchExecutor.execute {
                val answer = runCatching { RequestHelper.postJson("/abtest/config", requestBody()) }.getOrNull()
                // A failed request or a rejected answer clears fetched, so the next refresh,
                // forced or not, asks again. A successful one leaves it set for the rest of the
                // process.
                if (answer == null || !apply(answer)) {
                    synchronized(this) { fetched = false }
                }
            }
        }

        /** Names the app and, once the tracker knows it, the user, whose bucket the answer picks. */
        private fun requestBody(): String {
            val body = JsonObject()
            body.addProperty("package", AppInfo.getPackageName())
            body.addProperty("version_code", AppInfo.getVersionCode())
            body.addProperty("channel", AppInfo.getChannel())
            val tracker = BuyTrackerImpl.getInstance()
            // User info is read only after the tracker has its context; before that, user_id and
            // user_type are null.
            val userInfo = if (tracker.appContext != null) tracker.userInfo else null
            body.addProperty("user_id", userInfo?.userId)
            body.addProperty("user_type", userInfo?.userType)
            // Asks for every block the enum knows, e.g. ["ad_config","pay_config"].
            body.add("keys", gson.toJsonTree(AbConfigType.values().map { it.key }))
            return body.toString()
        }
    }
}
