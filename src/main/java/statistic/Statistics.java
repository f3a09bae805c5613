/*
 * Sends one key-behaviour record per call, with the data fixed and the caller's account id and
 * result code passed straight through.
 */
package statistic;

import android.content.Context;

import app.statistics.StatisticReporter;

/**
 * Ad SDK statistics. The key-behaviour xls result goes out as a 670 record: the promotion
 * account id as action, the result as type (0 parsed, 1 download failed, 2 parse failed).
 */
public class Statistics {

    /**
     * result is not checked, so codes outside 0 to 2 go out as they are.
     */
    public static void uploadBehaviorResult(Context context, int result, String advId) {
        StatisticReporter.sendStatistic(context, new StatisticReporter.StatisticBuilder()
                .setData("key_behavior_xls")
                .setAction(advId)
                .setType(result));
    }
}
