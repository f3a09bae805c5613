package app.result

/**
 * State of a background task: code 1 is loading, 2 is success with its data, 3 is failure.
 */
class StatusResult<T> private constructor(val code: Int, val data: T?) {
    companion object {
        fun <T> loading() = StatusResult<T>(1, null)
        fun <T> success(data: T) = StatusResult(2, data)
        fun <T> failure() = StatusResult<T>(3, null)
    }
}
