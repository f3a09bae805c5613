/*
 * Holds named marker symbols for channel outcomes: empty, offer success or failure, poll or
 * enqueue failure, and an invoked close handler.
 */
package channel.internal

import symbol.ChannelSymbol

object ChannelResult {

  @JvmField val EMPTY = ChannelSymbol("EMPTY")
  @JvmField val OFFER_SUCCESS = ChannelSymbol("OFFER_SUCCESS")
  @JvmField val OFFER_FAILED = ChannelSymbol("OFFER_FAILED")
  @JvmField val POLL_FAILED = ChannelSymbol("POLL_FAILED")
  @JvmField val ENQUEUE_FAILED = ChannelSymbol("ENQUEUE_FAILED")
  @JvmField val ON_CLOSE_HANDLER_INVOKED = ChannelSymbol("ON_CLOSE_HANDLER_INVOKED")

}
