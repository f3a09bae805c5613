/*
 * Singleton repository for the template material list, built on BaseDataRepo. fetchTemplates
 * requests the list through HttpClient, and TemplateCallback decides success and reports it. On
 * success the resource cache is rebuilt, then the caller's callback runs, then notifyDataLoaded is
 * called. onDataLoaded also rebuilds the cache whenever the base class delivers a list.
 * getResource then looks up resources by the id carried in a menu entry.
 */
package com.video.ritmo.ui.template.repo

import app.analytics.Analytics
import android.annotation.SuppressLint
import android.util.ArrayMap
import com.video.ritmo.base.component.BaseApp
import com.video.ritmo.libhttp.http.HttpClient
import com.video.ritmo.libhttp.http.bean.body.GeniusMaterialContentResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.libhttp.http.bean.body.GeniusResourceResp
import datarepo.BaseDataRepo
import http.calls.Call
import http.calls.Callback
import java.lang.reflect.Type
import app.obnetro.VideoMetadataReader
import com.google.gson.reflect.TypeToken
import retrofit2.Response

@SuppressLint("StaticFieldLeak")
object TemplateDataRepo : BaseDataRepo<List<GeniusMaterialContentResp>>(BaseApp.app) {
    /**
     * Resources keyed by their id, cleared and rebuilt as a whole on each update.
     */
    private val resourceCache: MutableMap<Long, GeniusResourceResp> = ArrayMap<Long, GeniusResourceResp>()
    override val contextCacheDirPath: String
        get() = context.getExternalCacheDir().toString()

    override val listType: Type
        get() = MaterialListTypeToken().getType()

    override fun onDataLoaded(dataList: List<GeniusMaterialContentResp>?) {
        if (dataList != null) updateResourceCache(dataList)
    }

    fun getResource(menuBean: GeniusMenuDetailResp): GeniusResourceResp? {
        return resourceCache.get(menuBean.resourceId)
    }

    /**
     * Modules or resource lists that are null are skipped. A resource is kept only when
     * VideoMetadataReader.hasNonZeroInts accepts its channels. If two resources share an id, the
     * later one replaces the earlier one.
     */
    private fun updateResourceCache(listBeans: List<GeniusMaterialContentResp>) {
        synchronized(resourceCache) {
            resourceCache.clear()
            for (cb in listBeans) {
                val basicModules = cb.basicModules
                if (basicModules == null) continue
                for (module in basicModules) {
                    val resources = module!!.resources
                    if (resources == null) continue
                    for (respBean in resources) {
                        if (VideoMetadataReader.hasNonZeroInts(respBean!!.channels)) resourceCache.put(respBean.id, respBean)
                    }
                }
            }
        }
    }

    override fun fetchTemplates(callback: (List<GeniusMaterialContentResp>?, Boolean) -> Unit) {
        HttpClient.apiService.getGeniusMaterials().enqueue(TemplateCallback(callback))
    }



    class TemplateCallback(action: (List<GeniusMaterialContentResp>?, Boolean) -> Unit) : Callback<List<GeniusMaterialContentResp>> {
        private val callback: (List<GeniusMaterialContentResp>?, Boolean) -> Unit

        init {
            this.callback = action
        }

        override fun onResponse(call: Call<List<GeniusMaterialContentResp>>, response: Response<List<GeniusMaterialContentResp>>) {
            val datas = response.body()

            // An empty list counts as failure, the same as an HTTP error or a missing body.
            val isSuccessful: Boolean = response.isSuccessful() && datas != null && !datas.isEmpty()

            if (isSuccessful) {
                // The cache is filled before the callback runs, so the callback can already use
                // getResource.
                updateResourceCache(datas!!)
                callback.invoke(response.body(), true)
                notifyDataLoaded(datas)
                // The same event is logged with "1" on success and "2" on any failure, including
                // network errors in onFailure.
                Analytics.logEvent("t000_resource_request", "1")
            } else {
                callback.invoke(null, false)
                Analytics.logEvent("t000_resource_request", "2")
            }
        }

        override fun onFailure(call: Call<List<GeniusMaterialContentResp>>, t: Throwable) {
            callback.invoke(null, false)
            Analytics.logEvent("t000_resource_request", "2")
        }
    }

    /**
     * Subclassing TypeToken keeps the generic element type, which listType gives to the base
     * class.
     */
    private class MaterialListTypeToken : TypeToken<List<GeniusMaterialContentResp>>()

    override val repoName: String
        get() = "template_data_repo"

}
