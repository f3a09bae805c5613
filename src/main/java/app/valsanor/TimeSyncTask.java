/*
 * Keeps the locally stored server time record fresh. update skips when the last request was under
 * four hours ago and otherwise hands this task to TaskScheduler; run then sends a TimeRequest with
 * this object as its callback. A response with success 1 becomes a TimeRecord saved through
 * AvoidStore, while failures and parse errors leave the stored record unchanged.
 */
package app.valsanor;

import android.content.Context;

import org.json.JSONObject;
import org.json.JSONTokener;

import ad.avoid.AvoidStore;
import logging.Logger;
import scheduler.TaskScheduler;

/**
 * A task to sync time with the server.
 */

public class TimeSyncTask implements Runnable, TimeRequest.TimeResponseCallback {

    public Context appContext;

    public TimeSyncTask(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static TimeRecord loadRecord(Context context) {
        return AvoidStore.loadFreq(context);
    }

    @Override
    public void onTimeResponse(String result) {
        Logger.debug("ValsaNor", "onFinish=" + result);
        try {
            do {
                JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
                // A missing or non-1 success field leaves the loop without saving.
                boolean success = 1 == jsonObject.optInt("success");
                if (!success) {
                    break;
                }

                long currentTime = jsonObject.optLong("currentTime", 0);
                // Server and cached time both come from currentTime, and the request time is the
                // local clock when the response is handled.
                TimeRecord record = new TimeRecord(
                        System.currentTimeMillis(), currentTime, currentTime);
                AvoidStore.saveFreq(appContext, record);
            } while (false);
        } catch (Throwable t) {
            Logger.error("ValsaNor", "onFinish exception", t);
        }

    }


    @Override
    public void run() {
        Logger.debug("ValsaNor", "startReq");
        new TimeRequest(appContext, this).send();
    }

    public void update() {
        TimeRecord record = loadRecord(appContext);
        // 4 hours is 14,400,000 ms. A request 3 hours ago skips and one 5 hours ago refreshes, and
        // Math.abs treats a stored time 5 hours in the future the same as one 5 hours past.
        long duration = 1000 * 60 * 60 * 4; // 4小时请求一次
        if (Math.abs(System.currentTimeMillis() - record.getRequestTime()) < duration) {
            Logger.debug("ValsaNor", "update-->still valid ignored");
            return;
        }

        Logger.debug("ValsaNor", "update-->start");
        TaskScheduler.getInstance().submit(this);
        TaskScheduler.getInstance().schedule(this);
    }
}
