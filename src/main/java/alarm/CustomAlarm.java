/*
 * Declares the callback an alarm uses to request an A/B refresh.
 */
package alarm;

/**
 * The A/B refresh's alarm listener of {@link utils.AlarmHelper}.
 */
public interface CustomAlarm {

    interface OnAlarmListener {
        void onAbTestRequested(int serial);
    }
}
