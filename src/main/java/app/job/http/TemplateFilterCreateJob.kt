/*
 * Assembles the GL filter chain for a beat template and reads the metadata of the video it will be
 * applied to. run validates the resource folder and config, then starts a GroupFilter with a
 * pass-through filter. It adds one sequence filter per effect track whose source was prepared by
 * earlier jobs under frame or photo output keys, followed by the template's image sequences, an
 * optional custom shader and an optional watermark overlay. The filter and the video metadata are
 * published to JobData only when every step succeeds; each failure reports its own code through
 * onFailure.
 */
package app.job.http

import android.content.Context
import android.net.Uri
import com.video.ritmo.template.contract.EffectsTaskGraphProvider
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import app.filter.gl.FrameSequenceFilter
import app.filter.gl.ImageOverlayFilter
import filter.MaskedFrameSequenceFilter
import app.filter.gl.TimeUniformFilter
import app.render.filter.GlFilter
import app.render.filter.GroupFilter
import gl.PassThroughFilter
import media.util.FileUtils
import json.DrawableIds
import app.obnetro.BeatingVideoConfig
import template.ClipConfig
import app.obnetro.EffectTrack
import app.obnetro.FrameAnimation
import app.obnetro.MaskedFrameEffect
import app.obnetro.TextureFrameData
import app.obnetro.VideoMetadataReader
import app.job.AppLogger
import app.job.Job
import app.job.JobData
import java.io.File

class TemplateFilterCreateJob : Job {

    override fun run(
        context: Context,
        data: JobData,
        cacheControl: WorkflowCacheControl,
        onSuccess: () -> Unit,
        onFailure: (Int, String?) -> Unit
    ) {

        val resDirPath =
            data.getString("TemplateFilterCreateJob_key_in_res_dir_path")

        // The cast is soft, so a value of the wrong type becomes null and fails the check below
        // with -1.
        val effectBean =
            data["TemplateFilterCreateJob_key_in_effect_bean"] as? BeatingVideoConfig

        val cfg =
            data["TemplateFilterCreateJob_key_in_source_list"] as? List<EffectTrack>

        val isUseCompose =
            data.getBoolean("TemplateFilterCreateJob_key_is_use_compose")

        val needWatermark =
            data.getBoolean("TemplateFilterCreateJob_key_in_need_watermark")

        AppLogger.log(LOG_TAG, "滤镜创建是否用于合成:$isUseCompose")

        // The resource folder is checked first, so an empty folder reports -3 even when the config
        // is also missing.
        if (!FileUtils.isNonEmptyDirectory(resDirPath)) {

            onFailure(-3, "资源文件为空")

            return
        }

        if (!data.hasAllNonNull(effectBean, cfg)) {

            onFailure(-1, "配置文件为空")

            return
        }

        // These bare !! expressions only let the compiler treat both values as non-null from here
        // on.
        effectBean!!
        cfg!!

        val groupFilter = GroupFilter()

        groupFilter.addFilter(PassThroughFilter())

        // A blank single-source template skips the per-track effects and needs no prepared inputs,
        // but the sequences, shader and watermark below are still added.
        if (VideoMetadataReader.isBlankSingleSource(effectBean, cfg)) {

            AppLogger.log(LOG_TAG, "创建直接视频滤镜, 不作效果处理")

        } else {

            AppLogger.log(LOG_TAG, "创建复杂模板滤镜")

            val addEffectSteps =
                addEffectSteps(
                    data,
                    resDirPath,
                    effectBean,
                    cfg,
                    groupFilter
                )

            // -7 is reported when a track's source slot has no output from earlier jobs.
            if (!addEffectSteps) {

                onFailure(-7, "这个模板当前还不支持")

                return
            }
        }

        for (seqName in effectBean.imageSequenceList ?: emptyList<String>()) {

            val seqDirFile =
                File(resDirPath, seqName)

            val metadata =
                VideoMetadataReader.readImageSequenceConfig(
                    seqDirFile,
                    effectBean
                )

            // Metadata times are scaled by 1000: startTime 1.5 and duration 2.0 give 1500 to 3500.
            val startUs =
                (metadata.startTime * 1000f).toLong()

            val endUs =
                startUs + (metadata.duration * 1000f).toLong()

            val frameSequenceFilter =
                FrameSequenceFilter(
                    ClipConfig(
                        startUs,
                        endUs,
                        seqDirFile.absolutePath,
                        metadata.fps,
                        2,
                        0,
                        0,
                        metadata.blendMode
                    ),
                    null
                )

            frameSequenceFilter.addTimeRange(
                startUs,
                endUs
            )

            groupFilter.addFilter(frameSequenceFilter)
        }

        // The template-wide shader is read as text from the resource folder. A null or empty
        // result adds no filter rather than failing.
        if (!effectBean.customShader.isNullOrEmpty()) {

            val shaderConfig =
                File(
                    resDirPath,
                    effectBean.customShader
                )

            val shaderCode =
                FileUtils.readFileText(shaderConfig.absolutePath)

            if (!shaderCode.isNullOrEmpty()) {

                groupFilter.addFilter(
                    TimeUniformFilter(
                        shaderCode,
                        true
                    )
                )
            }
        }

        // The watermark is added only when the filter is built for composing and the watermark
        // flag is set.
        if (isUseCompose && needWatermark) {

            groupFilter.addFilter(
                ImageOverlayFilter(
                    context,
                    DrawableIds.placeholderId
                )
            )
        }

        // Without a template base video, the path is taken from output key 1, written by an
        // earlier job as a Uri or a path; an empty slot fails below like unreadable metadata.
        val baseVideoPath =
            if (effectBean.baseVideo.isNullOrEmpty())
                data.opt(EffectsTaskGraphProvider.JOB_OUT_NAMES.createPhotoTaskOutName(1))
                    .let { if (it is Uri) it.path else it as? String } ?: ""
            else
                File(
                    resDirPath,
                    effectBean.baseVideo
                ).absolutePath

        // Missing base video metadata fails with -3 before anything is published, so the built
        // filter never reaches JobData.
        val videoMetaModel =
            VideoMetadataReader.readVideoInfoFromPath(baseVideoPath)
                ?: run {

                    onFailure(
                        -3,
                        "MediaMetadataRetriever报错"
                    )

                    return
                }

        data["TemplateFilterCreateJob_key_out_create_filter"] =
            groupFilter

        data["TemplateFilterCreateJob_key_out_video_meta"] =
            videoMetaModel

        onSuccess()
    }

