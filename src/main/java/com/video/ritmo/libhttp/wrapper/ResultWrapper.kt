/*
 * Runs a suspending block on a dispatcher, IO by default, and folds its outcome into ApiResult. A
 * value becomes Success, an HttpException becomes Error with its status code and error-body text,
 * and any other throwable becomes Error with code -1.
 */
package com.video.ritmo.libhttp.wrapper

import result.ApiResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

@Suppress("BlockingMethodInNonBlockingContext")
suspend inline fun<T> safeApiCall(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    crossinline block: suspend () -> T
): ApiResult<T> = withContext(dispatcher) {
    try {
        ApiResult.Success(block())
    } catch (throwable: Throwable) {
        when(throwable) {
            is HttpException -> {
                // The error body is read on the dispatcher thread, and a missing response or body
                // gives a null message.
                ApiResult.Error(code = throwable.code(), message = throwable.response()?.errorBody()?.string())
            }
            else -> {
                // CancellationException also lands here because Throwable is caught, so a
                // cancelled block yields Error(-1) instead of propagating.
                ApiResult.Error(code = -1, message = throwable.message)
            }
        }
    }
}
