/*
 * Three entry points, one per behaviour kind, all lead into report, which builds and sends a
 * single record; only the data value differs between them.
 */
package statistics;

import android.content.Context;

import app.statistics.StatisticReporter;

/**
 * Ad SDK statistics of a reached key behaviour: the promotion account id as action, the behaviour
 * as data, the collected ad ids as label and whether it is uploaded as an event (1) or handed to
 * the app (0) as type.
 */
public class StatisticsReporter {

    public static void reportClick(Context context, String advId, String adIds, boolean upload) {
        report(context, "key_behavior_click", advId, adIds, upload);
    }

    public static void reportShow(Context context, String advId, String adIds, boolean upload) {
        report(context, "key_behavior_show", advId, adIds, upload);
    }

    public static void reportOther(Context context, String advId, String adIds, boolean upload) {
        report(context, "key_behavior_other", advId, adIds, upload);
    }

    private static void report(Context context, String data, String advId, String adIds, boolean upload) {
        StatisticReporter.StatisticBuilder builder = new StatisticReporter.StatisticBuilder()
                .setData(data)
                .setAction(advId)
                .setType(upload ? 1 : 0);
        // adIds goes out unchanged, null included.
        builder.label = adIds;
        StatisticReporter.sendStatistic(context, builder);
    }
}
