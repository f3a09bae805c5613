/*
 * Schedules a Call on one shared single-thread executor, so all tasks run one at a time. A failure
 * reschedules the same call with one fewer retry left. execute reads delay and retryCount at once,
 * so set them first; the callback field is read only when a call succeeds.
 */
package task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import common.TrackerLog;

/**
 * Runs one tracker request off the main thread after the delay, trying again up to the retry
 * count; the answer of the first try that succeeds goes to the callback on the main thread.
 */
public class RequestTask<T> {

    /** One request: its exchange with the server, throwing when it failed. */
    public interface Call<T> {
        T call() throws Exception;
    }

    public interface Callback<T> {
        void onResult(T response);
    }

    /**
     * Static, so every RequestTask shares this one thread, and a slow call holds up all the
     * others.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    /**
     * Gap in ms before each retry, whatever the first delay was.
     */
    private static final long RETRY_DELAY = 3000;

    private final Handler mainHandler;
    private long delay;
    private int retryCount;
    private Callback<T> callback;

    public RequestTask(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setCallback(Callback<T> callback) {
        this.callback = callback;
    }

    public void execute(Call<T> call) {
        schedule(call, delay, retryCount);
    }

    private void schedule(Call<T> call, long delay, int retriesLeft) {
        EXECUTOR.schedule(() -> {
            try {
                T response = call.call();
                if (callback != null) {
                    mainHandler.post(() -> callback.onResult(response));
                }
            } catch (Exception e) {
                TrackerLog.warn("request failed: " + e);
                // retryCount 2 allows three tries: the first after delay, then two more 3000 ms
                // apart. If all of them fail, the callback is never told.
                if (retriesLeft > 0) {
                    schedule(call, RETRY_DELAY, retriesLeft - 1);
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }
}
