// Stand-in for the commerce utility library (not served): builds "||"-joined statistic records and
// posts each, with its log and function ids, to the statistics path of the app's server.
package com.cs.bd.commerce.util.statistics;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.RequestHelper;

public class BaseStatistic {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** Appends one field; a null field is left empty. */
    public static void a(StringBuffer buffer, String value) {
        if (value != null) {
            buffer.append(value);
        }
    }

    /** Posts the record off the calling thread; a failed post is dropped. */
    public static void b(Context context, int logId, int functionId, StringBuffer record) {
        JsonObject body = new JsonObject();
        body.addProperty("package", context.getPackageName());
        body.addProperty("log_id", logId);
        body.addProperty("function_id", functionId);
        body.addProperty("record", record.toString());
        EXECUTOR.execute(() -> {
            try {
                RequestHelper.postJson("/statistics", body.toString());
            } catch (Exception ignored) {
            }
        });
    }
}
