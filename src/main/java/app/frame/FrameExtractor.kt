/*
 * Queues extraction jobs on a single worker, so they run one at a time in call order. Each job
 * drives app.video.FrameExtractor and reports to the callback on that worker thread.
 */
package app.frame

import java.io.File
import java.util.concurrent.Executors

/**
 * Runs extractions one after another on one background thread.
 */
class FrameExtractor {
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * callback gets whether frames were written and how many.
     */
    fun extract(config: FrameConfig, callback: (Boolean, Int) -> Unit) {
        executor.execute {
            var count = 0
            var success = false
            // Fully qualified because this class has the same simple name.
            val extractor = app.video.FrameExtractor(object : app.video.FrameExtractor.FrameListener {
                override fun onProgress(progress: Float) {}

                override fun onComplete(frameCount: Int) {
                    success = true
                    count = frameCount
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
            extractor.setMaxSize(config.width, config.height)
            extractor.setMaxTimeMs(config.lastSeconds * 1000L)
            extractor.extractFramesFromPath(config.videoPath, File(config.outputDir))
            // Read right after extractFramesFromPath returns, so only an onComplete during that
            // call counts; onError leaves false and 0.
            callback(success, count)
        }
    }
}
