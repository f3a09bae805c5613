/*
 * Builds a GlFilter and ComposeTask for one template resource by running up to three workflow
 * graphs in sequence: config parsing, effect computation, then filter creation. composeStart
 * builds one EffectsTaskGraphProvider from the view model's input, and every stage derives its
 * graph from it and runs it through a WorkflowGraphResolver sharing dataModel.workflowCache. A
 * cached effect for the resource skips the first two stages. Each stage's output map is passed
 * forward, and outcomes reach the caller only through the chained callback setters. Those
 * callbacks are read when a stage finishes, so registering them before composeStart ensures they
 * are seen.
 */
package com.video.ritmo.ui.template

import android.content.Context
import android.net.Uri
import android.util.ArrayMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.billing.PayChecker
import app.obnetro.BeatingVideoConfig
import app.obnetro.EffectTrack
import app.job.http.JobFactory
import app.media.TimeUtils
import app.media.logDebug
import app.media2.MediaFileInfo
import app.render.filter.GlFilter
import app.support.CacheDirs
import com.video.ritmo.tensor.face.bean.FaceData
import com.video.ritmo.base.utils.runOnResume
import com.video.ritmo.template.contract.EffectsTaskGraphProvider
import com.video.ritmo.template.workflow.WorkflowFailedInfo
import com.video.ritmo.template.workflow.WorkflowGraphResolver
import com.video.ritmo.ui.template.model.TemplateDataViewModel
import app.job.WorkflowObserver
import app.template.CachedEffect
import app.template.ComposeTask
import app.template.GenerateTask
import app.template.TemplateResource

/**
 * Holds no state between runs apart from the four optional callbacks, so each composeStart call
 * starts an independent pipeline.
 */
