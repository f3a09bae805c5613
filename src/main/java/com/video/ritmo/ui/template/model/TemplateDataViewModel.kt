/*
 * Drives a template's resource list. loadTemplate takes the matching module from
 * TemplateDataRepo's data, turns its resources into TemplateResource items and publishes them
 * through resourceList. startDownload records a resource in selectedResources while it downloads,
 * and the DownloadManager callbacks remove it again. Pay configs, payment checks and analytics all
 * use the sourceId of the TemplateInput given to loadTemplate.
 */
package com.video.ritmo.ui.template.model

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.video.ritmo.libhttp.http.bean.body.GeniusMaterialContentResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.model.repository.PayRepository
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import com.video.ritmo.ui.pay.PayLaunchInput
import com.video.ritmo.ui.template.entity.TemplateInput
import com.video.ritmo.ui.template.repo.DownloadManager
import com.video.ritmo.ui.template.repo.TemplateDataRepo
import app.media.logDebug
import app.support.CacheDirs
import app.billing.PayChecker
import app.ads2.ResourceRewardManager
import app.filter.type.FunctionTypeMapper
import app.analytics.Analytics
import app.obnetro.VideoMetadataReader
import app.config.AppInfo
import app.template.TemplateResource
import app.cache.CacheKeyProvider
import java.io.File
import java.util.Calendar

