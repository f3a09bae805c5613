/*
 * With a 26-bit high and a 27-bit low, yields a double in [0, 1).
 */
package random

internal fun doubleFromBits(high: Int, low: Int): Double =
    ((high.toLong() shl 27) + low) / (1L shl 53).toDouble()