class TemplateEffectGenerator(
    val context: Context,
    val resource: TemplateResource,
    val dataModel: TemplateDataViewModel,
    val stateInfo: GenerateTask,
    val lifecycleOwner: LifecycleOwner,
    val isPreview: Boolean
) {

    fun composeStart() {
        // Used only to log how long graph construction took before the resolver starts.
        val launchTime = System.currentTimeMillis()
        val templateInput = dataModel.templateInput
        // This provider is passed to every later stage, so the parse, effect and filter graphs all
        // see the same medias, face data and directories.
        val taskProvider = EffectsTaskGraphProvider.Builder()
            .withFaceInfo(templateInput.faceDataMap as Map<Uri?, FaceData?>)
            .withMedias(templateInput.imageUris)
            .withFaceCount(templateInput.mode)
            .withSwapFace(templateInput.videoUris)
            .withNeedWatermark(!PayChecker.isPayBlocked())
            .withResourceDir(dataModel.getResourceDir(resource))
            .withFrameOutDir(CacheDirs.getVideoFramesDir(context).absolutePath)
            .build()

        // On a hit, emptyMap becomes effectDataMap and the cached dataMap becomes filterMap, so
        // the merged result in the filter stage equals the cached dataMap.
        val effect = stateInfo.cachedEffects.get(resource)
        if (effect != null) {
            logDebug(
                this,
                "TemplateEffect",
                "命中效果缓存, 直接创建滤镜, res:${resource.name}"
            )
            resolveTemplateFilterCreate(
                taskProvider,
                effect.effectConfig,
                emptyMap(),
                effect.dataMap
            )
            return
        } else {
            logDebug(
                this,
                "TemplateEffect",
                "开始模板效果流程, res:${resource.name}"
            )
        }

        // The parse stage outputs the effect config and source tracks that the effect graph is
        // computed from.
        val graph = taskProvider.configParseGraph()
        val resolver = WorkflowGraphResolver(
            context = context,
            cacheControl = dataModel.workflowCache,
            graphBuilder = graph,
            jobFactory = JobFactory
        )
        TimeUtils.logTick("createWorkflows, cost:" + (System.currentTimeMillis() - launchTime))
        resolver.start(object : WorkflowObserver {
            override fun onWorkflowComplete(
                success: Boolean,
                dataCenter: Map<String, Any>,
                failedInfo: WorkflowFailedInfo?
            ) {
                if (!success) {
                    lifecycleOwner.runOnResume {
                        // A null failedInfo is replaced by WorkflowFailedInfo.UNKNOWN, so the
                        // failed callback always receives a value.
                        failedCallback?.invoke(
                            failedInfo ?: WorkflowFailedInfo.UNKNOWN
                        )
                    }
                    return
                }

                // These keys must match the parse job's output names; a missing or differently
                // typed entry makes the cast throw.
                val effectConfig: BeatingVideoConfig =
                    dataCenter.get("ConfigParseJob_key_out_effect_config") as BeatingVideoConfig
                val sourceConfig: List<EffectTrack> =
                    dataCenter.get("ConfigParseJob_key_out_source_config") as List<EffectTrack>
                // The whole parse dataCenter is forwarded as dataMap, so parse outputs stay
                // available to the filter stage.
                resolveEffectRequestGraph(
                    taskProvider,
                    effectConfig,
                    sourceConfig,
                    dataCenter
                )
            }

            // Reports alive regardless of lifecycle, unlike the effect stage's observer.
            override fun isAlive(): Boolean {
                return true
            }

        })
    }

    /**
     * Receives the finished ComposeTask from the filter stage.
     */
    private var resultCallback: ((ComposeTask) -> Unit)? = null
    fun setResultCallback(function: (ComposeTask) -> Unit): TemplateEffectGenerator {
        this.resultCallback = function
        return this
    }

    /**
     * Second stage: runs the effect graph for the parsed config and tracks, then hands both the
     * parse results and its own results to the filter stage.
     */
    private fun resolveEffectRequestGraph(
        taskGraphProvider: EffectsTaskGraphProvider,
        effectConfig: BeatingVideoConfig,
        sourceConfig: List<EffectTrack>,
        dataMap: Map<String, Any>
    ) {

        val graph = taskGraphProvider.calculateEffectWorkflowGraph(effectConfig, sourceConfig)
        val resolver = WorkflowGraphResolver(
            context = context,
            cacheControl = dataModel.workflowCache,
            graphBuilder = graph,
            jobFactory = JobFactory
        )
        resolver.start(object : WorkflowObserver {
            override fun onWorkflowComplete(success: Boolean, dataCenter: Map<String, Any>, failedInfo: WorkflowFailedInfo?) {
                if (!success) {
                    lifecycleOwner.runOnResume {
                        // error code -6 marks a cancelled workflow
                        if (failedInfo != null && failedInfo.errorCode == -6) {
                            cancelCallback
                                ?.invoke(failedInfo.errorModel.type)
                        } else {
                            // When failedInfo or its errorModel type is null, the callback
                            // receives an empty string.
                            errorMessageCallback
                                ?.invoke(failedInfo?.errorModel?.type ?: "")
                        }
                    }
                } else {
                    resolveTemplateFilterCreate(
                        taskGraphProvider,
                        effectConfig,
                        dataMap,
                        dataCenter
                    )
                }
            }

            override fun isAlive(): Boolean {
                // Ties this stage's liveness to the owner, reporting dead once it is DESTROYED.
                return lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED
            }

        })
    }

    /**
     * Final stage: merges precomputed data and runs the filter-creation graph, which may be
     * preview-specific.
     */
    private fun resolveTemplateFilterCreate(
        taskGraphProvider: EffectsTaskGraphProvider,
        effectConfig: BeatingVideoConfig,
        effectDataMap: Map<String, Any>,
        filterMap: Map<String, Any>
    ) {
        val launchTime = System.currentTimeMillis()
        //组合所有预计算的结果
        val resultMap = ArrayMap<String, Any>()
        resultMap.putAll(effectDataMap)
        // Inserted after effectDataMap, so on a duplicate key the filterMap value wins; for
        // example key k with 1 in effectDataMap and 2 in filterMap ends as 2.
        resultMap.putAll(filterMap)

        val graph =
            taskGraphProvider.templateFilterGraph(isPreview)
        val resolver = WorkflowGraphResolver(
            context = context,
            cacheControl = dataModel.workflowCache,
            graphBuilder = graph,
            jobFactory = JobFactory
        )
        // Seeds the resolver with all precomputed values before start, so filter jobs can read
        // them.
        resolver.resultMap.putAll(resultMap)
        TimeUtils.logTick("resolveTemplate, cost:" + (System.currentTimeMillis() - launchTime))

        resolver.start(object : WorkflowObserver {

            override fun onWorkflowComplete(
                success: Boolean,
                dataCenter: Map<String, Any>,
                failedInfo: WorkflowFailedInfo?
            ) {
                if (!success) {
                    lifecycleOwner.runOnResume {
                        failedCallback?.invoke(
                            failedInfo ?: WorkflowFailedInfo.UNKNOWN
                        )
                    }
                    return
                }

                val meta = dataCenter.get("TemplateFilterCreateJob_key_out_video_meta") as MediaFileInfo
                val filter = dataCenter.get("TemplateFilterCreateJob_key_out_create_filter") as GlFilter
                // Built from the same effectConfig and merged map that a cache hit reads back as
                // effectConfig and dataMap.
                val data = CachedEffect(effectConfig, resultMap)
                val composeTask = ComposeTask(resource, filter, meta, data)
                lifecycleOwner.runOnResume {
                    resultCallback?.invoke(composeTask)
                }
            }

            override fun isAlive(): Boolean {
                return true
            }
        })
    }

    /**
     * Called only for effect-stage failures whose error code is not -6.
     */
    private var errorMessageCallback: ((String) -> Unit)? = null
    fun setErrorMessageCallback(function: (String) -> Unit): TemplateEffectGenerator {
        this.errorMessageCallback = function
        return this
    }

    /**
     * Called for failures of the parse and filter stages.
     */
    private var failedCallback: ((WorkflowFailedInfo) -> Unit)? = null
    fun setFailedCallback(function: (WorkflowFailedInfo) -> Unit): TemplateEffectGenerator {
        this.failedCallback = function
        return this
    }

    /**
     * Called only for effect-stage failures with error code -6, with the error model's type.
     */
    private var cancelCallback: ((String) -> Unit)? = null
    fun setCancelCallback(function: (String) -> Unit): TemplateEffectGenerator {
        this.cancelCallback = function
        return this
    }

}
