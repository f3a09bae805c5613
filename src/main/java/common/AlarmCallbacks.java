/*
 * One callback, onAlarm, receives the id of the alarm that fired.
 */
package common;

/**
 * What an alarm of {@link util.AlarmScheduler} calls when it goes off, with the alarm's id.
 */
public interface AlarmCallbacks {

    interface Listener {
        void onAlarm(int what);
    }
}
