/*
 * Lazily built singleton that forwards to AlarmScheduler and adapts its alarm callback to
 * CustomAlarm's A/B listener; the id passed to onAbTestRequested is the alarm's id.
 */
package utils;

import android.content.Context;

import alarm.CustomAlarm;
import util.AlarmScheduler;

/**
 * The A/B refresh's alarms, kept by {@link AlarmScheduler} under the same ids; the key names the
 * request that the alarm starts.
 */
public class AlarmHelper {
    private static volatile AlarmHelper instance;
    private final AlarmScheduler scheduler;

    private AlarmHelper(Context context) {
        scheduler = AlarmScheduler.getInstance(context);
    }

    public static AlarmHelper getInstance(Context context) {
        // Later getInstance calls return the first instance, whatever context they pass.
        if (instance == null) {
            synchronized (AlarmHelper.class) {
                if (instance == null) {
                    instance = new AlarmHelper(context);
                }
            }
        }
        return instance;
    }

    public void cancel(int id) {
        scheduler.cancel(id);
    }

    public void schedule(int id, long delayMillis, String key, boolean wakeUp, final CustomAlarm.OnAlarmListener listener) {
        // Rescheduling an id replaces its pending alarm, since AlarmScheduler cancels first.
        scheduler.schedule(id, delayMillis, wakeUp, what -> listener.onAbTestRequested(what));
    }
}