class TemplateDataViewModel(application: Application) : AndroidViewModel(application),
    DownloadManager.DownloadObserver, CacheKeyProvider {

    var isLoading = false
    /**
     * Set only by loadTemplate; reading it earlier, through buildSaveLaunchInput,
     * buildEditLaunchInput, isAvailable or reportEvent, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var templateInput: TemplateInput

    private val mutableResourceList = MediatorLiveData<List<TemplateResource>>()
    val resourceList: LiveData<List<TemplateResource>> get() = mutableResourceList
    /**
     * Holds resources whose download is in progress: startDownload adds them, and onComplete or
     * onFailed removes them.
     */
    val selectedResources = mutableSetOf<TemplateResource>()
    val downloadManager = DownloadManager()

    private val context: Context get() = getApplication<Application>()
    val templateDirPath: String get() = CacheDirs.getTemplatesDir(context).absolutePath

    /**
     * Both configs are lazy, so payRepository, which is declared below, is already initialized on
     * first access, and each scene config is fetched once per instance.
     */
    val savePayConfig by lazy { payRepository.getSceneConfig("3") }
    val usePayConfig by lazy { payRepository.getSceneConfig("2") }
    private val payRepository: PayRepository = PayRepository()
    val workflowCache: WorkflowCacheControl = WorkflowCacheControl()
    private var versionKey = ""

    /**
     * Registers this instance as the cache key provider and download observer; onCleared detaches
     * the download observers again.
     */
    init {
        workflowCache.addInterceptor(this)
        downloadManager.addObserver(this)
    }

    /**
     * Computed once and then cached, so the key stays fixed for this instance's lifetime; version
     * 120 on day 45 of the year gives "120_45".
     */
    override fun buildVersionKey(): String {
        if (versionKey.isEmpty()) {
            versionKey = "${AppInfo.getVersionCode()}_${Calendar.getInstance()[Calendar.DAY_OF_YEAR]}"
        }
        return versionKey
    }

    override fun onProgress(progress: Float, task: DownloadTask) {
    }

    /**
     * Matches the finished task by URL and removes only the first resource with that URL from the
     * selection.
     */
    override fun onComplete(task: DownloadTask) {
        mutableResourceList.value?.let { resources ->
            for (resource in resources) {
                if (resource.resource.url == task.url) {
                    selectedResources.remove(resource)
                    break
                }
            }
        }
    }

    /**
     * A failed download is dropped from the selection in the same way, so the resource can be
     * started again.
     */
    override fun onFailed(task: DownloadTask, cause: EndCause) {
        mutableResourceList.value?.let { resources ->
            for (resource in resources) {
                if (resource.resource.url == task.url) {
                    selectedResources.remove(resource)
                    break
                }
            }
        }
    }

    /**
     * Returns null when there is no save scene config, and a missing sceneId becomes "".
     */
    fun buildSaveLaunchInput(resource: TemplateResource): PayLaunchInput? {
        return savePayConfig?.let { config ->
            PayLaunchInput(
                config.sceneId ?: "", config.type,
                GeniusMenuDetailResp(function = templateInput.sourceId, resourceId = resource.resource.id), "save"
            )
        }
    }

    fun buildEditLaunchInput(resource: TemplateResource): PayLaunchInput? {
        return usePayConfig?.let { config ->
            PayLaunchInput(
                config.sceneId ?: "", config.type,
                GeniusMenuDetailResp(function = templateInput.sourceId, resourceId = resource.resource.id),
                "edit"
            )
        }
    }

    /**
     * Gives the file name that CacheDirs assigns to the resource; startDownload pairs it with
     * templateDirPath as the download target.
     */
    fun getResourcePath(resource: TemplateResource): String {
        return CacheDirs.getResourceName(resource.resource)
    }

    fun getResourceDir(resource: TemplateResource): String {
        return CacheDirs.getTemplatePath(context, resource.resource)
    }

    override fun onCleared() {
        super.onCleared()
        downloadManager.clearObservers()
        downloadManager.cancelTasks()
    }

    /**
     * The source is removed before it is added again because MediatorLiveData.addSource throws
     * when the same source is already attached with a different observer, as happens on a repeated
     * call.
     */
    fun loadTemplate(input: TemplateInput) {
        templateInput = input
        TemplateDataRepo.refresh()
        val resourceSource = TemplateDataRepo.resourceLiveData
        mutableResourceList.removeSource(resourceSource)
        mutableResourceList.addSource(resourceSource, object : Observer<List<GeniusMaterialContentResp>> {
            override fun onChanged(materials: List<GeniusMaterialContentResp>) {
                // An empty emission is ignored and the source stays attached; the first non-empty
                // list detaches it, so each load builds the result only once.
                if (materials.isNullOrEmpty()) return
                // The source is detached before the lookups, so a missing module or a null
                // basicModules is not retried on later emissions.
                mutableResourceList.removeSource(resourceSource)
                val material = materials.find { it.name == input.sourceId }
                if (material == null) {
                    logDebug(this, "TemplateData", "资源下发没有找到该模块")
                    return
                }
                val modules = material.basicModules
                if (modules == null) {
                    logDebug(this, "TemplateData", "该模块无任何挂载资源")
                    return
                }
                val result = mutableListOf<TemplateResource>()
                for (module in modules) {
                    module.resources?.let { resources ->
                        for (resource in resources) {
                            // Skips resources for which
                            // VideoMetadataReader.hasNonZeroInts(channels) is false.
                            if (!VideoMetadataReader.hasNonZeroInts(resource.channels)) {
                                continue
                            }
                            val item = TemplateResource(resource)
                            if (isDownloaded(item)) {
                                item.state.markDownloaded()
                            }
                            result.add(item)
                        }
                    }
                }
                // postValue delivers the list on a later main-thread pass rather than
                // synchronously.
                mutableResourceList.postValue(result)
            }
        })
    }

    /**
     * A resource counts as downloaded if its state says so or if a config.json file exists in its
     * resource directory.
     */
    fun isDownloaded(resource: TemplateResource): Boolean {
        if (resource.state.isDownloaded) return true
        val resourceDir = File(getResourceDir(resource))
        return File(resourceDir, "config.json").exists()
    }

    fun isSelected(resource: TemplateResource): Boolean {
        return selectedResources.contains(resource)
    }

    /**
     * Returns true only when PayChecker.checkResourcePayment passes and ResourceRewardManager does
     * not report the resource id as unlocked.
     */
    fun isAvailable(resource: TemplateResource): Boolean {
        return PayChecker.checkResourcePayment(templateInput.sourceId, resource.resource) &&
                !ResourceRewardManager.isUnlocked(resource.resource.id)
    }

    /**
     * The resource is marked selected before the download starts, and a null URL is passed on as
     * an empty string.
     */
    fun startDownload(resource: TemplateResource) {
        val targetPath = getResourcePath(resource)
        val cacheDir = templateDirPath
        selectedResources.add(resource)
        downloadManager.download(resource.resource.url.orEmpty(), targetPath, cacheDir)
    }

    /**
     * Nothing is logged when FunctionTypeMapper does not support the sourceId; value is the
     * resource id as a string, or null when no resource is given.
     */
    fun reportEvent(opCode: String, resource: TemplateResource? = null, label: String? = null) {
        if (!FunctionTypeMapper.isSupportedFunction(templateInput.sourceId)) {
            return
        }
        Analytics.logEvent(
            opCode, label,
            target = FunctionTypeMapper.getTypeCode(templateInput.sourceId),
            value = resource?.resource?.id?.toString()
        )
    }
}
