/*
 * Builds one StatisticReporter record per call, with the module id as action, and sends it at
 * once. A request result carries the status as type and the message as label. Experiment info
 * carries the experiment id as type and the filter id, as text, as label.
 */
package statistic;

import android.content.Context;

import app.statistics.StatisticReporter;

/**
 * Ad SDK statistics of its A/B requests: the answer's status per module, and the experiment and
 * filter ids of a successful answer.
 */
public class AbTestStatistic {

    public static void uploadRequestResult(Context context, String moduleId, int status, String message) {
        StatisticReporter.StatisticBuilder builder = new StatisticReporter.StatisticBuilder()
                .setData("abtest_request")
                .setAction(moduleId)
                .setType(status);
        builder.label = message;
        StatisticReporter.sendStatistic(context, builder);
    }

    public static void uploadAbTestInfo(Context context, String moduleId, int abtestId, int filterId) {
        StatisticReporter.StatisticBuilder builder = new StatisticReporter.StatisticBuilder()
                .setData("abtest_info")
                .setAction(moduleId)
                .setType(abtestId);
        // The label is a string, so filter id 7 goes out as "7".
        builder.label = String.valueOf(filterId);
        StatisticReporter.sendStatistic(context, builder);
    }
}
