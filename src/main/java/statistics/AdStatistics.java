/*
 * Sends one StatisticReporter record per operation, with the remark as label.
 */
package statistics;

import android.content.Context;

import app.statistics.StatisticReporter;

/**
 * Ad SDK statistics of one ad operation: the operation code as data, the entrance as action and
 * the result as type; the remaining fields have no column in the 670 record.
 */
public class AdStatistics {

    public static void upload(Context context, String sender, String operation, int count, String entrance,
                              String tab, String position, String associatedObject, String result, String remark) {
        StatisticReporter.StatisticBuilder builder = new StatisticReporter.StatisticBuilder()
                .setData(operation)
                .setAction(entrance)
                .setType(util.StringUtils.toInt(result, 0));
        builder.label = remark;
        StatisticReporter.sendStatistic(context, builder);
    }
}
