/*
 * Runs a graph of jobs one at a time on its own HandlerThread, moving from branch to branch. start
 * posts a run message, and each run takes the next job off the current branch, creates it with
 * jobFactory and runs it. The job's callback records the outcome and posts the run message again.
 * When a branch runs out of jobs, its predicates choose the next branch. finish hands the outcome
 * to the observer on the main thread and stops the worker.
 */
package com.video.ritmo.template.workflow

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.ArrayMap
import android.util.Log
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import app.job.AppLogger
import app.job.Branch
import app.job.Job
import app.job.JobConfig
import app.job.JobCreator
import app.job.JobData
import app.job.JobGraph
import app.job.WorkflowObserver

internal class WorkflowGraphResolver(
    private val context: Context,
    private val cacheControl: WorkflowCacheControl,
    private val graphBuilder: JobGraph,
    private val jobFactory: JobCreator,
) : Handler.Callback {

    private var currentBranch: Branch = graphBuilder.rootBranch
    private var currentJob: JobConfig? = null
    private var failedInfo: WorkflowFailedInfo? = null
    private val visitedJobs = mutableSetOf<Job>()
    private var observer: WorkflowObserver? = null
    private var started: Boolean = false
    /**
     * Starts true and is set only by job callbacks. Switching branch does not reset it, so after
     * one failure the next job pulled ends the graph as failed.
     */
    private var success: Boolean = true
    private val workerThread = HandlerThread("WorkflowGraphResolver").apply { start() }
    private val workerHandler = Handler(workerThread.looper, this)
    private val mainHandler = Handler(Looper.getMainLooper())

    val resultMap = ArrayMap<String, Any?>()

    /**
     * Callbacks may arrive from other threads, so this check is done under the resolver's lock. It
     * returns true only the first time for a job, so a second success or failure report from that
     * job is dropped.
     */
    private fun markJobVisited(job: Job): Boolean {
        synchronized(this) {
            if (visitedJobs.contains(job)) return false
            visitedJobs.add(job)
            return true
        }
    }

    companion object {
        const val TAG = "WorkflowGraph"
        private const val MSG_GRAPH_RUN = 0x3E9L.toInt()
    }

    /**
     * Runs once the current branch has no jobs left. A branch with no outgoing edges ends the
     * graph with the current success value. Otherwise the first predicate that accepts the last
     * job data and success flag picks the next branch. If none accepts, the graph ends as failed.
     */
    private fun switchBranch() {
        // If no job has run yet, predicates are tested against JobConfig.unknown().
        val currentJobData = currentJob ?: JobConfig.unknown()
        val branches = currentBranch.branches
        if (branches.isEmpty()) {
            finish(success)
            return
        }
        for ((predict, nextBranch) in branches) {
            val next = predict.test(JobData(currentJobData, resultMap), success)
            if (next) {
                currentBranch = nextBranch
                Log.d(TAG, "switch to branch:${nextBranch.name}")
                nextWorkflowJob()
                return
            }
        }

        finish(false)
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_GRAPH_RUN -> {
                nextWorkflowJob()
            }
        }
        return false
    }

    private fun nextWorkflowJob() {
        //没有更多的 Job了，则切换新 Branch => Next
        val errorModel = currentBranch.jobs.removeFirstOrNull()
        if (errorModel == null) {
            switchBranch()
            return
        }

        //Finish
        if (!success) {
            finish(false)
            return
        }

        // Cancellation is checked only between jobs, so a running job is not stopped. A null
        // observer does not count as cancelled.
        if (observer?.isAlive() == false) {
            finish(false)
            Log.d(TAG, "===============Job Cancel==============")
            return
        }

        //Start next Job
        currentJob = errorModel
        val job = jobFactory.create(errorModel)
        if (job == null) {
            Log.e(TAG, "ERROR")
            // An unknown job type ends the graph as failed, and the observer gets the result.
            Log.e(TAG, "Cannot found type:${errorModel.type}")
            finish(false)
            return
        }

        // beforeRun, the job and afterRun share this JobData and its resultMap, so values a job
        // stores are seen by later jobs and by branch predicates.
        val currentJobData = JobData(errorModel, resultMap)
        errorModel.beforeRun?.invoke(currentJobData)
        job.run(context, currentJobData, cacheControl, {
            if (markJobVisited(job)) {
                errorModel.afterRun?.invoke(currentJobData)
                Log.d(TAG, "[${errorModel.type}] complete success.")
                success = true
                workerHandler.sendEmptyMessage(MSG_GRAPH_RUN)
            }
        }, { code, extra ->
            if (markJobVisited(job)) {
                failedInfo = WorkflowFailedInfo(errorModel, code, extra)
                Log.d(TAG, "[${errorModel.type}] failed: ${code}, extra:${extra}")
                success = false
                workerHandler.sendEmptyMessage(MSG_GRAPH_RUN)
            }
        })
    }

    private fun logResults() {
        val sb = StringBuilder()
        sb.append("========================================")
            .append("\n")
        resultMap.forEach {
            sb.append("[key=").append(it.key).append("]")
                .append(" == ").append("[").append(it.value).append("]")
                .append("\n")
        }
        Log.d(TAG, sb.toString())
    }

    /**
     * Clearing the pending messages and quitting the worker thread means this resolver cannot run
     * again. The observer gets resultMap itself together with the last failure.
     */
    private fun finish(success: Boolean) {
        Log.d(TAG, "All workflow is Complete, success:$success")
        logResults()
        @Suppress("UNCHECKED_CAST")
        mainHandler.post { observer?.onWorkflowComplete(success, resultMap as Map<String, Any>, failedInfo) }
        workerHandler.removeCallbacksAndMessages(null)
        workerThread.quit()
    }

    /**
     * Only the first call takes effect; later calls are ignored, even if they pass another
     * observer.
     */
    fun start(observer: WorkflowObserver) {
        synchronized(this) {
            if (started) {
                return
            }
            started = true
            this.observer = observer
            AppLogger.log("===============Graph Start==============")
            workerHandler.sendEmptyMessage(MSG_GRAPH_RUN)
        }
    }
}
