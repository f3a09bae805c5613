/*
 * Builds statistic records and sends them through BaseStatistic. Each report method fills a
 * StatisticBuilder and passes it to sendStatistic, which writes the fields in a fixed order with
 * "||" between them.
 */
package app.statistics;

import android.content.Context;

import com.cs.bd.commerce.util.statistics.BaseStatistic;

import app.util.ChannelStore;
import logging.Logger;

public class StatisticReporter extends BaseStatistic {

    /**
     * For example, time 12 with type 1 gives data "gomo_get_time", action "12", type 1; type 1, 2
     * or 3 marks which of NetTimeTracker's durations it is.
     */
    public static void reportGetTime(Context context, long time, int type) {
        StatisticBuilder builder = new StatisticBuilder()
                .setData("gomo_get_time")
                .setAction("" + time)
                .setType(type);

        sendStatistic(context, builder);
    }

    public static void reportUpgrade(Context context) {
        // No action or type is set, so action goes out null and type goes out as 0.
        StatisticBuilder builder = new StatisticBuilder()
                .setData("from_upgrade");

        sendStatistic(context, builder);
    }

    public static void reportGetTimeFirst(Context context, long time) {
        reportGetTime(context, time, 1);
    }

    public static void reportGetTimeSecond(Context context, long time) {
        reportGetTime(context, time, 2);
    }

    public static void reportGetTimeThird(Context context, long time) {
        reportGetTime(context, time, 3);
    }

    /**
     * The source number goes in as the action, with type fixed at 2.
     */
    public static void reportUserSource(Context context, int source) {
        StatisticBuilder builder = new StatisticBuilder()
                .setData("user_from")
                .setAction("" + source)
                .setType(2);
        sendStatistic(context, builder);
    }

    public static void sendStatistic(Context context, StatisticBuilder builder) {
        // The channel id from ChannelStore is always the last field.
        int sourceId = ChannelStore.getInstance(context).getChannelId();
        StringBuffer stringBuffer = new StringBuffer();
        // Field order: "670", action, data, "1", category, label, type, channel id; the finished
        // buffer is passed to BaseStatistic.b with 103 and 670.
        BaseStatistic.a(stringBuffer, "670");
        stringBuffer.append("||");
        BaseStatistic.a(stringBuffer, builder.action);
        stringBuffer.append("||");
        BaseStatistic.a(stringBuffer, builder.data);
        stringBuffer.append("||");
        BaseStatistic.a(stringBuffer, "1");
        stringBuffer.append("||");
        BaseStatistic.a(stringBuffer, builder.category);
        stringBuffer.append("||");
        BaseStatistic.a(stringBuffer, builder.label);
        stringBuffer.append("||");
        BaseStatistic.a(stringBuffer, String.valueOf(builder.type));
        stringBuffer.append("||");
        BaseStatistic.a(stringBuffer, String.valueOf(sourceId));
        BaseStatistic.b(context, 103, 670, stringBuffer);
        Logger.info("BuyTracker_statistics", String.format("[Statistics103::upload] %s", stringBuffer.toString()));
    }


    /**
     * category and label have no setters, so reports built only through these setters carry them
     * as null.
     */
    public static class StatisticBuilder {
        public String data;
        public int type;
        public String action;
        public String category;
        public String label;

        public StatisticBuilder setData(String data) {
            this.data = data;
            return this;
        }

        public StatisticBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public StatisticBuilder setAction(String action) {
            this.action = action;
            return this;
        }
    }
}
