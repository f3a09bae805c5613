/*
 * Keeps one pending Runnable per id in a SparseArray and posts it on a main-looper Handler; cancel
 * removes both the posted callback and the entry. A single process-wide instance is made lazily
 * with double-checked locking on a volatile field.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import common.AlarmCallbacks;

/**
 * The ad SDK's alarms, by id (1 A/B refresh, 4 UROI refresh, 5 key-behaviour check): each goes
 * off once after its delay on the main thread; scheduling an id again replaces it.
 */
public class AlarmScheduler {
    private static volatile AlarmScheduler instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> alarms = new SparseArray<>();

    public static AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (AlarmScheduler.class) {
                if (instance == null) {
                    instance = new AlarmScheduler();
                }
            }
        }
        return instance;
    }

    public synchronized void cancel(int id) {
        Runnable alarm = alarms.get(id);
        if (alarm != null) {
            handler.removeCallbacks(alarm);
            alarms.remove(id);
        }
    }

    /** wakeUp asks for the alarm to go off while the device sleeps; the handler keeps to the process. */
    public synchronized void schedule(final int id, long delayMillis, boolean wakeUp, final AlarmCallbacks.Listener listener) {
        // Cancelling first means that scheduling id 1 a second time drops the earlier alarm, so
        // only the latest delay counts.
        cancel(id);
        Runnable alarm = new Runnable() {
            @Override
            public void run() {
                synchronized (AlarmScheduler.this) {
                    // The entry is dropped before the listener runs, so the listener can schedule
                    // the same id again without its new alarm being removed.
                    alarms.remove(id);
                }
                listener.onAlarm(id);
            }
        };
        alarms.put(id, alarm);
        // Negative delays are clamped to 0, so they run on the looper's next turn.
        handler.postDelayed(alarm, Math.max(0, delayMillis));
    }
}
