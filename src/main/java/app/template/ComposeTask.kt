package app.template

import app.media2.MediaFileInfo
import app.render.filter.GlFilter

/**
 * A generated style: the filter to draw over the base video, the video's metadata and the cached
 * results.
 */
class ComposeTask(
    val resource: TemplateResource,
    val filter: GlFilter,
    val video: MediaFileInfo,
    val result: CachedEffect,
)
