/*
 * Logs a marker line and reports success right away, without reading inputs or touching the cache.
 */
package app.job.http

import android.content.Context
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import app.job.AppLogger
import app.job.Job
import app.job.JobData

class DummyJob : Job {

    override fun run(ctx: Context, data: JobData, cacheCtl: WorkflowCacheControl, onSuccess: () -> Unit, onFailure: (Int, String?) -> Unit) {
        AppLogger.info("========DummyJob========")
        onSuccess()
    }
}
