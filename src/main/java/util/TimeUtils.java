/*
 * Returns wall-clock milliseconds, so device clock changes shift it.
 */
package util;

/**
 * The ad SDK's clock, read where it measures retention and schedules checks.
 */
public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
