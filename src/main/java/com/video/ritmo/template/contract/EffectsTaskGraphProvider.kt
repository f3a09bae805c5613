/*
 * Builds job graphs for an effect pipeline from settings gathered by a nested Builder. The graph
 * methods wire their jobs together only through named data slots: each job's output map publishes
 * values under slot names, and later jobs' input maps read those names. Effect steps use the
 * numbered slot names from JOB_OUT_NAMES, so one effect's download can feed the next effect's
 * upload. Some Builder fields are lateinit, so each must be set before any graph method that reads
 * it is called. The helpers createUploadJob, createDownloadJob and createVideoToFramesJob supply
 * the recurring transfer and frame-extraction steps.
 */
package com.video.ritmo.template.contract

import android.net.Uri
import android.util.ArrayMap
import com.video.ritmo.tensor.face.bean.FaceData
import app.obnetro.BeatingVideoConfig
import app.obnetro.CutFaceConfig
import app.obnetro.EffectTrack
import app.obnetro.VideoMetadataReader
import app.job.AppLogger
import app.job.JobConfig as Job
import app.job.JobGraph
import app.job.jobDataMap
import app.job.jobParams

/**
 * The constructor is private, so instances come only from Builder.build(). Every graph method
 * reads its settings from the Builder at the moment it is called, not when the provider is built.
 */
class EffectsTaskGraphProvider private constructor(private val builder: Builder) {

    /**
     * Returns a graph with a single template-filter job, which takes its effect and source
     * configuration from the slots that configParseGraph's job publishes.
     */
    fun templateFilterGraph(isUseCompose: Boolean): JobGraph {
        val createGraph = Job(
            "TemplateFilterCreateJob",
            jobParams(1).apply {
                put("TemplateFilterCreateJob_key_in_res_dir_path", builder.resourceDir)
                put("TemplateFilterCreateJob_key_is_use_compose", isUseCompose)
                put("TemplateFilterCreateJob_key_in_need_watermark", builder.needWatermark)
            },
            jobDataMap(2).apply {
                // The values here are slot names rather than data. They match the output names
                // declared in configParseGraph.
                put("TemplateFilterCreateJob_key_in_effect_bean", "ConfigParseJob_key_out_effect_config")
                put("TemplateFilterCreateJob_key_in_source_list", "ConfigParseJob_key_out_source_config")
            }
        )
        return JobGraph().addJob(createGraph)
    }

