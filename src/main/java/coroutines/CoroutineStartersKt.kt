/*
 * Starts coroutines through their dispatcher in cancellable mode. If starting fails synchronously,
 * the error is delivered to the completion continuation and then rethrown to the caller.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

public fun Continuation<*>.reportException(e: Throwable) = resumeWithException(e)

/**
 * Resumes with the failure and then throws e, so both the continuation and the caller see the
 * exception.
 */
public fun Continuation<*>.resumeWithException(e: Throwable) {
    resumeWith(Result.failure(e))
    throw e
}

public fun Continuation<Unit>.startCoroutineCancellable(
    completion: Continuation<*> // Completion continuation called iff exception is thrown from intercepted.resumeCancellableWith
) {
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        completion.reportException(e)
    }
}

fun <T> (suspend () -> T).startCoroutineFromBlock(completion: Continuation<T>) {
    try {
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))

    } catch (e: Throwable) {
        completion.reportException(e)
    }
}

/**
 * Same as startCoroutineFromBlock, but it binds a receiver and forwards onCancellation to
 * resumeCancellableWith.
 */
fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null) {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)

    } catch (e: Throwable) {
        completion.reportException(e)
    }
}
