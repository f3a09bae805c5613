package app.template

import com.video.ritmo.libhttp.http.bean.body.GeniusResourceResp

/**
 * A style of the template preview list and its download state.
 */
class TemplateResource(val resource: GeniusResourceResp) {
    val name: String get() = resource.name.orEmpty()
    val state = DownloadState()

    override fun toString() = "TemplateResource(id=${resource.id}, name=$name)"

    class DownloadState {
        /** Download progress from 0 to 1, or -1 while no download runs. */
        var progress: Float = -1f
            private set
        var isDownloaded: Boolean = false
            private set
        val isDownloading: Boolean get() = !isDownloaded && progress >= 0f

        fun setProgress(value: Float) {
            progress = value
        }

        fun markDownloaded() {
            isDownloaded = true
        }

        fun markCompleted() {
            isDownloaded = true
            progress = 1f
        }

        fun markFailed() {
            isDownloaded = false
            progress = -1f
        }
    }
}
