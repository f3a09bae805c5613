/*
 * Integer helpers that compute a non-negative remainder and, from it, the last value a stepped
 * range from start toward end reaches.
 */
package util

fun mod(x: Int, m: Int): Int {
    val r = x % m
    return if (r < 0) r + m else r
}

fun modDiff(a: Int, b: Int, m: Int): Int {
    return mod(mod(a, m) - mod(b, m), m)
}

/**
 * Example: start 1, end 9, step 3 gives 9 - mod(0 - 1, 3) = 9 - 2 = 7, matching 1, 4, 7; an empty
 * range returns end.
 */
fun progressionLast(start: Int, end: Int, step: Int): Int {
    return when {
        step > 0 -> {
            if (start >= end) {
                end
            } else {
                end - modDiff(end, start, step)
            }
        }
        step < 0 -> {
            if (start <= end) {
                end
            } else {
                end + modDiff(start, end, -step)
            }
        }
        else -> {
            throw IllegalArgumentException("Step is zero.")
        }
    }
}
