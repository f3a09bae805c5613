/*
 * Schedules periodic A/B test configuration requests, stores their results and notifies registered
 * listeners on the main thread. The constructor hands work to a background executor, which
 * registers the store and arms a repeating alarm whose delay comes from the store. When the alarm
 * fires, UpdateHandler starts a worker thread that requests module 1142 and, when ad params enable
 * it, module 1148. Each successful result is saved and dispatched to listeners, and every result
 * is reported to statistics.
 */
package app.abtest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cs.bd.ad.manager.adcontrol.KeyBehaviorType;
import com.cs.bd.ad.params.AdParams;

import alarm.CustomAlarm;

import app.ads.behavior.KeyBehaviorManager;

import executor.TaskExecutor;

import statistic.AbTestStatistic;

import thread.TaskThread;

import utils.AlarmHelper;
import utils.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 策略调度更新管理
 */

public class AbTestManager {
    private Context appContext;
    /**
     * Shared monitor for addListener and the main-thread dispatch loop.
     */
    private byte[] lock = new byte[0];
    private UpdateHandler updateHandler;
    private AbTestStore store;
    private List<Listener> listeners;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private static AbTestManager instance;

    public AbTestManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.updateHandler = new UpdateHandler();
        this.store = new AbTestStore();
        this.listeners = new CopyOnWriteArrayList<>();

        // Store registration and the first scheduling run off the calling thread, so the
        // constructor returns before the alarm is armed.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                store.addListener(appContext);
                scheduleCheck();
            }
        });
    }

    public static AbTestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AbTestManager.class) {
                if (instance == null) {
                    instance = new AbTestManager(context);
                }
            }
        }
        return instance;
    }

    public interface Listener {

        void onChanged(String moduleId, boolean cached);
    }

    private void scheduleCheck() {
        long delay = store.getNextDelay();
        // A negative delay from the store is clamped to zero, which schedules an immediate update.
        if (delay < 0) {
            delay = 0;
        }
        // A positive delay means no request is due yet, so listeners are told with a null module
        // id and cached set to true.
        if (delay > 0) {
            dispatchToListeners(null, true);
        }
        scheduleRepeat(delay);
    }

    /**
     * Only ids 91, 130, 143, 1142 and 1148 map to stored responses; any other id, including null,
     * yields null.
     */
    public AbTestResponse getResponse(String moduleId) {
        if ("91".equals(moduleId)) {
            return store.getResponse91();
        } else if ("130".equals(moduleId)) {
            return store.getResponse130();
        } else if("143".equals(moduleId)){
            return store.getResponse143();
        } else if("1142".equals(moduleId)){
            return store.getResponse1142();
        } else if("1148".equals(moduleId)){
            return store.getResponse1148();
        }
        return null;
    }

    private void dispatchToListeners(final String moduleId, final boolean cached) {
        // Posting to the main looper makes onChanged run on the UI thread whatever thread produced
        // the result.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    for (Listener listener : listeners) {
                        listener.onChanged(moduleId, cached);
                    }
                }
            }
        });
    }

    public void addListener(Listener listener) {
        // Null and already registered listeners are ignored.
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            if (!listeners.contains(listener)) {
                // With cached data present, the new listener gets onChanged(null, false) at once
                // on the calling thread, before it joins the list.
                if (store.isCached()) {
                    listener.onChanged(null, false);
                }
                listeners.add(listener);
            }
        }
    }

    public void runUpdate() {
        updateHandler.run();
    }

    private void scheduleRepeat(long delay) {
        // Cancelling alarm id 1 first leaves a single pending schedule, keyed by the store's
        // request key.
        AlarmHelper.getInstance(appContext).cancel(1);
        AlarmHelper.getInstance(appContext).schedule(1, delay, AbTestStore.getRequestKey(), true, updateHandler);
    }

    private class UpdateHandler implements CustomAlarm.OnAlarmListener, AbTestRequest.RequestCallback, Runnable {
        @Override
        public void onAbTestRequested(int serial) {
            // The request runs on a dedicated thread, which calls run below.
            new TaskThread("ABTestUpdateTask", this).start();
        }

        @Override
        public void onResult(String moduleId, AbTestResponse response) {
            // Only successful responses are saved and dispatched; a failed 1148 result triggers
            // the failure check.
            if (response.isSuccess()) {
                store.save(appContext, moduleId, response);
                dispatchToListeners(moduleId, false);
            } else if ("1148".equals(moduleId)) {
                reportFailure();
            }
            String json = response.getJson();
            // Empty JSON is reported as status -1 with an empty message; test and filter ids are
            // uploaded only when status is 200.
            if (TextUtils.isEmpty(json)) {
                AbTestStatistic.uploadRequestResult(appContext, moduleId, -1, "");
            } else {
                try {
                    JSONObject object = new JSONObject(json);
                    int status = object.optInt("status", -1);
                    String message = object.optString("message");
                    AbTestStatistic.uploadRequestResult(appContext, moduleId, status, message);
                    if (status == 200) {
                        AbTestStatistic.uploadAbTestInfo(appContext, moduleId, response.getAbtestId(), response.getFilterId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        private void reportFailure() {
            // This checks the stored 1148 response, not the failed one; activation is signalled
            // only when no usable stored response exists and the network is up.
            AbTestResponse response = getResponse("1148");
            if ((response == null || TextUtils.isEmpty(response.getJson()) || !response.isSuccess())
                    && NetworkUtils.isNetworkAvailable(appContext)) {
                KeyBehaviorManager.getInstance(appContext).notifyActivation(KeyBehaviorType.AbtestFail);
            }
        }

        @Override
        public void run() {
            // Module 1142 is always requested.
            new AbTestRequest(appContext, "1142", this).execute();

            if (AdParams.getInstance(appContext).isAbTestEnabled()) {
                new AbTestRequest(appContext, "1148", this).execute();
            }
        }
    }

}
