package app.job

import com.video.ritmo.template.workflow.WorkflowFailedInfo
import java.util.function.BiPredicate

/**
 * A named list of jobs run in order, then the first outgoing branch whose predicate holds.
 */
class Branch(val name: String) {
    val jobs: MutableList<JobConfig> = mutableListOf()
    val branches: MutableList<Pair<BiPredicate<JobData, Boolean>, Branch>> = mutableListOf()
}

/**
 * A workflow graph, built by adding jobs to its root branch.
 */
class JobGraph {
    val rootBranch = Branch("root")

    fun addJob(job: JobConfig): JobGraph {
        rootBranch.jobs.add(job)
        return this
    }
}

/**
 * Receives a graph's result. A graph whose observer is no longer alive stops before its next job.
 */
interface WorkflowObserver {
    fun onWorkflowComplete(success: Boolean, dataCenter: Map<String, Any>, failedInfo: WorkflowFailedInfo?)

    fun isAlive(): Boolean
}
