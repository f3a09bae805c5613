package app.time

// Packs the value into the upper bits and the flag into the lowest bit
fun encodeWithFlag(timestamp: Long, bit: Int): Long {
    // Example: timestamp 5 with bit 1 gives 11 before fromRawValue. The top bit of timestamp is
    // lost.
    return fromRawValue(((timestamp shl 1) + bit).toLong())
}

fun encodeFlagged(timestamp: Long): Long {
    return fromRawValue((timestamp shl 1) + 1L)
}

fun millisToNanos(millis: Long): Long {
    // Example: 3 ms gives 3,000,000. Overflows past about 9.2e12 ms.
    return (millis * 1000 * 1000)
}

fun nanosOfMillis(millis: Long): Long {
    return millisToNanos(millis)
}

fun encodeMillis(timestamp: Long): Long {
    return encodeFlagged(timestamp)
}

fun encodeRaw(timestamp: Long, bit: Int): Long {
    return encodeWithFlag(timestamp, bit)
}
