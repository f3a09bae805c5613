/*
 * Adapts a java.util.Random from subclasses into a kotlin.random.Random. Each method calls
 * getImpl() anew, so the source may change between calls.
 */
package random

import kotlin.random.Random

/** The upper [bitCount] bits of [value], as kotlin.random does it (its own helper is internal). */
private fun takeUpperBits(value: Int, bitCount: Int): Int =
    value.ushr(32 - bitCount) and (-bitCount).shr(31)

abstract class DelegatingRandom : Random() {

    abstract fun getImpl(): java.util.Random

    // Takes the top bitCount bits of one nextInt. For 8 the value is shifted right by 24 and
    // masked with -1. For 0 the mask is 0, so the result is 0.
    override fun nextBits(bitCount: Int): Int =
        takeUpperBits(getImpl().nextInt(), bitCount)

    override fun nextBoolean(): Boolean = getImpl().nextBoolean()

    override fun nextBytes(array: ByteArray): ByteArray {
        getImpl().nextBytes(array)
        return array
    }

    override fun nextDouble(): Double = getImpl().nextDouble()

    override fun nextFloat(): Float = getImpl().nextFloat()

    override fun nextInt(): Int = getImpl().nextInt()

    override fun nextLong(): Long = getImpl().nextLong()

    // Throws IllegalArgumentException when until is not positive, as
    // java.util.Random.nextInt(bound) does.
    override fun nextInt(until: Int): Int = getImpl().nextInt(until)
}
