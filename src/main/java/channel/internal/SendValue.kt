/*
 * A pending send that holds one element and the suspended sender's continuation, resuming it with
 * Unit on delivery or failing it with the channel's send exception on close.
 */
package channel.internal

import continuation.DebugMode
import continuation.DebugStrings
import continuation.ResumableContinuation
import continuation.ResumeTokens
import lockfree.ChannelSymbol
import lockfree.Removable

open class SendValue<out E>(
    @JvmField val element: E,
    @JvmField val continuation: ResumableContinuation<Unit>
) : Send() {

    override fun sentElement(): E = element
    /**
     * Completes a resume begun by a successful tryResumeSend, using the same token that
     * tryResumeSend returns.
     */
    override fun completeResumeSend() { continuation.completeResume(ResumeTokens.RESUME_TOKEN) }
    override fun resumeReceiveClosed(closed: Closed<*>) { continuation.resumeWith(Result.failure(closed.sendException())) }

    override fun tryResumeSend(idempotent: Removable.PrepareOp?): ChannelSymbol? {
        // A null token means the continuation could not be resumed, and the caller gets null. The
        // prepare op's idempotent key is passed when one is given.
        val token = continuation.tryResume(Unit, idempotent?.idempotentKey)
            ?: return null
        if (DebugMode.assertionsEnabled() && token !== ResumeTokens.RESUME_TOKEN) throw AssertionError()
        // Reached only after tryResume produced a token.
        idempotent?.finishPrepare()
        return ResumeTokens.RESUME_TOKEN
    }

    override fun toString(): String = DebugStrings.classSimpleName(this) + "@" + DebugStrings.hexAddress(this) + "(" + sentElement() + ")"
}