    /**
     * Builds the per-effect chain for one render. It starts with a media-compress job, then adds
     * one block of jobs per special effect. A block reads the slot of the effect's sourceIndex and
     * writes the slot numbered by its own position plus one. Remote effects follow the pattern
     * upload, HTTP job, download, then optionally frame extraction. Crop-only effects stay local
     * and add no network steps.
     */
    fun calculateEffectWorkflowGraph(
        effectConfig: BeatingVideoConfig,
        sourceList: List<EffectTrack>
    ): JobGraph {
        //是否：视频直出效果
        val isDirectOut = VideoMetadataReader.isBlankSingleSource(effectConfig, sourceList)
        AppLogger.log("======是否视频直出效果======$isDirectOut")
        val graph = JobGraph()
        // With no special effects the graph comes back empty, not even holding the compress job.
        // isDirectOut has still been computed and logged by this point.
        val effects = effectConfig.specialEffects ?: return graph
        // Face data for the first media item only. It is null when medias is empty or has no entry
        // in faceInfo. Both lateinit fields must already be set, or reading them throws.
        val otherParam = builder.faceInfo[builder.medias.firstOrNull()]
        val mediaJob =
            Job(
                "MediaCompressJob",
                jobParams(1).apply {
                    put("key_in_source_medias", builder.medias)
                    put("key_in_output_to_effects", true)
                    put("key_in_frame_out_dir", builder.frameOutDir)
                    // Frame extraction of the sources is requested only when the output is not a
                    // direct single-source video. The remote video branches below use the same
                    // flag to decide whether to add their own VideoToFramesJob.
                    put("key_in_need_video_to_frames", !isDirectOut)
                    put("key_in_source_config", sourceList)
                }
            )
        graph.addJob(mediaJob)
        for (i in effects.indices) {
            val config = effects[i]
            // Example: with two effects whose sourceIndex values are 0 and 1, effect 0 reads slot
            // 0 and writes slot 1, and effect 1 reads slot 1 and writes slot 2. The chain
            // therefore runs in series.
            val currIndex = config.sourceIndex
            // output slots are numbered by the effect's position, not by its source index
            val nextIndex = i + 1
            // Only the first non-null field is used, checked in the order written here. If a
            // config has none of them, the effect adds no jobs and slot i+1 is never written.
            when {
                // 效果：一键更色
                config.autoColor != null -> {
                    // The upload reads file slot currIndex and publishes URL and S3 slots of the
                    // same index. The HTTP job reads the URL slot and writes URL slot nextIndex,
                    // and the download turns that into file slot nextIndex.
                    graph.addJob(createUploadJob(currIndex))
                    graph.addJob(
                        Job(
                            "HttpAutoColorJob",
                            input = jobDataMap(1).apply {
                                put(
                                    "HttpAutoColorJob_key_in_image_url",
                                    JOB_OUT_NAMES.createPhotoTaskUrlOutName(currIndex)
                                )
                            },
                            output = jobDataMap(1).apply {
                                put(
                                    "HttpAutoColorJob_key_out_image_url",
                                    JOB_OUT_NAMES.createPhotoTaskUrlOutName(nextIndex)
                                )
                            }
                        )
                    )
                    graph.addJob(createDownloadJob(nextIndex))
                }
                // 效果：一键卡通形象
                config.artId != null -> {
                    graph.addJob(createUploadJob(currIndex))
                    graph.addJob(
                        Job(
                            "HttpCartoonPhotoJob",
                            jobParams(2).apply {
                                put("HttpCartoonPhotoJob_key_in_style_id", config.artId)
                                put("HttpCartoonPhotoJob_key_in_face_data", otherParam)
                            },
                            jobDataMap(1).apply {
                                // Unlike the other remote effects, the cartoon-photo job reads the
                                // S3 slot that createUploadJob publishes, not the URL slot.
                                put(
                                    "HttpCartoonPhotoJob_key_in_s3_image",
                                    JOB_OUT_NAMES.createPhotoTaskS3OutName(currIndex)
                                )
                            },
                            jobDataMap(1).apply {
                                put(
                                    "HttpCartoonPhotoJob_key_out_image_url",
                                    JOB_OUT_NAMES.createPhotoTaskUrlOutName(nextIndex)
                                )
                            }
                        )
                    )
                    graph.addJob(createDownloadJob(nextIndex))
                }
                // 效果：剪裁适配
                config.cutFace != null -> {
                    // A purely local step. It reads file slot currIndex and writes the cropped
                    // bitmap path to file slot nextIndex, with no upload or download.
                    graph.addJob(
                        Job(
                            "CropFaceScaleJob",
                            jobParams(3).apply {
                                put("CropFaceScaleJob_key_in_cut_face_bean", config.cutFace)
                                put("CropFaceScaleJob_key_in_save_dir_path", builder.resourceDir)
                                put("CropFaceScaleJob_key_in_cut_face_rect", otherParam)
                                // A faceCount of 0 (the Builder default) or 2 or more enables
                                // multi-face cropping. Only exactly 1 disables it.
                                put("CropFaceScaleJob_key_in_crop_multi_face", builder.faceCount != 1)
                            },
                            jobDataMap(1).apply {
                                put(
                                    "CropFaceScaleJob_key_in_crop_photo_path",
                                    JOB_OUT_NAMES.createPhotoTaskOutName(currIndex)
                                )
                            },
                            jobDataMap(1).apply {
                                put(
                                    "CropFaceScaleJob_key_out_bitmap_path",
                                    JOB_OUT_NAMES.createPhotoTaskOutName(nextIndex)
                                )
                            }
                        )
                    )
                }
                // 效果：MaYiYaHei
                config.faceVideoData != null -> {
                    // This crop reads and writes the same file slot currIndex, replacing the
                    // source path with the cropped one before the upload below.
                    if (config.faceVideoData.cutFace != null) {
                        graph.addJob(
                            Job(
                                "CropFaceScaleJob",
                                jobParams(3).apply {
                                    put("CropFaceScaleJob_key_in_cut_face_bean", config.faceVideoData.cutFace)
                                    put("CropFaceScaleJob_key_in_save_dir_path", builder.resourceDir)
                                    put("CropFaceScaleJob_key_in_cut_face_rect", otherParam)
                                },
                                jobDataMap(1).apply {
                                    put(
                                        "CropFaceScaleJob_key_in_crop_photo_path",
                                        JOB_OUT_NAMES.createPhotoTaskOutName(currIndex)
                                    )
                                },
                                jobDataMap(1).apply {
                                    put(
                                        "CropFaceScaleJob_key_out_bitmap_path",
                                        JOB_OUT_NAMES.createPhotoTaskOutName(currIndex)
                                    )
                                }
                            )
                        )
                    }
                    // When cropping happened, the upload publishes its URL under an
                    // effect-position name, "face_video_upload_$i". Otherwise it uses the standard
                    // URL slot of currIndex. The HTTP job reads whichever name was chosen here.
                    val imageUrlName = if (config.faceVideoData.cutFace != null) {
                        "face_video_upload_$i"
                    } else {
                        JOB_OUT_NAMES.createPhotoTaskUrlOutName(currIndex)
                    }
                    if (config.faceVideoData.cutFace != null) {
                        graph.addJob(
                            Job(
                                "FileUploadJob",
                                input = jobDataMap(1).apply {
                                    put("FileUploadJob_key_in_upload_file_path", JOB_OUT_NAMES.createPhotoTaskOutName(currIndex))
                                },
                                output = jobDataMap(1).apply {
                                    put("FileUploadJob_key_out_upload_url", imageUrlName)
                                }
                            )
                        )
                    } else {
                        graph.addJob(createUploadJob(currIndex))
                    }
                    graph.addJob(
                        Job(
                            "HttpMaYiYaHeiJob",
                            jobParams(1).apply {
                                put("HttpMaYiYaHeiJob_key_in_config_bean", config.faceVideoData)
                            },
                            jobDataMap(1).apply {
                                put(
                                    "HttpMaYiYaHeiJob_key_in_image_url",
                                    imageUrlName
                                )
                            },
                            jobDataMap(1).apply {
                                put(
                                    "HttpMaYiYaHeiJob_key_out_video_url",
                                    JOB_OUT_NAMES.createPhotoTaskUrlOutName(nextIndex)
                                )
                            }
                        )
                    )
                    graph.addJob(createDownloadJob(nextIndex))
                    // The result is a video. Its frames are extracted into frameOutDir only when
                    // the render is not direct-out, matching the source handling in the compress
                    // job.
                    if (!isDirectOut) {
                        graph.addJob(createVideoToFramesJob(nextIndex))
                    }
                }
                // 效果：视频换脸
                config.swapFaceVideoCode != null -> {
                    graph.addJob(createUploadJob(currIndex))
                    graph.addJob(
                        Job(
                            "HttpFaceSwapJob",
                            jobParams(1).apply {
                                put("HttpFaceSwapJob_key_in_video_code", config.swapFaceVideoCode)
                            },
                            jobDataMap(1).apply {
                                put(
                                    "HttpFaceSwapJob_key_in_image_url",
                                    JOB_OUT_NAMES.createPhotoTaskUrlOutName(currIndex)
                                )
                            },
                            jobDataMap(1).apply {
                                put(
                                    "HttpFaceSwapJob_key_out_video_url",
                                    JOB_OUT_NAMES.createPhotoTaskUrlOutName(nextIndex)
                                )
                            }
                        )
                    )
                    graph.addJob(createDownloadJob(nextIndex))
                    if (!isDirectOut) {
                        graph.addJob(createVideoToFramesJob(nextIndex))
                    }
                }
                //效果：人脸编辑
                config.faceEditData != null -> {
                    graph.addJob(createUploadJob(currIndex))
                    graph.addJob(
                        Job(
                            "HttpFaceEditJob",
                            jobParams(1).apply {
                                put("HttpFaceEditJob_key_in_edit_bean", config.faceEditData)
                            },
                            jobDataMap(1).apply {
                                put(
                                    "HttpFaceEditJob_key_in_image_url",
                                    JOB_OUT_NAMES.createPhotoTaskUrlOutName(currIndex)
                                )
                            },
                            jobDataMap(1).apply {
                                put(
                                    "HttpFaceEditJob_key_out_image_url",
                                    JOB_OUT_NAMES.createPhotoTaskUrlOutName(nextIndex)
                                )
                            }
                        )
                    )
                    graph.addJob(createDownloadJob(nextIndex))
                }
                //效果：视频一键卡通形象
                config.videoCartoonData != null -> {
                    graph.addJob(createUploadJob(currIndex))
                    graph.addJob(
                        Job(
                            "HttpCartoonVideoJob",
                            jobParams(3).apply {
                                put("HttpCartoonVideoJob_key_in_style_code", config.videoCartoonData.style)
                                put("HttpCartoonVideoJob_key_in_cartoon_all", config.videoCartoonData.cartoonType)
                                put("HttpCartoonVideoJob_key_in_concat_result", config.videoCartoonData.concatResult)
                            },
                            jobDataMap(1).apply {
                                put(
                                    "HttpCartoonVideoJob_key_in_video_url",
                                    JOB_OUT_NAMES.createPhotoTaskUrlOutName(currIndex)
                                )
                            },
                            jobDataMap(1).apply {
                                put(
                                    "HttpCartoonVideoJob_key_out_video_url",
                                    JOB_OUT_NAMES.createPhotoTaskUrlOutName(nextIndex)
                                )
                            }
                        )
                    )
                    graph.addJob(createDownloadJob(nextIndex))
                    if (!isDirectOut) {
                        graph.addJob(createVideoToFramesJob(nextIndex))
                    }
                }
                //效果：多人换脸
                config.multiSwapFaceData != null -> {
                    // Compresses the builder.swapFace images, not builder.medias. The compressed
                    // list is published under one slot, and the per-face crop jobs below read it
                    // by position.
                    graph.addJob(Job(
                        "MediaCompressJob",
                        jobParams(1).apply {
                            put("key_in_source_medias", builder.swapFace)
                        },
                        output = jobDataMap(1).apply {
                            put("key_out_compress_medias", "swap_face_compressed_img")
                        }
                    ))
                    // Filled only at run time by the upload jobs' afterRun callbacks, keyed by
                    // source Uri. The same map object is passed to HttpFaceSwapJob, so it is empty
                    // when the graph is built.
                    val multiSwapFaceMap = ArrayMap<Uri, String>()
                    // One crop configuration instance is shared by every face's crop job in this
                    // effect.
                    val cutFaceConfig = CutFaceConfig(1f, 2f, null, null)
                    for (index in builder.swapFace.indices) {
                        val compressFileName = "swap_face_cropped_img_$index"
                        val uploadS3ImageName = "swap_face_upload_$index"
                        val srcUri = builder.swapFace[index]
                        // Null entries get no crop or upload job. Their index is skipped, so the
                        // slot names stay tied to the position in swapFace.
                        if (srcUri != null) {
                            val cropParams = jobParams(3).apply {
                                put("CropFaceScaleJob_key_in_cut_face_bean", cutFaceConfig)
                                put("CropFaceScaleJob_key_in_cut_face_rect", builder.faceInfo[srcUri])
                                put("CropFaceScaleJob_key_in_save_dir_path", builder.resourceDir)
                            }

                            // The photo path is not known when the graph is built. beforeRun looks
                            // up the compressed list in the job data and puts entry index into
                            // cropParams, or null if the list is shorter. This is why cropParams
                            // is kept in its own variable.
                            val cropPhoto = Job(
                                "CropFaceScaleJob",
                                cropParams,
                                output = jobDataMap(1).apply {
                                    put("CropFaceScaleJob_key_out_bitmap_path", compressFileName)
                                },
                                beforeRun = {
                                    val compressImg =
                                        it.getAll()["swap_face_compressed_img"] as List<Uri?>
                                    val mediaPath = compressImg.getOrNull(index)
                                    cropParams.put("CropFaceScaleJob_key_in_crop_photo_path", mediaPath)
                                })

                            graph.addJob(cropPhoto)

                            // Uploads the cropped face from "swap_face_cropped_img_$index".
                            // afterRun then records the URL published under
                            // "swap_face_upload_$index" in multiSwapFaceMap for this face's source
                            // Uri.
                            val uploadS3Image = Job(
                                "FileUploadJob",
                                input = jobDataMap(1).apply {
                                    put("FileUploadJob_key_in_upload_file_path", compressFileName)
                                },
                                output = jobDataMap(1).apply {
                                    put("FileUploadJob_key_out_upload_url", uploadS3ImageName)
                                },
                                afterRun = {
                                    multiSwapFaceMap[srcUri] = it.getValue(uploadS3ImageName) as String
                                })

                            graph.addJob(uploadS3Image)
                        }
                    }
                    // Has no input slot map. It receives the source Uris and the URL map as params
                    // and only writes URL slot nextIndex, which the download and optional frame
                    // extraction that follow consume.
                    graph.addJob(Job(
                        "HttpFaceSwapJob",
                        jobParams(3).apply {
                            put("HttpFaceSwapJob_key_in_video_code", config.multiSwapFaceData.swapFaceVideoCode)
                            put("HttpFaceSwapJob_key_in_multi_swap_uri", builder.swapFace)
                            put("HttpFaceSwapJob_key_in_multi_swap_url", multiSwapFaceMap)
                        },
                        output = jobDataMap(1).apply {
                            put(
                                "HttpFaceSwapJob_key_out_video_url",
                                JOB_OUT_NAMES.createPhotoTaskUrlOutName(nextIndex)
                            )
                        }
                    ))
                    graph.addJob(createDownloadJob(nextIndex))
                    if (!isDirectOut) {
                        graph.addJob(createVideoToFramesJob(nextIndex))
                    }
                }
            }
        }
        return graph
    }

