/*
 * Holds an inclusive Int range in which every empty (reversed) range compares equal and hashes to
 * -1, so any reversed range equals EMPTY (1..0).
 */
package ranges

class IntRange2(
    override val start: Int,
    override val endInclusive: Int
) : ClosedRange<Int>{
    @Override
    override fun equals(other: Any?): Boolean {
        return other is IntRange2 && (isEmpty() && other.isEmpty() ||
                (start == other.start && endInclusive == other.endInclusive))
    }

    override fun hashCode(): Int {
        return if (isEmpty()) -1 else (31 * start + endInclusive)
    }

    override fun isEmpty(): Boolean {
        return start > endInclusive
    }

    override fun toString() = "$start..$endInclusive"

    companion object {
        public val EMPTY: IntRange2 = IntRange2(1, 0)

    }
}