    // Returns false when a track's source has not been prepared by an earlier job.
    fun addEffectSteps(
        data: JobData,
        rootDirPath: String,
        effectBean: BeatingVideoConfig,
        cfg: List<EffectTrack>,
        group: GroupFilter
    ): Boolean {

        // Tracks are processed in list order and each adds one filter. Times are scaled by 1000,
        // so a track from 2.0 to 4.5 covers 2000 to 4500.
        for (trackEffect in cfg) {

            val glFilter: GlFilter

            val startTime =
                (trackEffect.startTime * 1000f).toLong()

            val endTime =
                (trackEffect.endTime * 1000f).toLong()

            val sourceIndex =
                trackEffect.sourceIndex

            val inputKey =
                EffectsTaskGraphProvider.JOB_OUT_NAMES.createFrameOut(sourceIndex)

            // The frame folder output for the slot wins over the photo output. If neither key is
            // set, the method returns false, and filters already added for earlier tracks stay in
            // the group, which run then drops by failing.
            var input =
                data.opt(inputKey)

            if (input == null) {

                val inputKey2 =
                    EffectsTaskGraphProvider.JOB_OUT_NAMES.createPhotoTaskOutName(sourceIndex)

                input =
                    data.opt(inputKey2)

                if (input == null) {

                    return false
                }
            }

            // Compares the template height scaled by the track's cut, truncated, with the width:
            // height 1920, cut 0.5625 and width 1080 give 1080, so the clip config gets 2 instead
            // of 1.
            val isCutVideo =
                (effectBean.height * trackEffect.cut).toInt() == effectBean.width

            // Earlier jobs store either a Uri or a path string; any other type throws
            // ClassCastException here.
            val clipPath =
                if (input is Uri)
                    input.path
                else
                    input as String

            val clipConfig =
                ClipConfig(
                    startTime,
                    endTime,
                    clipPath!!,
                    effectBean.fps,
                    2,
                    if (isCutVideo) 2 else 1,
                    1,
                    0
                )

            // Frame indices come from dividing milliseconds by the frame duration: at 25 fps each
            // frame is 40, so a track from 1000 to 2000 maps to frames 25 to 50.
            val keyFrameAnimation =
                if (trackEffect.frameData.isNullOrEmpty())
                    null
                else
                    FrameAnimation(
                        effectBean.fps,
                        (startTime / (1000f / effectBean.fps)).toInt(),
                        (endTime / (1000f / effectBean.fps)).toInt(),
                        trackEffect.frameData!!,
                        true
                    )

            val extraFiles =
                buildExtraFiles(
                    rootDirPath,
                    trackEffect
                )

            val maskItem =
                buildMaskItem(
                    rootDirPath,
                    startTime,
                    effectBean,
                    trackEffect
                )

            // A track with neither a mask nor lookup textures gets a plain sequence filter. Either
            // one switches to the masked variant, which takes both along with the optional
            // per-track shader path.
            glFilter =
                if (maskItem == null && extraFiles.isEmpty()) {

                    FrameSequenceFilter(
                        clipConfig,
                        keyFrameAnimation,
                        if (trackEffect.customShader.isNullOrEmpty())
                            null
                        else
                            File(
                                rootDirPath,
                                trackEffect.customShader
                            ).absolutePath
                    )

                } else {

                    MaskedFrameSequenceFilter(
                        clipConfig,
                        keyFrameAnimation,
                        maskItem,
                        extraFiles,
                        if (trackEffect.customShader.isNullOrEmpty())
                            null
                        else
                            File(
                                rootDirPath,
                                trackEffect.customShader
                            ).absolutePath
                    )
                }

            glFilter.addTimeRange(
                startTime,
                endTime
            )

            group.addFilter(glFilter)
        }

        return true
    }