    /**
     * 仅解析工程配置
     */
    fun configParseGraph(): JobGraph {
        // Returns a graph with a single configuration-parse job that reads the project
        // configuration from resourceDir.
        val confParse = Job(
            "ConfigParseJob",
            jobParams(1).apply {
                put("ConfigParseJob_key_in_res_dir_path", builder.resourceDir)
            },
            output = jobDataMap(2).apply {
                // Each output key is published under a slot of the same name, which is the name
                // templateFilterGraph's input map reads.
                put("ConfigParseJob_key_out_effect_config", "ConfigParseJob_key_out_effect_config")
                put("ConfigParseJob_key_out_source_config", "ConfigParseJob_key_out_source_config")
            }
        )
        return JobGraph().addJob(confParse)
    }

    /**
     * Reads URL slot index, downloads into resourceDir, and publishes the local path as file slot
     * index. For example, index 2 reads "effect_out_url_index_2" and writes
     * "effect_out_file_index_2".
     */
    fun createDownloadJob(index: Int): Job {
        return Job(
            "FileDownload",
            jobParams(1).apply {
                put("FileDownload_key_download_dir", builder.resourceDir)
            },
            jobDataMap(1).apply {
                put("FileDownload_key_download_url", JOB_OUT_NAMES.createPhotoTaskUrlOutName(index))
            },
            jobDataMap(1).apply {
                put("FileDownload_key_download_path", JOB_OUT_NAMES.createPhotoTaskOutName(index))
            }
        )
    }

