package template

/**
 * One timed layer of a template: the frames at path (a frame directory or one image) played at fps
 * from startTime to endTime, in ms of the video.
 */
data class ClipConfig(
    val startTime: Long,
    val endTime: Long,
    val path: String,
    val fps: Int,
    val scaleType: Int,
    val cropMode: Int,
    val sourceType: Int,
    val blendMode: Int
)
