/*
 * Sending side of a channel: close, check closed state, and send, suspending or not.
 */
package channel.internal

interface SendChannel<in E> {

    fun isClosedForSend(): Boolean
    fun invokeOnClose(handler: (cause: Throwable?) -> Unit)

    fun close(cause: Throwable? = null): Boolean
    suspend fun send(element: E)
    fun trySend(element: E): Any
}
