/*
 * A listener type of the same shape as AlarmCallbacks.Listener, under another name.
 */
package common;

/**
 * The UROI refresh's name for an alarm listener of {@link util.AlarmScheduler}.
 */
public interface Alarm {

    interface OnAlarmListener extends AlarmCallbacks.Listener {
    }
}
