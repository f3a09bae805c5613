package continuation

/**
 * Final result of a continuation together with its cancellation handlers and cancellation cause.
 */
data class CompletedContinuation(
    val result: Any?,
    val cancelHandler: CancelHandler? = null,
    val onCancellation: ((cause: Throwable) -> Unit)? = null,
    val idempotentResume: Any? = null,
    val cancelCause: Throwable? = null
) {
    /**
     * A result counts as cancelled exactly when a cause is stored; no separate flag exists.
     */
    val isCancelled: Boolean get() = cancelCause != null

    /**
     * Invokes the [cancelHandler] and the [onCancellation] handler, if set, through the given continuation.
     */
    fun invokeHandlers(cont: CancelableContinuation<*>, cause: Throwable) {
        // The cancel handler always runs before onCancellation; each is skipped when null.
        cancelHandler?.let { cont.callCancelHandler(it, cause) }
        onCancellation?.let { cont.callOnCancellation(it, cause) }
    }
}
