/*
 * Starts suspend blocks at once on the calling thread, bypassing the dispatcher, and routes their
 * outcome to a completion continuation. The first pair installs the completion context's
 * thread-context elements for the synchronous part and restores them afterwards; the run variants
 * skip that step. The ScopeCoroutine helpers instead return the block's result directly to the
 * caller. They return COROUTINE_SUSPENDED when the block suspends or when children are still
 * pending.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    // Wrapping the completion lets debug probes track the coroutine, so the wrapper is resumed
    // instead of the raw completion.
    val probeCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(probeCompletion)
        } finally {
            // Restored in finally so that a throwing block does not leave the coroutine's context
            // on the caller's thread.
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        probeCompletion.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the block will resume probeCompletion itself later, so only a
    // directly returned value is delivered here.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        probeCompletion.resume(result as T)
    }
}

fun <R, T> (suspend R.() -> T).startCoroutineUndispatchedWithReceiver(receiver: R, completion: Continuation<T>) {
    val probeCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, probeCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        probeCompletion.resumeWith(Result.failure(e))
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        probeCompletion.resume(result as T)
    }
}

/**
 * Like startCoroutineUndispatched, but it leaves the thread context as the caller has it.
 */
internal fun <T> (suspend () -> T).runUndispatchedBlock(completion: Continuation<T>) {
    val probeCompletion = probeCoroutineCreated(completion)
    val result = try {
        startCoroutineUninterceptedOrReturn(probeCompletion)
    } catch (e: Throwable) {
        probeCompletion.resumeWith(Result.failure(e))
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        probeCompletion.resume(result as T)
    }
}

internal fun <R, T> (suspend R.() -> T).runUndispatchedWithReceiver(receiver: R, completion: Continuation<T>) {
    val probeCompletion = probeCoroutineCreated(completion)
    val result = try {
        startCoroutineUninterceptedOrReturn(receiver, probeCompletion)
    } catch (e: Throwable) {
        probeCompletion.resumeWith(Result.failure(e))
        return
    }

    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        probeCompletion.resume(result as T)
    }
}

internal fun <T, R> ScopeCoroutine<T>.invokeUndispatchedResult(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A synchronous throw becomes an exceptional result, so it goes through the same
        // completion path as a returned value.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // makeCompletingOnce moves the scope towards completion. While children are still active, the
    // state is COMPLETING_WAITING_CHILDREN and the caller gets COROUTINE_SUSPENDED.
    val state = makeCompletingOnce(result)
    return when {
        state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
        state is CompletedExceptionally -> {
            // The stack trace is recovered against uCont, the continuation of the suspended
            // caller.
            throw recoverStackTrace(state.cause, uCont)
        }

        else -> state.unboxState()
    }
}


internal fun <T, R> ScopeCoroutine<T>.invokeUndispatchedResultTimeoutAware(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    return when {
        state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
        state is CompletedExceptionally -> {
            // A timeout raised by this very coroutine does not rethrow its own cancellation
            if (state.cause is TimeoutCancellationException && (state.cause as TimeoutCancellationException).coroutine === this) {
                // Example: the block returns 5 after this scope's own timeout has fired, so the
                // state holds the timeout, but 5 is returned. If the block itself threw, its own
                // exception is rethrown instead of the timeout.
                if (result is CompletedExceptionally) {
                    throw recoverStackTrace(result.cause, uCont)
                }
                result
            } else {
                // Any other cause, including a timeout raised by a different coroutine, is
                // rethrown.
                throw recoverStackTrace(state.cause, uCont)
            }
        }

        else -> state.unboxState()
    }
}
