package app.frame

/**
 * One extraction: the frames of the first lastSeconds of videoPath, at most width x height, into
 * outputDir as 001.jpg, 002.jpg ...
 */
data class FrameConfig(
    val videoPath: String,
    val outputDir: String,
    val width: Int,
    val height: Int,
    val lastSeconds: Int
)
