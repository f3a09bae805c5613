package app.job.http

import android.content.Context
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import workflow.AppLogger
import workflow.Job
import workflow.JobData

class DummyJob : Job {

    /**
     * Does no work: it logs a marker and always reports success.
     */
    override fun run(ctx: Context, data: JobData, cacheCtl: WorkflowCacheControl, onSuccess: () -> Unit, onFailure: (Int, String?) -> Unit) {
        AppLogger.info("========DummyJob========")
        onSuccess()
    }
}
