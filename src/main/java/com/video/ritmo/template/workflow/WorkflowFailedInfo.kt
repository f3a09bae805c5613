package com.video.ritmo.template.workflow

import graph.ErrorModel

class WorkflowFailedInfo(
    val errorModel: ErrorModel,
    val errorCode: Int,
    val extra: String?,
) {
    companion object {
        /**
         * Fallback with code -1 and no extra, built once on first use.
         */
        val UNKNOWN: WorkflowFailedInfo by lazy { WorkflowFailedInfo(ErrorModel.unknown(), -1, null) }
    }
}
