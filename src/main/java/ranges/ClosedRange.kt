package ranges

interface ClosedRange<T : Comparable<T>> {
    /**
     * The minimum value in the range.
     */
    public val start: T

    /**
     * The maximum value in the range (inclusive).
     */
    public val endInclusive: T

    /**
     * True when value lies in start..endInclusive, both ends included; always false for an empty
     * range.
     */
    public operator fun contains(value: T): Boolean =
        value >= start && value <= endInclusive

    /**
     * Checks whether the range is empty.
     *
     * The range is empty if its start value is _greater_ than the end value.
     *
     * A range with such start and end values is called _reversed_.
     */
    public fun isEmpty(): Boolean = start > endInclusive
}
