package app.time

import java.util.concurrent.TimeUnit

/**
 * Converts [timestamp] from [sourceUnit] to [targetUnit]
 * @param sourceUnit - Unit to convert from
 * @param targetUnit - TimeUnit to convert to
 */
fun convert(timestamp: Long, sourceUnit: TimeUnit, targetUnit: TimeUnit): Long {
    // Truncates toward coarser units and saturates at Long.MIN_VALUE or Long.MAX_VALUE on
    // overflow.
    return targetUnit.convert(timestamp, sourceUnit)
}
