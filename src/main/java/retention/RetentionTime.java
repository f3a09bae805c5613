/*
 * Works out the second-day window from an activation time in the device's time zone: it runs from
 * the first midnight after activation to the midnight after that.
 */
package retention;

import java.util.Calendar;

/**
 * Day-2 retention: the user comes back on the calendar day after the activation day. The report
 * is due from the start of that day until its end.
 */
public class RetentionTime {

    /** Start of the day after activation: when the day-2 report becomes due. */
    public static long getNextTriggerTime(long activationTime) {
        return startOfDay(activationTime, 1);
    }

    /** End of the day after activation: after it no day-2 report is made. */
    public static long getDeadline(long activationTime) {
        return startOfDay(activationTime, 2);
    }

    public static boolean isSecondDay(long activationTime) {
        long now = System.currentTimeMillis();
        // The window is half-open: an activation at 15:30 on day 1 gives [day 2 00:00, day 3
        // 00:00), so a check at exactly day 3 00:00 is already false.
        return now >= getNextTriggerTime(activationTime) && now < getDeadline(activationTime);
    }

    /**
     * The time is cleared to midnight before days are added, so the result depends only on the
     * calendar date; adding to DAY_OF_YEAR rolls over month and year ends.
     */
    private static long startOfDay(long time, int daysLater) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, daysLater);
        return calendar.getTimeInMillis();
    }
}
