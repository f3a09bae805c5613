package app.job

import android.content.Context
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl

/**
 * One step of a workflow graph. A job reports exactly one of onSuccess or onFailure(code, message),
 * from any thread.
 */
interface Job {
    fun run(
        context: Context,
        data: JobData,
        cacheControl: WorkflowCacheControl,
        onSuccess: () -> Unit,
        onFailure: (Int, String?) -> Unit
    )
}

/**
 * Creates the job that runs a node of the graph, or null for an unknown type.
 */
interface JobCreator {
    fun create(model: JobConfig): Job?
}