    /**
     * Reads file slot index and publishes both URL slot index and S3 slot index.
     */
    fun createUploadJob(index: Int): Job {
        return Job(
            "FileUploadJob",
            input = jobDataMap(2).apply {
                put("FileUploadJob_key_in_upload_file_path", JOB_OUT_NAMES.createPhotoTaskOutName(index))
                // The URL slot passed as "skip if exist" input is the same slot this job writes as
                // output.
                put("FileUploadJob_key_in_skip_url_if_exist", JOB_OUT_NAMES.createPhotoTaskUrlOutName(index))
            },
            output = jobDataMap(2).apply {
                put("FileUploadJob_key_out_upload_url", JOB_OUT_NAMES.createPhotoTaskUrlOutName(index))
                put("FileUploadJob_key_out_s3_image", JOB_OUT_NAMES.createPhotoTaskS3OutName(index))
            }
        )
    }

    /**
     * Reads the video path from file slot index and publishes the frames directory as frames slot
     * index, writing the frames under frameOutDir.
     */
    fun createVideoToFramesJob(index: Int): Job {
        return Job(
            "VideoToFramesJob",
            jobParams(1).apply {
                put("VideoToFramesJob_key_in_save_dir", builder.frameOutDir)
            },
            jobDataMap(1).apply {
                put("VideoToFramesJob_key_in_video_path", JOB_OUT_NAMES.createPhotoTaskOutName(index))
            },
            jobDataMap(1).apply {
                put("VideoToFramesJob_key_out_frames_dir", JOB_OUT_NAMES.createFrameOut(index))
            }
        )
    }

