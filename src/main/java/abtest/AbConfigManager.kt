package abtest

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.video.ritmo.base.component.BaseApp
import com.video.ritmo.common.ab.AbConfigResponse
import com.video.ritmo.common.ab.BaseAbConfig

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

    fun load() = loader.refresh(false)

    fun getConfigs(type: AbConfigType): List<BaseAbConfig>? = parseConfigs(response, type)

    fun getConfigs(key: String): List<BaseAbConfig>? = response?.datas?.get(key)?.cfgs

    fun parseConfigs(response: AbConfigResponse?, type: AbConfigType): List<BaseAbConfig>? =
        response?.datas?.get(type.key)?.cfgs

    /** The pay block the server sent; when present it replaces the app's own pay defaults. */
    fun getOverride(): AbConfigResponse.Data? = response?.datas?.get(AbConfigType.PAY.key)

    /** Parses an answer, each block's configs into the model class of its type. */
    fun parse(json: String): AbConfigResponse? {
        val root = runCatching { JsonParser.parseString(json).asJsonObject }.getOrNull() ?: return null
        val parsed = gson.fromJson(root, AbConfigResponse::class.java)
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
        val parsed = parse(json)?.takeIf { it.success == true } ?: return false
        prefs().edit().putString(KEY_RESPONSE, json).apply()
        publish(parsed)
        return true
    }

    private fun publish(parsed: AbConfigResponse) {
        response = parsed
        liveData.postValue(parsed)
    }

    private fun prefs() = BaseApp.app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    class Loader {
        private var fetched = false

        /**
         * Publishes the cached answer first, then asks the server unless it already answered in
         * this run; [force] asks again.
         */
        @Synchronized
        fun refresh(force: Boolean) {
            if (response == null) {
                prefs().getString(KEY_RESPONSE, null)?.let { parse(it) }?.let(::publish)
            }
            if (fetched && !force) return
            fetched = true
        }
    }
}
