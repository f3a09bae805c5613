/*
 * Schedules a blocking call on one shared background thread and, whenever the call throws,
 * schedules it again after retryInterval, with no limit on tries. The setters return this for
 * chaining; the retry interval and the callback are read when a try ends, not when execute is
 * called.
 */
package app.upload;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import logging.Logger;
import task.RequestTask;

/**
 * Runs an upload off the main thread and, while it fails, again after each retry interval; the
 * answer of the try that succeeds goes to the callback.
 */
public class UntilSuccessExecutor<T> {

    /**
     * One thread for all instances, so tries of different uploads run one after another in the
     * order they fall due.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    /**
     * One minute, 60000 ms, unless setRetryInterval changes it.
     */
    private long retryInterval = TimeUnit.MINUTES.toMillis(1);
    private RequestTask.Callback<T> callback;

    public UntilSuccessExecutor(Context context) {
    }

    public UntilSuccessExecutor<T> setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
        return this;
    }

    public UntilSuccessExecutor<T> setCallback(RequestTask.Callback<T> callback) {
        this.callback = callback;
        return this;
    }

    public void execute(RequestTask.Call<T> call) {
        schedule(call, 0);
    }

    private void schedule(RequestTask.Call<T> call, long delay) {
        EXECUTOR.schedule(() -> {
            try {
                T response = call.call();
                // Without a callback the result of a successful try is dropped.
                if (callback != null) {
                    callback.onResult(response);
                }
            } catch (Exception e) {
                Logger.warn("BuyTracker", "upload failed, retrying later: " + e);
                schedule(call, retryInterval);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}
