/*
 * Marker printed in brackets: symbol "CLOSED" shows as "<CLOSED>".
 */
package symbol

/** A named marker value, compared by identity. */
class ChannelSymbol(val symbol: String) {
    override fun toString() = "<$symbol>"
}
