/*
 * Lenient number parsing and array joining helpers.
 */
package app.media

fun parseIntOrZero(v: String?) : Int {
    if (v == null) return 0
    var i = 0
    // Blank or non-numeric input such as "12a", and out-of-range values, all yield zero.
    try { i = v.toInt() } catch (_: Exception) {}
    return i
}

fun parseLongOrZero(v: String?) : Long {
    if (v == null) return 0L
    var i = 0L
    try { i = v.toLong() } catch (_: Exception) {}
    return i
}

fun Array<String>.joinWithSpaces(): String {
    val stringBuilder = StringBuilder()
    for (str in this) {
        // Every element, the last included, gets two spaces, so ["a","b"] yields "a  b  ".
        stringBuilder.append(str).append("  ") // Append each string with two spaces
    }
    return stringBuilder.toString()
}