    /**
     * Each lookupFilter entry becomes a texture whose key is resolved as a path under the resource
     * folder and whose value is passed along unchanged. A null map yields an empty list.
     */
    fun buildExtraFiles(
        rootDirPath: String,
        trackEffect: EffectTrack
    ): List<TextureFrameData> {

        val arrayList = ArrayList<TextureFrameData>()

        trackEffect.lookupFilter?.entries?.forEach {

            val path =
                File(
                    rootDirPath,
                    it.key
                ).absolutePath

            arrayList.add(
                TextureFrameData(
                    path,
                    it.value
                )
            )
        }

        return arrayList
    }

    // Mask timing comes from frame indices when given, otherwise from seconds relative to the track start.
    fun buildMaskItem(
        rootDirPath: String,
        startTime: Long,
        effectBean: BeatingVideoConfig,
        effect: EffectTrack
    ): MaskedFrameEffect? {

        val maskEffect =
            effect.maskAnim ?: return null

        // Milliseconds per frame, for example 40 at 25 fps.
        val millSecond =
            1000.0f / effectBean.fps

        var startTimeMs: Long
        var endTimeMs: Long

        // When both frame bounds are zero or negative, the mask uses seconds offset by the track
        // start: a mask startTime of 0.5 on a track starting at 2000 gives 2500.
        if (
            maskEffect.startFrame <= 0 &&
            maskEffect.endFrame <= 0
        ) {

            startTimeMs =
                (maskEffect.startTime * 1000F).toLong() + startTime

            endTimeMs =
                (maskEffect.endTime * 1000F).toLong() + startTime

        } else {

            // Frame bounds are not offset by the track start: frame 10 at 25 fps gives 400.
            startTimeMs =
                (maskEffect.startFrame * millSecond).toLong()

            endTimeMs =
                (maskEffect.endFrame * millSecond).toLong()
        }

        // The mask folder's sequence config supplies the mask frame rate, which is separate from
        // the template fps used for the timing above.
        val metadata =
            VideoMetadataReader.readImageSequenceConfig(
                File(
                    rootDirPath,
                    maskEffect.pathName
                ),
                effectBean
            )

        val maskItem =
            MaskedFrameEffect(
                null,
                maskEffect.pathName,
                maskEffect.isReverse,
                metadata.imageSequenceFps,
                startTimeMs,
                endTimeMs
            )

        // Frames are loaded from rootDirPath while the filter is being built, before the mask is
        // returned.
        maskItem.loadFrames(rootDirPath)

        return maskItem
    }

    companion object {

        private const val LOG_TAG =
            "TemplateFilterCreateJob"
    }
}