    /**
     * Mutable settings holder. Each with-method returns the same instance so calls can be chained,
     * and build() passes the instance itself to the provider, not a copy.
     */
    class Builder {
        fun withMedias(medias: List<Uri?>): Builder {
            this.medias = medias
            return this
        }

        fun withFaceCount(faceCount: Int): Builder {
            this.faceCount = faceCount
            return this
        }

        fun withResourceDir(dirPath: String): Builder {
            this.resourceDir = dirPath
            return this
        }

        fun withFaceInfo(info: Map<Uri?, FaceData?>): Builder {
            this.faceInfo = info
            return this
        }

        fun withNeedWatermark(need: Boolean): Builder {
            needWatermark = need
            return this
        }

        fun withSwapFace(uris: List<Uri?>): Builder {
            this.swapFace = uris
            return this
        }

        fun withFrameOutDir(dirPath: String): Builder {
            this.frameOutDir = dirPath
            return this
        }

        /**
         * Later changes to this Builder are visible to the built provider, because it keeps a
         * reference to the Builder.
         */
        fun build() = EffectsTaskGraphProvider(this)

        /**
         * Reading any lateinit field before its setter is called throws
         * UninitializedPropertyAccessException. Which fields are required depends on the graph
         * method used.
         */
        lateinit var medias: List<Uri?>
        /**
         * Defaults that apply when their setters are never called. faceCount 0 turns multi-face
         * cropping on, and needWatermark is false.
         */
        var faceCount = 0
        lateinit var resourceDir: String
        lateinit var frameOutDir: String
        lateinit var faceInfo: Map<Uri?, FaceData?>
        lateinit var swapFace: List<Uri?>
        var needWatermark = false
    }

    /**
     * Slot-name generators for the effect chain. The same index yields matching file, URL, S3 and
     * frames names, for example index 1 gives "effect_out_file_index_1" and
     * "effect_out_url_index_1".
     */
    object JOB_OUT_NAMES {
        fun createPhotoTaskOutName(index: Int) = "effect_out_file_index_$index"
        fun createPhotoTaskUrlOutName(index: Int) = "effect_out_url_index_$index"
        fun createPhotoTaskS3OutName(index: Int) = "effect_out_s3_index_$index"
        fun createFrameOut(index: Int) = "effect_out_frames_index_$index"
    }
}
