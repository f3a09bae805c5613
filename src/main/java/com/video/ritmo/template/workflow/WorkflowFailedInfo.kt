/*
 * Records which job config failed, its error code and optional extra text; UNKNOWN holds code -1
 * and no extra.
 */
package com.video.ritmo.template.workflow

import app.job.JobConfig

class WorkflowFailedInfo(
    val errorModel: JobConfig,
    val errorCode: Int,
    val extra: String?,
) {
    companion object {
        val UNKNOWN: WorkflowFailedInfo by lazy { WorkflowFailedInfo(JobConfig.unknown(), -1, null) }
    }
}
