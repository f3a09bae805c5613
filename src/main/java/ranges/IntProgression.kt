/*
 * Iterates Ints from start toward end by step and stops at end or at the last value before
 * overshooting it; for example, (1, 6, 2) yields 1, 3, 5.
 */
package ranges

public class IntProgression(start: Int, public val end: Int, public val step: Int) : IntIterator() {
    private var more: Boolean = if (step > 0) start <= end else start >= end
    private var next = if (more) start else end

    override fun hasNext(): Boolean{
        return more
    }

    override fun nextInt(): Int {
        val value = next
        if (next == end || (end.toLong() - next) / step == 0L){
            if (!more) throw  NoSuchElementException()
            more = false
        }
        else next += step
        return value
    }
}
