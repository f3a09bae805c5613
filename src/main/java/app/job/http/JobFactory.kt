/*
 * Turns a JobConfig's type string into a new job instance, creating a fresh object on every call.
 * Matching is exact and case-sensitive, so "FileDownload" works but "FileDownloadJob" returns
 * null. The type of JobConfig.unknown() yields a DummyJob, and any other unlisted type yields
 * null, which callers must handle.
 */
package app.job.http

import app.job.Job
import app.job.JobConfig
import app.job.JobCreator
import com.video.ritmo.template.workflow.jobs.FileDownloadJob

object JobFactory : JobCreator {
    /**
     * Branches are checked top to bottom with string equality, and the first match wins.
     */
    override fun create(model: JobConfig): Job? =
        when (model.type) {
            "FileDownload" -> FileDownloadJob()

            "FileUploadJob" -> FileUploadJob()

            "ConfigParseJob" -> ConfigParseJob()

            "HttpCartoonPhotoJob" -> HttpCartoonPhotoJob()
            "HttpCartoonVideoJob" -> HttpCartoonVideoJob()

            "HttpAutoColorJob" -> HttpAutoColorJob()

            "HttpMaYiYaHeiJob" -> MaYiYaHeiJob()

            "HttpFaceSwapJob" -> FaceSwapJob()

            "CropFaceScaleJob" -> CropFaceScaleJob()

            "FaceDetectJob" -> FaceDetectJob()

            "VideoToFramesJob" -> VideoToFramesJob()

            "TemplateFilterCreateJob" -> TemplateFilterCreateJob()

            "MediaCompressJob" -> MediaCompressJob()

            "HttpFaceEditJob" -> FaceEditJob()

            // Checked after the named strings, so if unknown().type ever equalled one of them, the
            // earlier branch would be taken instead of DummyJob.
            JobConfig.unknown().type -> DummyJob()

            else -> null
        }
}
