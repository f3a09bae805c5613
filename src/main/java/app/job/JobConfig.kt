package app.job

import android.util.ArrayMap

/**
 * A node of a workflow graph: the job type, its fixed parameters, and the maps from the job's own
 * input and output keys to the shared result slots.
 */
class JobConfig(
    val type: String,
    val params: MutableMap<String, Any?> = jobParams(0),
    val input: Map<String, String> = jobDataMap(0),
    val output: Map<String, String> = jobDataMap(0),
    val beforeRun: ((JobData) -> Unit)? = null,
    val afterRun: ((JobData) -> Unit)? = null,
) {
    companion object {
        /** Placeholder node for results that no job produced. */
        fun unknown() = JobConfig("DummyJob")
    }
}

fun jobParams(size: Int): ArrayMap<String, Any?> = ArrayMap(size)

fun jobDataMap(size: Int): ArrayMap<String, String> = ArrayMap(size)
