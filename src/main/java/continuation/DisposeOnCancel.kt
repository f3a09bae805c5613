/*
 * Cancel node that disposes its wrapped handle when cancellation reaches it.
 */
package continuation

class DisposeOnCancel(private val handle: Disposable) : CancelNode() {

    override fun cancel(cause: Throwable?) {
        handle.dispose()
    }

}
